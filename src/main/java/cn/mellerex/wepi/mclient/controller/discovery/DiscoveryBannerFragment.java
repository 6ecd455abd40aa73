/*
 * Shows the discovery banner carousel from banners stored in the local database. onCreate starts a
 * background read through BannerDao and passes the result to InitViewPager. InitViewPager builds
 * one clickable ImageView per banner and hands them to a BannerMyImgScroll placed in layout_1,
 * with page dots in vb. The read runs again whenever message 880714 arrives through
 * MessageObservable, to which the fragment is attached between onResume and onPause together with
 * the page analytics calls. Images load only if the host activity implements BitmapUtilsDelegate.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerMyImgScroll;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.OnRedSpotChanged;
import cn.mellerex.wepi.mclient.dao.greendao.BannerDao;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryBannerFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, OnRedSpotChanged {
	public static final String TAG = "DiscoveryBannerFragment";
	private LayoutInflater mFactory;
	private BannerMyImgScroll myPager = null;
	LinearLayout viewLyout, ovalLayout;
	private View view;

	private BannerDao mBannerDao;

	private BitmapDisplayConfig mBitmapDisplayConfig;

	/**
	 * 用于提供共享的BitmapUtils
	 */
	private BitmapUtilsDelegate mBitmapUtilsDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFactory = LayoutInflater.from(getActivity());
		view = mFactory.inflate(R.layout.fragment_discovery_banner, null);
		ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
		viewLyout = (LinearLayout) view.findViewById(R.id.layout_1);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBannerDao = DatabaseManager.getInstance().getDaoSession()
				.getBannerDao();
		// The read starts before onCreateView, so InitViewPager relies on ovalLayout and viewLyout
		// having been inflated by the time the result is delivered.
		new getDataFromDB().execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host is not a BitmapUtilsDelegate, both fields stay null and banner images are
		// never loaded.
		if (activity instanceof BitmapUtilsDelegate) {
			mBitmapUtilsDelegate = (BitmapUtilsDelegate) activity;
			mBitmapDisplayConfig = XBitmapUtilsHolder
					.getBannerConfig(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MessageObservable.getInstance().attach(this);

		// These calls pair with onPageEnd and onPause in onPause under the same page name.
		MobclickAgent.onPageStart("D_010");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MessageObservable.getInstance().detach(this);

		// 发现Banner的页面切换时调用
		MobclickAgent.onPageEnd("D_010");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void reloadBanner(){
		
	}
	
	public void stop(View v) {

	}

	/**
	 * A non-static inner task: it reads mBannerDao off the UI thread and passes the list to
	 * InitViewPager on the UI thread.
	 */
	class getDataFromDB extends AsyncTask<Void, Void, List<BannerModel>> {

		@Override
		protected List<BannerModel> doInBackground(Void... params) {
			// 直接从本地读取发现轮播
			return mBannerDao.findAllDiscoveryBanner();
		}

		@Override
		protected void onPostExecute(List<BannerModel> result) {
			InitViewPager(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void InitViewPager(List<BannerModel> bannerModels) {
		// Returns early when the fragment is detached, because every view built below needs the
		// activity as its context.
		if (getActivity() == null) {
			return;
		}
		List<View> listViews = new ArrayList<View>();
		if (bannerModels != null && bannerModels.size() > 1) {
			// 有多条数据的时候
			ovalLayout.setVisibility(View.VISIBLE);
		} else {
			// 只有一条或没有数据
			ovalLayout.setVisibility(View.GONE);
		}
		if (bannerModels == null || bannerModels.size() <= 0) {
			// 数据库无数据时，显示空图片
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.banner_default);
			listViews.add(imageView);
		} else {
			// 数据库有数据时，显示数据库的条数
			for (int i = 0; i < bannerModels.size(); i++) {
				// A failure while building one banner adds the default image instead, so 3 banners
				// with the second failing still give 3 pages, the middle one showing the default.
				try {
					final BannerModel modle = bannerModels.get(i);
					ImageView imageView = new ImageView(getActivity());
					// The model is stored as the view's tag and read back in onClick.
					imageView.setTag(modle);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setClickable(true);
					imageView.setFocusable(true);
					imageView.setFocusableInTouchMode(true);
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BannerModel modle = (BannerModel) v.getTag();
							// A location that fails StringUtils.isURL is only logged, and the
							// click does nothing else.
							if (!StringUtils.isURL(modle.getLocation())) {
								Log.d(TAG, "banner跳转URL无效： "
										+ modle.getLocation());
							} else {
								// 跳转到H5页面
								String name = modle.getName();
								Intent intent = new Intent(getActivity(),
										BannerWebViewActivity.class);
								// 请求url
								intent.putExtra("webUrl", modle.getLocation());
								// 显示的名字
								intent.putExtra("webTitle", name);
								// 标记哪个模块
								intent.putExtra("webModuleName",
										"discoveryBanner");
								// This yields "mobile=" followed by the stored USER_NAME_KEY
								// value, or just "mobile=" when nothing is stored.
								String mobileParam = String.format("mobile=%s",
										getSp().getString(
												"USER_NAME_KEY", ""));
								intent.putExtra("mobileParam", mobileParam);
								startActivity(intent);
							}
						}
					});
					// modle是BannerModel，拿到图片路径
					if (mBitmapUtilsDelegate != null) {
						mBitmapUtilsDelegate.displayWithBitmapUtils(imageView,
								modle.getImageurl(), mBitmapDisplayConfig);
					}
					listViews.add(imageView);
				} catch (Exception e) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageResource(R.drawable.banner_default);
					listViews.add(imageView);
				}
			}
		}
		// Old views are removed first; the same pager instance is reused across reloads, re-added
		// here, and given the freshly built page list through start.
		viewLyout.removeAllViews();
		if (myPager == null) {
			myPager = new BannerMyImgScroll(getActivity(), null);
		}
		// 设置轮滑的速度
		myPager.start(getActivity(), listViews, 3000, ovalLayout,
				R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.icon_paging_activation,
				R.drawable.icon_paging_default);
		viewLyout.addView(myPager);
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {
		super.handleMessageOnUi(action, response);
		// 880714 is the only type returned by getMessageTypes, and receiving it rereads the
		// banners from the database.
		if (action == 880714) {
			new getDataFromDB().execute();
		}
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { 880714 };
	}

	/**
	 * The OnRedSpotChanged callbacks do nothing in this fragment.
	 */
	@Override
	public void refreshRedSpot(int forceRefreshMainRedSpotId) {
	}

	@Override
	public void lightUpRedSpot(int redSpotId) {
	}

	@Override
	public void turnOffRedSpot(int redSpotId) {
	}
}
