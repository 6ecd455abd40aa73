/*
 * Lists the presents received by the logged-in user. initView sets the layout, finds the views,
 * builds the adapter over mDataArrays and sends the request. onPostExecute copies each returned
 * entity into mDataArrays and refreshes the adapter. Tapping the empty view sends the request
 * again, and a long press copies an item's code to the clipboard. The activity attaches to
 * MessageObservable in initView, detaches in onDestroy, and reports page start and end to Umeng
 * analytics in onResume and onPause.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.PresentEntity;
import cn.mellerex.wepi.mclient.model.vo.PresentRequestModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ClipboardUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PresentActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "PresentActivity";

	private XListView xlistView;

	private PresentAdapter mAdapter;

	private LinearLayout ll_empty;

	private final int GETANNOUNCE_SUCESS = 0;
	private String userId;
	private String companyId;
	/**
	 * The single list object given to the adapter. reqLoadData clears and refills it in place, so
	 * the adapter always holds the same reference.
	 */
	private List<PresentEntity> mDataArrays = new ArrayList<PresentEntity>();

	/**
	 * Created in initData and passed to the adapter. The gift picture is used both while loading
	 * and on failure.
	 */
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	@Override
	public void initView() {
		setContentView(R.layout.activity_present);
		// initUI must come before initData, because initAdapterData uses xlistView and ll_empty.
		initUI();
		initData();
		MessageObservable.getInstance().attach(this);
		UmengEventConfig.collectUmengClickEvent(this, "I_040_070");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("I_040_070");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the same page id that onResume started.
		MobclickAgent.onPageEnd("I_040_070");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		xlistView = (XListView) findViewById(R.id.listview_present);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setActionBarTitle(R.string.myinfo_present);

		mBitmapUtils = new BitmapUtils(this);
		mDisplayConfig = new BitmapDisplayConfig();
		mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.pic_gift));
		mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.pic_gift));

		initAdapterData();
		reqLoadData();
	}

	private void initAdapterData() {

		mAdapter = new PresentAdapter(this, mBitmapUtils, mDisplayConfig);
		xlistView.setAdapter(mAdapter);
		xlistView.setOnItemClickListener(this);
		xlistView.setOnItemLongClickListener(this);

		// 设置不能上下拉
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);

		// The empty view shows whenever the adapter has no rows, and tapping it retries the
		// request.
		xlistView.setEmptyView(ll_empty);
		
		ll_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reqLoadData();
			}
		});

		// Binds the still-empty list, so no rows show until a response arrives.
		mAdapter.changeDataSource(mDataArrays);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求领取优惠券明细
	 */
	private void reqLoadData() {
		// The dialog shown here is dismissed in onPostExecute or onError.
		SimpleProgressDialog.show(PresentActivity.this);

		Request request = new Request();
		request.setServiceCode(630022);

		// User and company ids default to empty strings when not stored.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		PresentRequestModel model = new PresentRequestModel();
		model.setUserId(userId);
		model.setCompanyId(companyId);
		request.putParam(model);
		int loadCount = 1;
		// Paging is sent as loadCount followed by "-100", here "1-100". loadCount is fixed at 1,
		// so only this one request is made.
		request.setExtend("PAGING", loadCount + "-100");

		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				// The value returned here arrives as result in onPostExecute.
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				// 获取异步请求结果-可更新视图
				if (result != null) {
					Response resp = (Response) result;
					if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
						List<PresentEntity> list;
						// The result list is cast to PresentEntity, and each entry is copied field
						// by field into a new entity before it is added.
						list = (List<PresentEntity>) resp.getResultList();
						mDataArrays.clear();
						for (int i = 0; i < list.size(); i++) {
							PresentEntity presentEntity = new PresentEntity();
							presentEntity.setActivityName(list.get(i).getActivityName());
							presentEntity.setPic(list.get(i).getPic());
							presentEntity.setTitle(list.get(i).getTitle());
							presentEntity.setSubTitle(list.get(i).getSubTitle());
							presentEntity.setRemark(list.get(i).getRemark());
							presentEntity.setCode(list.get(i).getCode());
							presentEntity.setCreateTime(list.get(i).getCreateTime());
							presentEntity.setRewardInfo(list.get(i).getRewardInfo());
							mDataArrays.add(presentEntity);
						}
						mAdapter.changeDataSource(mDataArrays);
						mAdapter.notifyDataSetChanged();
					} else {
						// A non-success code shows the message getErrorMsg maps from it, and the
						// list is not refilled.
						WepiToastUtil.showLong(PresentActivity.this, getErrorMsg(PresentActivity.this, resp.getResultCode()));
					}
				}
				SimpleProgressDialog.dismiss();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
			}
		});

		// Clears the list and view when the request is sent, so earlier rows are not shown while
		// it is pending.
		mDataArrays.clear();
		mAdapter.changeDataSource(mDataArrays);
		mAdapter.notifyDataSetChanged();
		xlistView.stopLoadMore();
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PresentEntity item = (PresentEntity) mAdapter.getItem(position-1);
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Looks up the item through xlistView's own adapter using the position as given, unlike
		// onItemClick, which reads mAdapter at position minus one.
		PresentEntity mEntity = (PresentEntity) xlistView.getAdapter().getItem(position);
		// Only a non-empty code is copied and announced. Returning true consumes the long press so
		// no item click follows.
		if (!StringUtils.isEmpty(mEntity.getCode())) {
			ClipboardUtils.setText2Clipboard(this, mEntity.getCode());
			WepiToastUtil.showShort(this, getString(R.string.myinfo_conpon_copy_tigs));
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the attach made in initView.
		MessageObservable.getInstance().detach(this);
	}
}
