/*
 * A list item view that shows one app's icon, name and unread count. Its child views are found
 * once after inflation, so bind may only be called after the layout has been inflated. bind picks
 * the icon from the app's type and state, sets the badge and title, and always hides the tasks
 * area.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

public class HomePagerListItem extends FrameLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView text;
    private TextView count;
    private ViewGroup tasks_root;
    private SiApp app;

    public HomePagerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        count = (TextView) findViewById(R.id.count);
        tasks_root = (ViewGroup) findViewById(R.id.tasks_root);
    }

    public final void bind(final Context context, SiApp appInfo, int position, AppPhotoLoader mLoader) {
        app = appInfo;
        int type = app.getAppType();
        // The tasks area is hidden on every bind, so a reused view never keeps it visible from an
        // earlier app.
        tasks_root.setVisibility(View.GONE);
        AppListConfig appConfig = AppListConfig.getAppByAppType(type);
        if (appConfig != null) {
            // The si, apk and html types use icons that depend on state. An si app with no duiJson
            // gets the reinstall icon, an apk that is not installed gets the download icon, and
            // anything else loads its remote icon over the default one.
            if (type == AppListConfig.si.getAppType() || type == AppListConfig.apk.getAppType() || type == AppListConfig.html.getAppType()) {
                if (type == AppListConfig.si.getAppType() && app.getDuiJson() == null) {
                    mLoader.loadPhoto(icon, null, R.drawable.icon_reinstall);
                } else if (type == AppListConfig.apk.getAppType() && !app.isInstalled()) {
                    mLoader.loadPhoto(icon, null, R.drawable.icon_downloadapk);
                } else {
                    ImageCacheUtil.loadImage(icon, R.drawable.icon_home_default, app.getIconUrl());
                }
            } else {
                mLoader.loadPhoto(icon, null, appConfig.getIconUrl());
            }
        } else {
            // Unknown types load the app's own icon URL, with the default icon as the fallback.
            mLoader.loadPhoto(icon, app.getIconUrl(), R.drawable.icon_home_default);
        }

        if (app.getNumber() > 0) {
            count.setText(String.valueOf(app.getNumber()));
            count.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a reused view cannot show an earlier app's
            // count.
            count.setText("");
            count.setVisibility(View.GONE);
        }
        if (app.getAppName() != null) {
            text.setText(app.getAppName());
        } else {
            text.setText(null);
        }
    }

    public final void unbind() {

    }

    public void onClick(View v) {}

    /**
     * Changes only the badge's visibility and leaves its text as it is.
     */
    public void delVisibility(int visibility) {
        count.setVisibility(visibility);
    }
}
