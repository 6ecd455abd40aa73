/*
 * Row view for one promoted app. The adapter calls setAdapter and setBitmapUtilsDelegate, then
 * bind, which fills in the text and icon, reuses or creates an AppStateButtonController for the
 * app, and applies its status. Taps on the action button reach onClick, which routes them by
 * status and app name either to the controller or to an info web page. That path is guarded by the
 * shared HAS_LOAD_DUI preference.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class AppListItem extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = AppListItem.class.getSimpleName();
    private TextView tv_title;
    ImageView btn_icon;
    // 操作按钮（打开，安装，等）
    private TextView btn_ok;
    private TextView tv_description;
    private TextView tv_downloadCount;
    // 存储应用信息
    private PromoteSiAppModel mApp;
    private DownloadView downloadView;
    // 登录状态
    static final int LOGIN_SUCESS = 0;
    private AppStateButtonController buttonController;

    BitmapUtilsDelegate mBitmapUtilsDelegate;

    int[] icons = new int[] {};
    private static final String BTN_TITLE_TRIAL ="体验";
    private static final String BTN_TITLE_OPEN ="打开";
    private static final String BTN_TITLE_APPLE ="申请试用";

    private final String STATUS_OK = "1";
    AppListAdapter adapter; // 列表适配器
    private Context ctx;
    private String userId;   //登录后用户名
    /**
     * Used when the row is inflated from XML; child views are found later, in onFinishInflate.
     */
    public AppListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public void setBitmapUtilsDelegate(BitmapUtilsDelegate mBitmapUtilsDelegate) {
        this.mBitmapUtilsDelegate = mBitmapUtilsDelegate;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化控件
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_icon = (ImageView) findViewById(R.id.btn_icon);
        // The action button sends its taps to this row's onClick instead of to the controller
        // directly.
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        tv_description = (TextView) findViewById(R.id.tv_description);
        downloadView = (DownloadView) findViewById(R.id.discovery_download_ctrl);
        // 设置操作按钮的点击监听
        btn_ok.setOnClickListener(this);

    }


    /**
     * 获取数据给item赋值
     *
     * @param app 应用开放平台信息
     */
    public final void bind(Context context, PromoteSiAppModel app,int position) {
        tv_title.setText(app.getAppName());
        tv_description.setText(app.getDescription());
        if (!StringUtils.isNull(app.getIconUrl())) {
            // The icon URL is the app's icon path, then iconUrl, then "?ver=" and the version,
            // with "0" as the fallback; version "3" ends in "?ver=3", so a new version yields a
            // new URL. The bitmap delegate must be set before bind.
            String downUrl = WepiApp.getInstance().getIconSiPath(app.getAppNo()) + app.getIconUrl() + "?ver=" + StringUtils.optValue(app.getVersion(), "0");
            mBitmapUtilsDelegate.displayWithBitmapUtils(btn_icon, downUrl, null);
        }

        // A new controller is created only when the app differs from the last one bound; otherwise
        // the existing controller is reused, and its status is reapplied on every bind.
        if (!app.equals(mApp)) {
            buttonController = new AppStateButtonController(getContext(), app,btn_ok,downloadView);
        }
        buttonController.applyStatusAction();
        // Without an adapter the action button is hidden, so the adapter must call setAdapter
        // before bind.
        if(adapter == null){
            btn_ok.setVisibility(View.GONE);
        }
        // The app is stored last so that the next bind compares against it; onClick reads mApp, so
        // it relies on bind having run first.
        mApp = app;
    }

    /**
     * 注销view操作
     */
    public final void unbind() {

    }

    /**
     *  1、状态不为"0"时，直接交给按钮控制器处理；
     *  2、部分应用展示介绍网页；
     *  3、其余情况在未切换体验账号时，交给按钮控制器处理，否则提示点击过于频繁。
     *
     */
    @Override
    public void onClick(View v) {
        // Any status other than "0" goes straight to the controller, skipping the name checks and
        // the switching guard.
        if(!"0".equals(mApp.getStatus())){
            buttonController.processClickAction();
        }else if("企业私有".equals(mApp.getAppName())||"天翼企业私有云".equals(mApp.getAppName())) {//展示网页
            Intent intent = new Intent(getContext(), AppInfoWebActivity.class);
            intent.putExtra("appname", mApp.getAppName());
            intent.putExtra("url", cn.mellerex.wepi.mclient.constant.NetConfig.APP_INFO_LIST + "siyouyun/index.html");
            getContext().startActivity(intent);
        }else if("翼机通".equals(mApp.getAppName())) {//展示网页
            Intent intent = new Intent(getContext(), AppInfoWebActivity.class);
            intent.putExtra("appname", mApp.getAppName());
            intent.putExtra("url", cn.mellerex.wepi.mclient.constant.NetConfig.APP_INFO_LIST + "yijitong/index.html");
            getContext().startActivity(intent);
        }else {

            BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
            WepiApp.getApplication().getApplicationContext();
            String hasLoadDUI = sp.getString("HAS_LOAD_DUI", "N");

            // "N" means no switch is running. The flag is set to "Y" before the controller runs,
            // so a second quick tap gets the too-frequent toast; nothing in this class sets it
            // back.
            if ("N".equalsIgnoreCase(hasLoadDUI)) {
                // 临时设置标志位
                sp.setString("HAS_LOAD_DUI", "Y");
                // The switching toast appears only for embedded trial apps; status is always "0"
                // in this branch.
                if (isEmbedApp() && mApp.getTrial() == 1 && "0".equals(mApp.status) // 体验，只有嵌入型应用才有
                        ) {
                    WepiToastUtil.showLong(ctx, "正在切换" + mApp.getAppName() + "体验账号...");
                }
                buttonController.processClickAction();
            } else {
                WepiToastUtil.showLong(ctx, "别点击太频繁");//点击过于频繁
            }
        }

    }

    private boolean isEmbedApp(){
        // A null appType is not embedded; "web:true" is embedded and "apk:false" is not. "0" and
        // "1" already pass the first test because they don't start with "apk".
        return (mApp.appType != null && !mApp.appType.startsWith("apk")) || "0".equals(mApp.appType) || "1".equals(mApp.appType);
    }
    public void setAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
