/*
 * Shows a rotating banner strip on the home screen, first from banners saved through BannerDao
 * under "homePage" and then refreshed from the server. InitViewPager fills the MyImgScroll pager
 * from the local store and then calls dowloadImage. A successful server reply reaches setData,
 * whose worker thread replaces the stored banners with freshly downloaded image bytes and then
 * signals handler, which rebuilds the pager through upDataView. The pager timer is started in
 * onStart and stopped in onStop.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.banner.GetBitMap;
import cn.mellerex.wepi.mclient.bnner.MyImgScroll;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.companynews.CompanyNewsOfficialWebsite;
import cn.mellerex.wepi.mclient.dao.BannerDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.model.vo.BannerRequestVo;
import cn.mellerex.wepi.mclient.model.vo.BannerRespone;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeView11Fragment extends BaseFragment implements AdapterView.OnItemClickListener  {

	/** 广告图片栏 */
	MyImgScroll myPager;
	private boolean isRun = true;
	LinearLayout ovalLayout; // 放置圆点的容器
	/** 布局加载器 */
	private LayoutInflater mFactory;
	private View view;
	@SuppressWarnings("unused")
	private final int SERVER_SUCESS = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root gets no layout parameters from
		// container; myPager and ovalLayout must be found before InitViewPager uses them.
		mFactory = LayoutInflater.from(getActivity());
		view = mFactory.inflate(R.layout.fragment_home1, null);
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
		// Paired with startTimer in onStart so the pager does not keep cycling while the fragment
		// is hidden.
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
	 * 加载本地首页轮播图，然后下载服务器轮播图
	 */
	private void InitViewPager() {
		List<View> listViews = new ArrayList<View>();
		@SuppressWarnings("unused")
		List<BannerModel> bannerUrls = new ArrayList<BannerModel>();
		// 加载本地首页banner
		List<BannerModel> bannerModels = BannerDao.getAllBanners("homePage");
		if (bannerModels != null && bannerModels.size() > 0) {
			for (int i = 0; i < bannerModels.size(); i++) {
				try {
					BannerModel modle = bannerModels.get(i);
					ImageView imageView = new ImageView(getActivity());
					// If getData() is null this throws, and the catch below puts the default
					// banner in this position instead.
					Bitmap bitmap = BitmapFactory.decodeByteArray(modle.getData(), 0, modle.getData().length);
					imageView.setImageBitmap(bitmap);
					// The model is kept as the tag so the shared click logic can read the location
					// and title back from whichever view was tapped.
					imageView.setTag(modle);
					imageView.setClickable(true);
					imageView.setFocusable(true);
					imageView.setFocusableInTouchMode(true);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BannerModel modle = (BannerModel) v.getTag();
							// Only a non-empty location opens the web page, with the banner name
							// as its title.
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

		// Local banners are shown first so the pager has content while the server request is
		// pending.
		myPager.start(getActivity(), listViews, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.icon_paging_activation, R.drawable.icon_paging_default, 15000);
		dowloadImage(); // 下载服务器图片
	}

	private void dowloadImage() {
		Request request = new Request();
		// The service code is the two ServiceCodes constants concatenated, and the BannerRespone
		// parameter selects catalog "cfg" and name "banner".
		request.setServiceCode(ServiceCodes.BANNER_SERVICE_CODE + ServiceCodes.BANNER_GET);
		BannerRespone b = new BannerRespone();
		b.setCatalog("cfg");
		b.setName("banner");
		request.putParam(b);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public Object doInBackground(Object... params) {
				// The callback expects the Request as its first parameter and hands
				// requestMessage's result unchanged to onPostExecute.
				Request request = (Request) params[0];
				Object result = requestMessage(request);
				return result;
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public void onPreExecute() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				Response res = (Response) result;
				// The reply is used only when it is non-null, its result code equals
				// Config.WEPI_HTTP_STATUS and its list has at least one item.
				if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS) {// 业务层数据处理成功
					List<BannerRequestVo> list = (List<BannerRequestVo>) res.getResultList();// 返回数据
					if (list != null && list.size() > 0) {
						setData(list);
					}
				}
			}

		});

	}

	private void setData(final List<BannerRequestVo> list) {
		// A new thread is used because each image is downloaded synchronously with
		// GetBitMap.downloadBytes and then written through BannerDao.
		Runnable ru = new Runnable() {

			@Override
			public void run() {
				if (list.size() > 0) {
					// Old banners are deleted before any insert, so after the loop the store holds
					// one row per item of this reply.
					BannerDao.deleteAllBanner();
				}
				for (int i = 0; i < list.size(); i++) {
					BannerModel mo = new BannerModel(); // 将BannerRequestVo中
														// 的对象数据封装到BannerModle
					byte[] data = GetBitMap.downloadBytes((list.get(i)).getUrl());
					mo.setData(data);
					mo.setImageurl((list.get(i)).getUrl());
					mo.setLocation((list.get(i)).getLocation());
					mo.setType((list.get(i)).getType());
					mo.setName((list
							.get(i)).getName());
					BannerDao.insertBannerDao(mo);
				}
				// The handler is signalled only after every insert has finished, so upDataView
				// reads the complete new set.
				handler.sendEmptyMessage(0);
			}

		};
		new Thread(ru).start();

	}
 

	/**
	 * Created with the default constructor, so handleMessage runs on the looper of the thread that
	 * created the fragment, which lets upDataView touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the rebuild when the fragment is no longer attached, for example after the
			// user left during the download.
			if (getActivity() != null) {
				upDataView();
			}
		};
	};
	
	private void upDataView() {
		final List<View> listViews = new ArrayList<View>();
		@SuppressWarnings("unused")
		final List<BannerModel> bannerUrls = new ArrayList<BannerModel>();

		// 加载本地首页banner
		List<BannerModel> bannerModels = BannerDao.getAllBanners("homePage");

		// If the store returns null the pager is not restarted and keeps its current pages.
		if (bannerModels != null) {
			if (bannerModels != null && bannerModels.size() > 0) {
				for (int i = 0; i < bannerModels.size(); i++) {
					try {
						BannerModel modle = bannerModels.get(i);
						ImageView imageView = new ImageView(getActivity());
						Bitmap bitmap = BitmapFactory.decodeByteArray(modle.getData(), 0, modle.getData().length);
						imageView.setImageBitmap(bitmap);
						imageView.setTag(modle);
						imageView.setClickable(true);
						imageView.setFocusable(true);
						imageView.setFocusableInTouchMode(true);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								BannerModel modle = (BannerModel) v.getTag();
								if (!"".equals(modle.getLocation())) {
									String url = modle.getLocation();// 获取点击图片的跳转界面的URL
									// 往跳转地址中添加登录手机号
									String mobile = BaseSharedPreferences.getInstance(
											WepiApp.getApplication()).
											getString(SPConfig.LOG_USER_NAME, "");
									// Unlike InitViewPager, the saved login user name is appended:
									// a location L becomes L + "?mobile=" + stored value, or L +
									// "?mobile=" when nothing is stored.
									url += "?mobile=" + mobile;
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
			// Restarting the pager with the new list replaces the pages built by InitViewPager.
			myPager.start(getActivity(), listViews, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.icon_paging_activation, R.drawable.icon_paging_default, 15000);
		}
	}
}
