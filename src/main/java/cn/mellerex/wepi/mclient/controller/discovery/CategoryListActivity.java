/*
 * Shows one category's app list by hosting an AppListViewFragment inside a padded ScrollView built
 * in code. The category type, name and title come from intent extras on first creation and from
 * saved state after recreation, and onSaveInstanceState writes them back under the same keys. Each
 * onResume either adds the fragment or asks the existing one to fetch again. A RESULT_OK from a
 * launched activity also triggers a fetch. The activity is attached to MessageObservable only
 * between onResume and onPause.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListViewFragment;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 分类应用列表页面
 */
public class CategoryListActivity extends LoginBaseActivity {

	public static final String PARAMS_CATEGORY_TYPE = "CATEGORY_TYPE";

	public static final String PARAMS_CATEGORY_NAME = "CATEGORY_NAME";

	public static final String PARAMS_CATEGORY_TITLE = "CATEGORY_TITLE";

	public static final String APP_LIST_FRAGMENT = "APP_LIST_FRAGMENT";

	/**
	 * 页面布局中，内部内容实际所处的布局容器
	 */
	private ScrollView mInternalContentView;

	private Bundle mArgsBundle;

	public int mCategoryType;

	public String mCategoryName;

	public String mTitle;

	private AppListViewFragment mFgm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields must be filled before setActionBarTitle below, because it reads mTitle.
		mArgsBundle = parseArgs(savedInstanceState);
		setActionBarBack(true);
		setActionBarTitle(mTitle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PARAMS_CATEGORY_TYPE, mCategoryType);
		outState.putString(PARAMS_CATEGORY_NAME, mCategoryName);
		outState.putString(PARAMS_CATEGORY_TITLE, mTitle);
	}

	private Bundle parseArgs(Bundle savedInstanceState) {
		Bundle parsedBundle;
		// Saved state takes priority over the intent, so after recreation the values written in
		// onSaveInstanceState win.
		if (savedInstanceState == null) {
			parsedBundle = getIntent().getExtras();
		} else {
			parsedBundle = savedInstanceState;
		}
		if (parsedBundle != null) {
			// A missing type becomes -1 and an empty title falls back to a fixed default; with no
			// bundle at all the fields keep their defaults and mTitle stays null.
			mCategoryType = parsedBundle.getInt(PARAMS_CATEGORY_TYPE, -1);
			mCategoryName = parsedBundle.getString(PARAMS_CATEGORY_NAME);
			mTitle = parsedBundle.getString(PARAMS_CATEGORY_TITLE);
			mTitle = StringUtils.isEmpty(mTitle) ? "所有应用" : mTitle;
		}
		return parsedBundle;
	}

	@Override
	public void initView() {
		mInternalContentView = new ScrollView(this);
		mInternalContentView.setVerticalScrollBarEnabled(false);
		FrameLayout.LayoutParams lyp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		int fixedPadding = getResources().getDimensionPixelOffset(
				R.dimen.dip_spacing_4);
		mInternalContentView.setPadding(fixedPadding, 0, fixedPadding,
				fixedPadding);
		mInternalContentView.setLayoutParams(lyp);
		// addFragment targets this id, so it must be set before onResume adds the fragment.
		mInternalContentView.setId(R.id.discovery_page_container);
		setContentView(mInternalContentView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageObservable.getInstance().detach(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appendAppListFragmentIfAbsent();
		MessageObservable.getInstance().attach(this);
	}

	/**
	 * 添加 应用列表 Fragment 动态增加
	 */
	private void appendAppListFragmentIfAbsent() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment appListFragment = null;
		if (fm.getFragments() != null) {
			// 寻找是否 已填充过 AppListViewFragment
			for (Fragment fgm : fm.getFragments()) {
				if (fgm instanceof AppListViewFragment) {
					appListFragment = fgm;
				}
			}
		}
		if (appListFragment == null) {
			// 未添加过 则首次添加
			mFgm = createAppListFragment();
			addFragment(R.id.discovery_page_container, mFgm);
		} else {
			// 添加过 刷新即可
			((AppListViewFragment) appListFragment).fetchAppList();
		}
	}

	/**
	 * 创建应用列表 页面
	 */
	private AppListViewFragment createAppListFragment() {
		AppListViewFragment fgm = new AppListViewFragment();
		Bundle args = new Bundle();
		args.putInt("CURRENT_SELECTED_ID", mCategoryType); // 应用列表 Fragment 需要知道其应用分组信息
		args.putInt(PARAMS_CATEGORY_TYPE, mCategoryType);
		args.putString(PARAMS_CATEGORY_NAME, mCategoryName);
		args.putString(PARAMS_CATEGORY_TITLE, mTitle);
		fgm.setArguments(args);
		return fgm;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Does nothing when mFgm is null, that is, when this instance found the fragment instead
		// of creating it.
		if (RESULT_OK == resultCode && mFgm != null) {
			mFgm.fetchAppList();
		}
	}

}
