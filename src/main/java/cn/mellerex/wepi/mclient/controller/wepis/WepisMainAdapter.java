/*
 * Builds the home page rows from a list of item groups, one group per position. Position 0 becomes
 * a strip of pictures whose widths share the screen, every other position becomes a title,
 * subtitle and picture row, and the last row hides its gray line. All content is set up in newView
 * while bindView is empty. setDisplayImageOptions must be called before rows are built, because
 * both builders load pictures through bitmapUtils.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.WepisMainItem;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class WepisMainAdapter extends BaseListAdapter{
	private static final String TAG = "WepisMainAdapter";
	private final LayoutInflater mFactory;
	private List<List<WepisMainItem>> dataSource;
	
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicOptions;
	private BitmapDisplayConfig linearOptions;
	Context mContext;

	public WepisMainAdapter(Context context) {
		super(context);
		mFactory= LayoutInflater.from(context);
		mContext = context;
	}




	@Override
	public View newView(final Context context, int position,
			ViewGroup viewGroup) {
		dataSource = getNewDataSource();
		// Each position is a whole group of items, not a single item.
		List<WepisMainItem> llItems = dataSource.get(position);
		View view = null;
		if (position == 0) {
			view = setBigPicListView(view, context, llItems);
		} else {
			if (position == dataSource.size() - 1) {//最后一条数据，没有分割灰线
				view = setLinearListView(view, context, llItems, false);
			} else {
				view = setLinearListView(view, context, llItems, true);
			}
		}

		return view;
	}

	@Override
	public void bindView(final View view, Context context, int position) {
	}
	
	public List<List<WepisMainItem>> getNewDataSource() {
		// The cached list is taken again whenever the base adapter holds a different list.
		if (dataSource != getDataSource()) {
			dataSource = (List<List<WepisMainItem>>) getDataSource();
		}
		return dataSource;
	}
	
	/**
	 * 设置大Pic(ImageView),横条滚动
	 * 
	 * @param view
	 * @param context
	 * @param llItems
	 * @return
	 */
	private View setBigPicListView(View view, final Context context,
			List<WepisMainItem> llItems) {
		View view1 = LayoutInflater.from(context).inflate(R.layout.wepis_horizontal_scroview, null);
		
		LinearLayout ll_root_view = (LinearLayout) view1
				.findViewById(R.id.ll_root_view);
		LinearLayout ll_main_view = (LinearLayout) view1
				.findViewById(R.id.ll_main_view);
		
		WindowManager wm = (WindowManager)view1.getContext().getSystemService(Context.WINDOW_SERVICE);
		// Example: screen width 1080 and ll_root_view padding 30 on each side give psindings 60
		// and width 1080 - 120 = 960. With three items n is 2, so 960 - 60 = 900 and each picture
		// is 300 wide; two items give (960 - 30) / 2 = 465; one item gets all 960. Four or more
		// items still subtract two gaps and divide by three, so three pictures fill the width and
		// the rest extend past it.
		int width = wm.getDefaultDisplay().getWidth();
		
		
		int psindings = ll_root_view.getPaddingLeft() + ll_root_view.getPaddingRight();
		width= width-(2*psindings);
		if(llItems.size()>1){
			int n=2;
			if(llItems.size()<4){
				n=llItems.size()-1;
			}
			width = width - ll_root_view.getPaddingRight()*n;
		}
		
		// A group with no items would divide by zero here, so each group is expected to hold at
		// least one item.
		if(llItems.size()<4){
		width=width/llItems.size();
		}else{
			width=width/3;
		}
		
		for (int i = 0; i < llItems.size(); i++) {
			final WepisMainItem item = llItems.get(i);
			// The title view is the same one on every pass, so the last item's title is the one
			// left shown; view1's tag likewise ends as the last url.
			TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);
			tv_title.setText(item.title);
			ImageView iv = new ImageView(view1.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params;
			// Both branches give the same height, so single and multiple pictures line up.
			if(llItems.size()==1){//一个与多个的高度要一至
					params = new LinearLayout.LayoutParams(width,(int) view1.getResources().getDimension(cn.mellerex.wepi.mclient.R.dimen.wepi_px_hdpi_210));
			}else{
			 params = new LinearLayout.LayoutParams(width,(int) view1.getResources().getDimension(cn.mellerex.wepi.mclient.R.dimen.wepi_px_hdpi_210));
			}
			// The right margin equals the right padding and forms the gap counted by n above; the
			// last picture drops it.
			params.setMargins(0, 0, ll_root_view.getPaddingRight(), 0);
			if (i == llItems.size() - 1) {
				params.setMargins(0, 0, 0, 0);
			}
			iv.setLayoutParams(params);
			view1.setTag(item.url);
			iv.setTag(item.url);
			ll_main_view.addView(iv);
			// A lone picture uses bigPicOptions, pictures in a larger group use linearOptions.
			if (llItems.size() == 1) {
				bitmapUtils.display(iv, item.pic, bigPicOptions);
			} else {
				bitmapUtils.display(iv, item.pic, linearOptions);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 判断不为空
					if (!StringUtils.isEmpty(item.url)) {
						buildAndOpenMellerexURL(item.url, item.title);
						UmengEventConfig.collectUmengClickEvent(context,
								"I_050_010", item.title);
					}
				}
			});
		}
		return view1;
	}

	private void buildAndOpenMellerexURL(String url, String title) {
		// Example: "p?type=yw_xiaopi&a=1" loses "type=yw_xiaopi&" and becomes "p?a=1";
		// "p?type=yw_xiaopi" becomes "p?"; "p?a=1&type=yw_xiaopi" becomes "p?a=1". These open
		// through WebViewUtils.openMellerexWepis, and a url without either marker opens in
		// BannerWebViewActivity.
		String type = "type=yw_xiaopi";
		String type1 = "?type=yw_xiaopi";
		String type2 = "&type=yw_xiaopi";
		String originalURL = url;

		if (url.contains(type1)) {
			originalURL = originalURL.replace(type + "&", "");

			if (originalURL.contains(type1)) {
				originalURL = originalURL.replace(type1, "?");
			}
			WebViewUtils.openMellerexWepis(mContext, originalURL, title);

		} else if (url.contains(type2)) {

			originalURL = originalURL.replace(type2, "");
			WebViewUtils.openMellerexWepis(mContext, originalURL, title);
		} else {
			openWeb(originalURL, title);
		}

	}
	
	/**
	 * 设置Linear,itemView
	 * 
	 * @param view
	 * @param context
	 * @param llItems
	 * @param isShowGrayLine
	 * @return
	 */
	private View setLinearListView(View view, Context context,
			List<WepisMainItem> llItems,
			boolean isShowGrayLine) {
		View view1 = LayoutInflater.from(context).inflate(
				R.layout.wepis_linearlayout, null);
		// All items write into the same views of view1, so for a group of several only the last
		// item's text, picture, tag and click target remain.
		for (int i = 0; i < llItems.size(); i++) {
			final WepisMainItem item = llItems.get(i);
			ImageView ivPic = (ImageView) view1.findViewById(R.id.iv_pic);
			TextView tvTitle = (TextView) view1.findViewById(R.id.tv_title);
			TextView tvSubTitle = (TextView) view1
					.findViewById(R.id.tv_subTitle);
			LinearLayout ll_gray_line = (LinearLayout) view1
					.findViewById(R.id.ll_gray_line);
			tvTitle.setText(item.title);
			tvSubTitle.setText(item.subTitle);
			view1.setTag(item.url);
			bitmapUtils.display(ivPic, item.pic, linearOptions);
			LinearLayout ll_list_view = (LinearLayout) view1
					.findViewById(R.id.ll_list_view);
			ll_list_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 判断不为空
					if (!StringUtils.isEmpty(item.url)) {
						buildAndOpenMellerexURL(item.url, item.title);
					}
				}
			});

			// Only the last position passes false, so every other row keeps its gray line.
			if (!isShowGrayLine) {
				ll_gray_line.setVisibility(View.GONE);
			}
		}
		return view1;
	}

	/**
	 * Must be called before the first row is built; options applies to a single strip picture,
	 * linearOptions to larger strip groups and list rows.
	 */
	public void setDisplayImageOptions(BitmapUtils bitmapUtils,
			BitmapDisplayConfig options, BitmapDisplayConfig linearOptions) {
		
		this.bitmapUtils = bitmapUtils;
		this.bigPicOptions = options;
		this.linearOptions = linearOptions;
	}

	private void openWeb(String url, String title) {
		// Without a stored USER_NAME_KEY the parameter is "mobile="; unlike the activity's
		// openWeb, url comes before title here.
		String mobileParam = String.format("mobile=%s",
				BaseSharedPreferences.getInstance(mContext).getString(
						"USER_NAME_KEY", ""));
		Intent webViewIntent = new Intent(mContext,
				BannerWebViewActivity.class);
		webViewIntent.putExtra("webUrl", url);
		if (title != null)
			webViewIntent.putExtra("webTitle", title);
		webViewIntent.putExtra("mobileParam", mobileParam);
		mContext.startActivity(webViewIntent);
		UmengEventConfig.collectUmengClickEvent(mContext,
				"I_050_010", title);
	}
}
