/*
 * Binds topic banner records into a horizontal row. Each item shows a banner image and an optional
 * title, sized so that two banners fit across the device width. When an item's location is a URL,
 * tapping its banner opens that URL in BannerWebViewActivity and then calls the Umeng click-event
 * helper. The bitmap delegate and the banner display config are set only by the three-argument
 * constructor, and bindView uses both of them.
 */
package cn.mellerex.wepi.mclient.controller.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 发现--专题广告横向适配器
 */
public class TopicPosterListAdapter extends AppRowAdpter {
	private Resources res;

	/**
	 * Display settings from XBitmapUtilsHolder.getBannerConfig, passed along with every banner
	 * load in bindView.
	 */
	private BitmapDisplayConfig bmpDisplayConfig;
	
	
	public TopicPosterListAdapter(Context context) {
		super(context);
	}

	public TopicPosterListAdapter(Context context,
			BitmapUtilsDelegate mBitmapDelegate, String categoryDesc) {
		super(context, mBitmapDelegate, categoryDesc);
		res = context.getResources();
		bmpDisplayConfig = XBitmapUtilsHolder.getBannerConfig(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View itemView = View.inflate(context, R.layout.adapter_discovery_banner_item, null);
		return itemView;
	}

	/**
	 * 绑定专题图标
	 */
	@Override
	public void bindView(View view, Context context, int position) {
		final ImageView bannerView = (ImageView) view.findViewById(R.id.discovery_topic_banner);
		final TextView hintView = (TextView) view.findViewById(R.id.discovery_topic_hint);
		BannerModel topicItem = null;
		// Items of any other type leave the view's content and its click listener as they were.
		if (getItem(position) instanceof BannerModel) {
			topicItem = (BannerModel) getItem(position);
		}
		
		if (topicItem != null) {
			
			// With no title, the hint is hidden and fixItemRect is skipped, so the banner keeps
			// whatever size its layout params already hold.
			if(StringUtils.isEmpty(topicItem.getName()))
				hintView.setVisibility(View.GONE);
			else {
				//标题
				hintView.setText(topicItem.getName());
				// The size is applied before the hint becomes visible, and the requestLayout call
				// below makes the new widths take effect at once.
				fixItemRect(bannerView, hintView);
				hintView.setVisibility(View.VISIBLE);
				view.requestLayout();//变更宽高即时生效
			}
			
			//不是URL跳转则不需绑定
			if (StringUtils.isURL(topicItem.getLocation())) {
				// The listener reads the item through this copy, so a tap opens the name and
				// location of the item bound at this moment.
				final BannerModel temp = topicItem; //匿名内部类必须使用final修饰才能使用
				bannerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchIntroWebView(temp.getName(), temp.getLocation());
					}
				});
			} else {
				// Clears any listener the view already carries, so a banner whose location is not
				// a URL does nothing when tapped.
				bannerView.setOnClickListener(null);
			}

			// The image loads whether or not the banner is clickable, and it uses the URL field
			// rather than the location.
			mBitmapUtilsDelegate.displayWithBitmapUtils(bannerView, topicItem.getUrl(),bmpDisplayConfig);
		}
	}
	
	/**
	 * 控制项大小--根据屏幕宽度显示
	 * @param bannerView
	 * @param hintView
	 */
	private void fixItemRect(final ImageView bannerView,final TextView hintView) {
		//计算宽高--需要根据父级控件
		int outerSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.dip_spacing_5);//最外层左右间隔
		int innerSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.dip_spacing_4);//内层左右间隔
		// Two banners share the width left after one outer spacing and two inner spacings. For
		// example, width 1080, outer 30 and inner 20 give (1080-30-40)/2 = 505, and the height
		// 505*0.5696 truncates to 287.
		int fixWidth = (DensityUtil.DEVICE_WIDTH - outerSpacing-innerSpacing*2)/2;
		int fixHeight = (int) (fixWidth*0.5696);
		
		// The new params start as a copy of the current ones, so existing values carry over before
		// the width, height and top margin are replaced.
		final FrameLayout.LayoutParams lpBanner = new FrameLayout.LayoutParams(bannerView.getLayoutParams());
		lpBanner.width = fixWidth;
		lpBanner.height = fixHeight;
		lpBanner.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dip_spacing_2);//图片和标题间隔
		final FrameLayout.LayoutParams lpHint = new FrameLayout.LayoutParams(hintView.getLayoutParams());
		// The hint is pinned to the bottom of the frame and given the same width as the banner.
		lpHint.gravity=Gravity.BOTTOM;
		lpHint.width = fixWidth;
		
		bannerView.setLayoutParams(lpBanner);
		hintView.setLayoutParams(lpHint);
	}
	
	
	/**
	 * 转向广告任务目标页面
	 * @param title
	 * @param url
	 */
	protected void launchIntroWebView(final String title, final String url) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so mContext has to be an Activity for startActivity
		// to work. The extras carry the URL and title, enableBack as false, enableShare as 0 and
		// the module name. After the launch, collectUmengClickEvent is called with "P_010" and the
		// title.
		final Intent webViewIntent = new Intent(mContext, BannerWebViewActivity.class);
		webViewIntent.putExtra("webUrl", url);
		webViewIntent.putExtra("webTitle", title);
		webViewIntent.putExtra("enableBack", false);
		webViewIntent.putExtra("enableShare", 0);
		webViewIntent.putExtra("webModuleName", "discoveryBanner");
		mContext.startActivity(webViewIntent);
		//友盟统计
		UmengEventConfig.collectUmengClickEvent(mContext, "P_010", title);
	}
}
