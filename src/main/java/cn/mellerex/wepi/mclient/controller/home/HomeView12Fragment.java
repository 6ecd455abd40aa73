/*
 * Shows a rotating banner strip for the market screen, built only from banners saved through
 * BannerDao under "market". No server request is made, so the pages change only when that store
 * has been updated elsewhere. onCreateView inflates the layout, finds the MyImgScroll pager and
 * its dot container and calls InitViewPager, and the pager timer runs between onStart and onStop.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.bnner.MyImgScroll;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.companynews.CompanyNewsOfficialWebsite;
import cn.mellerex.wepi.mclient.dao.BannerDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场页
 */
public class HomeView12Fragment extends BaseFragment implements AdapterView.OnItemClickListener  {

	/** 广告图片栏 */
	MyImgScroll myPager;
	LinearLayout ovalLayout; // 放置圆点的容器
	/** 布局加载器 */
	private LayoutInflater mFactory;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFactory = LayoutInflater.from(getActivity());
    	view = mFactory.inflate(R.layout.fragment_home2,null);
    	myPager = (MyImgScroll) view.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
		InitViewPager();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping here and restarting in onStart keeps the pager from cycling while the fragment
		// is not visible.
		myPager.stopTimer();
	}

	@Override
	public void onStart() {
		super.onStart();
		myPager.startTimer();
	}

	public void stop(View v) {
		myPager.stopTimer();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * 加载本地轮播图
	 */
	private void InitViewPager() {
		List<View> listViews = new ArrayList<View>();
		@SuppressWarnings("unused")
		List<BannerModel> bannerUrls = new ArrayList<BannerModel>();
		// 加载本地市场banner
		List<BannerModel> bannerModels = BannerDao.getAllBanners("market");
		if (bannerModels != null && bannerModels.size() > 0) {
			for (int i = 0; i < bannerModels.size(); i++) {
				try {
					BannerModel modle = bannerModels.get(i);
					ImageView imageView = new ImageView(getActivity());
					// A null data array makes this throw, and the catch below puts the default
					// banner in this position instead.
					Bitmap bitmap = BitmapFactory.decodeByteArray(modle.getData(), 0, modle.getData().length);
					imageView.setImageBitmap(bitmap);
					// The model is kept as the tag so the click listener can read the location and
					// name of whichever view was tapped.
					imageView.setTag(modle);
					// FIT_XY stretches each stored image to fill the view, ignoring its aspect
					// ratio; the default images keep the ImageView's default scaling.
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setClickable(true);
					imageView.setFocusable(true);
					imageView.setFocusableInTouchMode(true);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BannerModel modle = (BannerModel) v.getTag();
							// A non-empty location opens CompanyNewsOfficialWebsite with the
							// location as webUrl and the banner name as webTitle; no mobile
							// parameter is added here.
							if (!"".equals(modle.getLocation())) {
								String url = modle.getLocation();// 获取点击图片的跳转界面的URL
								String name = modle.getName();
								Intent intent = new Intent(getActivity(), CompanyNewsOfficialWebsite.class);
								intent.putExtra("webUrl", url);
								intent.putExtra("webTitle", name);
								startActivity(intent);
							} else {
								System.out.println("haha...keyikeyi");
							}
						}
					});
					listViews.add(imageView);
				} catch (Exception e) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageResource(R.drawable.banner_default);
					listViews.add(imageView);
				}
				
			}
		} else {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.banner_default);
			listViews.add(imageView);
		}

		myPager.start(getActivity(), listViews, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.icon_paging_activation, R.drawable.icon_paging_default, 15000);
	}
}
