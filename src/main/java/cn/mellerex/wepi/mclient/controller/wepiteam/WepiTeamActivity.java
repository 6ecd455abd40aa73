/*
 * Shows the logged-in user's team messages in a list and keeps them current. Each onResume seeds a
 * welcome message when the user has none, reloads the list off the main thread and registers for
 * WEPITEAM_MSG updates, which reload it again. Each onPause unregisters, marks all messages read
 * on a background thread and clears the stored unread count. Three buttons open help, feedback or
 * a phone call.
 */
package cn.mellerex.wepi.mclient.controller.wepiteam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.my.FeedBackActivity;
import cn.mellerex.wepi.mclient.controller.my.HelpCenterActivity;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.VepiTeamDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/*
 * 微派团队页面
 */
public class WepiTeamActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private VepiTeamAdapter mAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Intent intent1 = new Intent(this, HelpCenterActivity.class);
			startActivity(intent1);
			break;
		case R.id.button2:
			Intent intent2 = new Intent(this, FeedBackActivity.class);
			startActivity(intent2);
			break;
		// ACTION_CALL places the call directly rather than opening the dialer, and it needs the
		// call-phone permission.
		case R.id.btnCustomService: {// 拨打客服电话
			Uri uri = Uri.parse("tel:02000000000");
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
			break;
		}
		default:
			break;
		}
	}

	private void setTitle() {
		setActionBarTitle("微派团队");
	}

	// 获取微派团队数据
	private List<WepiTeamModel> getWepiTeamList() {
		// Runs inside doInBackground, so this database query stays off the main thread; missing
		// ids fall back to empty strings.
		VepiTeamDao dao = (VepiTeamDao) DaoFactory.getInstance().getDao(VepiTeamDao.class);
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		List<WepiTeamModel> mData = dao.queryList(userId, companyId);
		return mData;
	}

	/**
	 * 加载微派团队消息
	 */
	@SuppressWarnings("unchecked")
	protected void loadData() {
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public Object doInBackground(Object... arg0) {
				List<WepiTeamModel> mData = getWepiTeamList();
				return mData;
			}

			@Override
			public void onPostExecute(Object result) {
				List<?> listData = (List) result;
				mAdapter.changeDataSource(listData);
				mListView.setSelection(listData.size() - 1);// 显示最后一条数据
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	@Override
	public void initView() {
		// Order matters: the content view must be set before any findViewById, and the adapter is
		// also set as the recycler listener so scrapped rows get unbound.
		setContentView(R.layout.activity_wepi_team);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDividerHeight(0);
		mAdapter = new VepiTeamAdapter(WepiTeamActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setRecyclerListener(mAdapter);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.btnCustomService).setOnClickListener(this);
		setTitle();
		// 统计打开界面的事件
		UmengEventConfig.collectUmengClickEvent(this, "I_040_040");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeding happens synchronously before loadData starts, so the background query already
		// sees the welcome row on a first visit.
		fristAddData();// 加入第一条微派团队数据
		loadData();
		WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());
		// Registers this activity with the message observable; onPause detaches it, so the two
		// calls must stay paired.
		MessageObservable.getInstance().attach(this);
		MobclickAgent.onPageStart("I_040_040"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The read-state update runs on its own thread, so leaving the screen does not wait for
		// the write, and nothing waits for it to finish.
		new Thread() {//设置所有数据为已读
			public void run() {
				VepiTeamDao dao = (VepiTeamDao) DaoFactory.getInstance().getDao(VepiTeamDao.class);
				dao.updateReadState();
			}
		}.start();

		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		MessageObservable.getInstance().detach(this);
		SharedPreferences shareds = PreferenceManager.getDefaultSharedPreferences(WepiApp.getInstance());
		// Resets the per-user counter stored under "wepiteamNum" followed by the user id, e.g.
		// user 42 gives the key wepiteamNum42.
		shareds.edit().putInt("wepiteamNum" + userId, 0).commit();
		MobclickAgent.onPageEnd("I_040_040");
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a per-user preference key as key, underscore, user id; for key K and user 42 it
	 * yields K_42.
	 */
	private String getKeyByUserId(String userId, String key) {
		return key + "_" + userId;
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {
		super.handleMessageOnUi(action, response);
		switch (action) {
		// Message type WEPITEAM_MSG is the one returned by getMessageTypes; it triggers a reload of
		// the list.
		case MsgTypes.WEPITEAM_MSG:
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { MsgTypes.WEPITEAM_MSG };
	}

	/**
	 * Inserts a welcome message for the current user only when the DAO returns no rows for that
	 * user and company, and also stores a short home-page summary under the user's key.
	 */
	private void fristAddData() {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, null);
		VepiTeamDao dao = (VepiTeamDao) DaoFactory.getInstance().getDao(VepiTeamDao.class);
		List<WepiTeamModel> mData = dao.queryList(userId, cmpId);
		SharedPreferences shareds = PreferenceManager.getDefaultSharedPreferences(WepiApp.getInstance());
		SharedPreferences.Editor editor = shareds.edit();
		if(mData==null||mData.size()<=0){

			WepiTeamModel entity = new WepiTeamModel();
			entity.setDesc("如果您在使用过程中有任何疑问，请在【常见问题】进行查询，或者进入【意见反馈】提交您的问题，我们会尽快予以回复。");
			entity.setHasRead(false);
			entity.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
			entity.setTitle("您好，欢迎使用微派领航，很高兴为您服务！");
			entity.setUserId(userId);
			// Company id is set only when non-empty; otherwise the entity keeps whatever default
			// the model has.
			if (!StringUtils.isEmpty(cmpId))
				entity.setCompanyId(cmpId);
			dao.save(entity);
			//在主页更新显示的信息编辑
			editor.putString(getKeyByUserId(userId, SPConfig.HOMEPAGE_WEPITEAM_CONTENT_KEY1),
					"欢迎使用微派领航！").commit();
		}
	}

}
