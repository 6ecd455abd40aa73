/*
 * Shared base for the horizontal discovery row adapters. It holds the context, the bitmap delegate
 * and a category description for its subclasses. bindAppIconImage turns an icon reference into a
 * full URL, then either loads it through the delegate or falls back to a default drawable.
 */
package cn.mellerex.wepi.mclient.controller.discovery.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.net.URL;

/**
 * 横向排列布局
 */
public abstract class AppRowAdpter extends BaseListAdapter {
	private static final String TAG = "AppRowAdpter";
	public final static String FREE_RATE ="免费"; 
	public final static String PRICE_UNIT ="元/月";
	
	 protected String categoryDesc;
	 protected  BitmapUtilsDelegate mBitmapUtilsDelegate;
	 protected Context mContext;
	
	 public AppRowAdpter(Context context) {
		super(context);
		mContext = context;
	}
	 
	public AppRowAdpter(Context context,
			BitmapUtilsDelegate mBitmapDelegate, String categoryDesc) {
		// Chains to the one-argument constructor, so mContext is set before the delegate and the
		// description.
		this(context);
		this.mBitmapUtilsDelegate = mBitmapDelegate;
		this.categoryDesc = categoryDesc;
	}
	

	//加载应用图标
	protected void bindAppIconImage(final ImageView appIcon, final String appNo, final String imageURI) {
		// Anything StringUtils.isURL accepts is used as it is. Any other value is treated as an
		// icon file name under the app's icon folder, so appNo "A1" with "i.png" becomes
		// Config.SI_ROOT + "A1/icon/i.png".
		final String downUrl = StringUtils.isURL(imageURI) ? imageURI : (Config.SI_ROOT + appNo + "/icon/" + imageURI);

        // getPath excludes the query, so "i.png?ver=2" still counts as png. The suffix test is
        // case-sensitive, so "I.PNG" gets the default icon.
        try {
        	  URL iconURL = new URL(downUrl);
        	  //只有jpg或png后缀的图标才下载，否则显示默认图标
			if(iconURL.getPath() != null && (iconURL.getPath().endsWith("jpg") || iconURL.getPath().endsWith("png")))
				 mBitmapUtilsDelegate.displayWithBitmapUtils(appIcon, downUrl, null);
			else
				appIcon.setImageResource(R.drawable.icon_home_default);
		} catch (Exception e) {
			 // A malformed URL, or any other exception while loading, is only logged, and the
			 // image view stays as it was.
			 Log.d(TAG, "无法显示应用图标：" + imageURI, e);
		}
	}
}
