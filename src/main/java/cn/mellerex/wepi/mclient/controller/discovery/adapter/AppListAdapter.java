/*
 * Binds promoted app records into discovery list rows: newView inflates the item layout, and
 * bindView fills the icon, name and price from the item at that position. The icon is fetched by
 * the parent's bindAppIconImage, using the URL built by generateIconURL. An item that is not a
 * PromoteSiAppModel leaves the row's views as they were, except for the left padding, which is set
 * on every bind: the first position gets dip_spacing_4 and every other position gets 0.
 */
package cn.mellerex.wepi.mclient.controller.discovery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 应用列表适配器
 */
public class AppListAdapter extends AppRowAdpter {
	
	public AppListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * bindAppIconImage loads jpg and png icons through this delegate, so use this constructor
	 * whenever rows show icons.
	 */
	public AppListAdapter(Context context,
			BitmapUtilsDelegate bitmapDelegate, String categoryDesc) {
		super(context,bitmapDelegate,categoryDesc);
	}
	
	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		return View.inflate(context, R.layout.adaper_discovery_item, null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		final Resources res = mContext.getResources();
		final ImageView appIcon = (ImageView) view.findViewById(R.id.discovery_app_icon);
		final TextView appName = (TextView) view.findViewById(R.id.discovery_app_name);
		final TextView appPrice= (TextView) view.findViewById(R.id.discovery_app_price);
		PromoteSiAppModel appInfo = null;
		// Any other item type leaves appInfo null, and all field binding is skipped.
		if (getItem(position) instanceof PromoteSiAppModel) {
			appInfo = (PromoteSiAppModel) getItem(position);
		}
		
		if (appInfo != null) {
			// The generated URL is the root, the app number, "/icon/", the icon name and a "?ver="
			// query. The query does not affect the jpg/png check in bindAppIconImage, because that
			// check reads only the URL path.
			bindAppIconImage(appIcon,appInfo.getAppNo(), generateIconURL(appInfo));
			// A blank or missing name shows a dash; any other name is trimmed.
			appName.setText(StringUtils.isEmpty(appInfo.appName) ? "-" : appInfo.appName.trim());
			// A rate of exactly 0 shows FREE_RATE. Any other rate is concatenated as a float, so a
			// rate of 5 becomes "5.0" followed by PRICE_UNIT.
			appPrice.setText(appInfo.getRate() == 0.0F ? FREE_RATE : appInfo.getRate() + PRICE_UNIT);
			// Positive rates are shown in gray; zero and any negative rate get the green color.
			if(appInfo.getRate() > 0.0F) {
				appPrice.setTextColor(context.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_gray));
			} else {
				appPrice.setTextColor(context.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
			}
		}
		
		//第一个需要左边间隔
		view.setPadding(position == 0 ? res.getDimensionPixelOffset(R.dimen.dip_spacing_4) : 0,
					view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}

	/**
	 * 生成图标地址
	 * {@link cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel}
	 * @param appInfo
	 * @return
	 */
	protected String generateIconURL(final PromoteSiAppModel appInfo) {
		//版本号
		return Config.SI_ROOT + appInfo.appNo +  "/icon/" + appInfo.getIconUrl() + "?ver=" + StringUtils.optValue(appInfo.getVersion(),"0");
	}
}
