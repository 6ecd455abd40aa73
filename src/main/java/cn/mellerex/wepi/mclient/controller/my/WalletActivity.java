/*
 * Shows a wallet menu: it reads the user and company ids from shared preferences, builds one
 * payment entry whose link carries those ids, and lists it. Tapping an entry opens a web view
 * activity with that entry's link and title. Pressing back, from the action bar or the system
 * button, shows a dialog instead of closing the screen. The activity attaches to a message
 * observable when it starts and detaches in onDestroy, and it reports page start and end to Umeng
 * in onResume and onPause.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.model.db.WalletEntity;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "WalletActivity";

	private XListView xlistView;
	private WalletAdapter mAdapter;
	private LinearLayout ll_empty;

	private String userId = "";
	private String companyId = "";

	private List<WalletEntity> mDataArrays = new ArrayList<WalletEntity>();

	/**
	 * The layout must be set first, and initUI must run before initData, because initData uses the
	 * list and empty views that initUI finds.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_wallet);
		initUI();
		initTitle();
		initData();
		MessageObservable.getInstance().attach(this);
		UmengEventConfig.collectUmengClickEvent(this, "F_160");
	}

	private void initUI() {
		xlistView = (XListView) findViewById(R.id.listview_wallet);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
	}

	private void initTitle() {
		setActionBarTitle(R.string.myinfo_wallet);
		
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener(){
			@Override
			public void onBack(MenuItem item) {
				showTigsDialog();
			}
		});
		
	}

	private void initData() {
		// If the user is not logged in, both ids default to empty strings and go into the query
		// unchanged.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		initAdapterData();
		reqLoadData();
	}

	private void initAdapterData() {
		mAdapter = new WalletAdapter(this);
		xlistView.setAdapter(mAdapter);
		xlistView.setOnItemClickListener(this);

		// Pull-to-refresh and load-more are both off, so the only way to reload is to tap the
		// empty view.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);

		xlistView.setEmptyView(ll_empty);

		ll_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				reqLoadData();
			}
		});

		// The adapter gets the shared list, which is still empty here, so the empty view shows
		// until reqLoadData adds an entry.
		mAdapter.changeDataSource(mDataArrays);
		mAdapter.notifyDataSetChanged();

	}

	private void reqLoadData() {

		String url = "";
		int imgId = 0;
		// The loop runs exactly once, so each call appends one payment entry.
		for (int i = 0; i < 1; i++) {
			// The two ids fill the %s slots in order, so userId "u1" and companyId "c2" give
			// "?userId=u1&companyId=c2".
			url = String.format("http://203.0.113.10/WePi/mobilePayment/partyDuesList?userId=%s&companyId=%s", userId, companyId);
			imgId = R.drawable.icon_my_wallet_payment;
			mDataArrays.add(new WalletEntity(imgId, getResources().getString(R.string.myinfo_wallet_payment), url));
		}

		mAdapter.changeDataSource(mDataArrays);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// One is subtracted from the list position before reading the adapter, so the first data
		// row is expected at list position 1.
		WalletEntity model = (WalletEntity) mAdapter.getItem(position - 1);
		
		Intent intent = new Intent(this, BannerWebViewActivity.class);
		// The link and title are passed under the keys "webUrl" and "webTitle".
		intent.putExtra("webUrl", model.getURL());
		intent.putExtra("webTitle", model.getTitle());
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		showTigsDialog();
	}
	
	private void showTigsDialog(){
		TigsDialogUtils.showTigsDialog(this,AppListConfig.payment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This detach pairs with the attach in initView.
		MessageObservable.getInstance().detach(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same "F_160" tag as the click event sent in initView.
		MobclickAgent.onPageStart("F_160");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_160");
		MobclickAgent.onPause(this);
	}
}
