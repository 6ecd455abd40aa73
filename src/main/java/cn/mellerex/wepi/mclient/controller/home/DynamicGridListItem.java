/*
 * A grid cell showing one SiApp entry's icon, name and a "count" view. bind picks the icon from
 * the entry's type: an si entry without stored JSON shows a reinstall icon, an apk that is not
 * installed shows a download icon, other si, apk and html entries load their icon URL through
 * ImageCacheUtil, other known types use their config icon, and unknown types go through the photo
 * loader with a default. The count view is always hidden for announcement, calendar and freewifi
 * entries; for other entries it follows the value last passed to delVisibility.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

public class DynamicGridListItem extends FrameLayout implements View.OnClickListener {
    private ImageView icon;
    private TextView text;
    private TextView count;
    /**
     * Last value given to delVisibility; starts at 0, which equals View.VISIBLE.
     */
    int visibility;

    private SiApp app;

    public DynamicGridListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind and delVisibility use these views, so the layout must contain these ids and be
        // inflated before either is called.
        icon = (ImageView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        
        count = (TextView) findViewById(R.id.count);
      
    }

    public final void bind(Context context, final SiApp siApp, int position,AppPhotoLoader mLoader) {
        app = siApp;
        int type = app.getAppType();
        // Null for types without a config entry, which takes the fallback branch at the end.
        AppListConfig appConfig = AppListConfig.getAppByAppType(type);
        if (appConfig != null) {
            if (type == AppListConfig.si.getAppType() || type == AppListConfig.apk.getAppType()
                    || type == AppListConfig.html.getAppType()) {
                if(type == AppListConfig.si.getAppType()&& app.getDuiJson()==null){
                      mLoader.loadPhoto(icon, null,
                              R.drawable.icon_reinstall); 
                }else if(type == AppListConfig.apk.getAppType()&&!app.isInstalled()){
                    mLoader.loadPhoto(icon, null,
                            R.drawable.icon_downloadapk); 
                }else{
                ImageCacheUtil.loadImage(
                        icon,
                        R.drawable.icon_home_default,
                        app.getIconUrl());
                }
            } else {
                mLoader.loadPhoto(icon, null,
                        appConfig.getIconUrl()); 
            }

        } else {
            mLoader.loadPhoto(icon, app.getIconUrl(),
                    R.drawable.icon_home_default); 
        }
        
        // Reset to visible first, because a recycled cell may still hold a GONE state from the
        // entry it showed before.
        count.setVisibility(View.VISIBLE);
        if (app.getAppType() == AppListConfig.announcement.getAppType()
                || app.getAppType() == AppListConfig.calendar.getAppType()
                || app.getAppType() == AppListConfig.freewifi.getAppType()) {
            // 通知、日历、freewifi隐藏删除gone
            count.setVisibility(View.GONE);
        }else{
            // Only GONE hides the view here; an INVISIBLE value stored by delVisibility leaves it
            // visible until delVisibility is called again.
            if (visibility == View.GONE) {
                count.setVisibility(View.GONE);
            }
        }
        if (app.getAppName() != null) {
            text.setText(app.getAppName());
        } else {
            text.setText(null);
        }
    }
    /**
     * Requires bind to have run first, because it reads the bound entry's type.
     */
    public void delVisibility(int visibility){
        this.visibility=visibility;
        if (app.getAppType() == AppListConfig.announcement.getAppType()
                || app.getAppType() == AppListConfig.calendar.getAppType()
                || app.getAppType() == AppListConfig.freewifi.getAppType()) {
            // 通知、日历、freewifi隐藏删除gone
            count.setVisibility(View.GONE);
        }else{
        count.setVisibility(visibility);
        }
    }
    public final void unbind() {
       
    }

    public void onClick(View v) {
        
    }
}
