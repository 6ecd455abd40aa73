/*
 * Shows the list of enterprise circles for the logged-in user. initView inflates the layout, finds
 * the views, sets the title, attaches listeners and starts the first load. initData sends request
 * 610001 asynchronously. It asks for the database source when the current user is the one who last
 * loaded the list, and for the network otherwise. A successful response fills or refreshes the
 * adapter, keeps the list for row taps, adds a search button and records the user. swithUI then
 * shows the list, the no-data panel, the failure panel or the loading panel by result code.
 * Tapping a row opens that company's organisation list, and the retry button reloads.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ShareContactsModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 企业圈子列表
 */
public class ShareEnterpriseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String LOG_MODULE_TAG = "sampleUser_ShareAddress";
	private ListView scDataListLv;// 列表
	private ShareEnterpriseAdapter adapter;// 企业圈子列表展示对象，基于组信息
	private List<ShareContactsModel> mDataSource;// 列表数据源，存储服务端下发的 企业圈子列表
	private LinearLayout scNotDataLlyt;// 无数据点击提示
	private LinearLayout scFailDataLlyt;// 加载数据失败提示界面
	private RelativeLayout loadRlyt; // 加载中提示界面
	private Button downloadBtn;//重新下载按钮
	private ImageView loadIv;
	private AnimationDrawable mDrawable;

	/**
	 * userId and compnayId are re-read from preferences on every initData, so a reload picks up a
	 * changed login.
	 */
	private String userId = "";
	private String compnayId = "";
	
	@Override
	public void initView() {
		this.setContentView(R.layout.activity_share_addresslist);

		// initUI must run first, because initListener and initData use the views it finds.
		initUI();
		initTitle();
		initListener();
		initData();
		UmengEventConfig.collectUmengClickEvent(this, "I_020_030");
	}

	/**
	 * 完成初始化组件。
	 */
	private void initUI() {
		scDataListLv = (ListView) this.findViewById(R.id.sc_data_list_lv);
		scNotDataLlyt = (LinearLayout) this.findViewById(R.id.sc_not_data_llyt);
		scFailDataLlyt = (LinearLayout) this.findViewById(R.id.sc_fail_data_llyt);
		// 加载提示
		loadRlyt = (RelativeLayout) findViewById(R.id.loading_rlyt);
		loadIv = (ImageView) findViewById(R.id.loading_iv);
		downloadBtn = (Button) findViewById(R.id.downloadBtn);
		// Code 3 starts the loading animation and shows only the loading panel.
		swithUI(3);// 不做任何UI操作前先显示加载进度提示
	}

	/**
	 * 设置标题名称。
	 */
	private void initTitle() {
		setTitle("企业圈子");
	}

	/**
	 * 事件监听
	 */
	private void initListener() {
		scDataListLv.setOnItemClickListener(this);
		downloadBtn.setOnClickListener(this);
		// When contacts are updated elsewhere, the refresh callback reloads the list through
		// initData.
		ContactUpdateUtils.handleAddtionUpdate(ShareEnterpriseListActivity.this, new ContactUpdateUtils.ICallBack() {
			@Override
			public void refresh() {// 刷新操作
				initData();
			}
		});
	}
	
	private void initData() {//加载企业圈子数据
		compnayId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		SimpleProgressDialog.show(this);
		// This key is written only after a successful load. Example: the list was last loaded by
		// user A and user B now opens it, so the network is used; once that load succeeds the key
		// becomes B, and B's next visit reads from the database.
		String lastLoadUserId = getSp().getString("loadShareEnterpriseUser", "");// 上次加载企业圈子列表的用户
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		//根据上次加载列表的用户是否为当前用户来判断是从数据库加载还是从网络加载的
		String loadDataMethod = userId.equals(lastLoadUserId) ? "db" : "network";
		final Request req = new Request();
		req.setServiceCode(610001);
		req.setExtend(SPConfig.LOG_USER_ID, userId);
		req.setExtend("SE_LOAD_DATA_METHOD", loadDataMethod);
		req.setExtend("companyId", compnayId);
		// The progress dialog shown above is dismissed in onPreExecute, before the request runs,
		// so the loading panel is what the user sees while waiting.
		asyncMessage(req, new AsyncTask.TaskCallback() {
			public void onPreExecute() {
				SimpleProgressDialog.dismiss();
			}

			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
			
			@SuppressWarnings("unchecked")
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// The list, search button and stored user are updated only when the response code
				// equals Config.WEPI_HTTP_STATUS.
				if ((resp != null) && (Config.WEPI_HTTP_STATUS == resp.getResultCode())) {
					List<ShareContactsModel> list = (List<ShareContactsModel>) resp.getResultList();

					// The adapter is created on the first successful load; later loads replace its
					// data source and notify it.
					if (adapter == null) {
						adapter = new ShareEnterpriseAdapter(ShareEnterpriseListActivity.this, list);
						scDataListLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();// 在更改适配器中的数据项后调用该方法，视图自动更新
					} else {
						adapter.setDataSource(list);
						adapter.notifyDataSetChanged();
					}
					// Kept so that onItemClick can map a row position back to its model.
					mDataSource = list;//赋值给对象，以便点击item时使用
					
					// 搜索处理
					setRightBtnImg(R.drawable.icon_search, new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(ShareEnterpriseListActivity.this, ShareSearchUserActivity.class);
							startActivity(i);
						}
					});
					getSp().setString("loadShareEnterpriseUser", userId);
				}
				// The result code is passed straight to swithUI: 0 shows the list, 1 the failure
				// panel, 2 the no-data panel. A null response counts as 1.
				swithUI(resp != null ? resp.getResultCode() : 1);
			};

			// Errors show the failure panel so the user can retry.
			public void onError(Exception result) {
				swithUI(1);
			};
		});

	}
	
	/**
	 * 切换UI：有数据、无数据、加载失败、加载中
	 */
	private void swithUI(int resultCode) {
		// All four panels are hidden and the animation stopped first, so each call leaves at most
		// one panel visible.
		scDataListLv.setVisibility(View.GONE);
		scNotDataLlyt.setVisibility(View.GONE);
		scFailDataLlyt.setVisibility(View.GONE);
		loadRlyt.setVisibility(View.GONE);
		// 页面切换先停止加载动画
		if (mDrawable != null) {
			mDrawable.stop();
		}
		if (resultCode == 0) {// 加载成功
			scDataListLv.setVisibility(View.VISIBLE);
		} else if (1 == resultCode) {// 加载失败
			scFailDataLlyt.setVisibility(View.VISIBLE);
		} else if (2 == resultCode) {// 没有数据
			scNotDataLlyt.setVisibility(View.VISIBLE);
		} else if (resultCode == 3) {// 正在加载
			// 开启帧动画
			mDrawable = (AnimationDrawable) loadIv.getBackground();
			mDrawable.start();
			loadRlyt.setVisibility(View.VISIBLE);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps before the first successful load, or on an empty list, do nothing.
		if (mDataSource == null || mDataSource.size() <= 0) {
			return;
		}
		
		if (mDataSource.get(position) != null) {
			ShareContactsModel model = mDataSource.get(position); 
			Intent mIntent = new Intent(this, ShareOrgUserListActivity.class);
			// The tapped company's id is passed under the "SE_ENTERPEISE_ORG" extra.
			mIntent.putExtra("SE_ENTERPEISE_ORG", model.companyId);// 企业编号
			startActivity(mIntent);
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloadBtn:
			// The loading panel is shown before the reload starts.
			swithUI(3);// 不做任何UI操作前先显示加载进度提示
			initData();
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Uses the same page id as the click event recorded in initView; onPageStart here is
		// paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("I_020_030"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("I_020_030"); // 统计时长
		MobclickAgent.onPause(this);
	}
}
