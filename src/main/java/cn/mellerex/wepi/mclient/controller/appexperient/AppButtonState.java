/*
 * Decides what an app-list action button shows and does for one app. makeMatchedState builds each
 * class named in STATE_CLASSES by reflection and keeps the first whose tryMatch succeeds. tryMatch
 * first derives shared flags from the model's appType, payType, status and trial, then asks the
 * subclass's match. Once a state is chosen, applyDesc writes its text to the button.
 * setOnClickDelegator installs a click handler that logs an analytics event and may block the
 * click while an experience account is switching; otherwise it lets handleAction run before
 * falling back to the delegated listener.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.lang.reflect.Constructor;

/** 应用列表详情中，操作按钮的状态，决定按钮的显示以及如何响应点击动作。这里对状态的枚举不是称为分类，
 * 而是状态，是因为这些类别并非绝对的永远不变，和时间、外部的操作以及客户端行为都有最终的模型表现形式上的联系。
 * 故此用一些状态模式的方式来表示。
 */
public abstract class AppButtonState {

    public static final String STATUS_OK = "1";

    /** 此处枚举按顺序匹配，靠前的项优先。
     */
    public static final String[] STATE_CLASSES = new String[] {
            "cn.mellerex.wepi.mclient.controller.appexperient.NoneOrderFreeState" ,
            "cn.mellerex.wepi.mclient.controller.appexperient.DownloadNeededState" ,
            "cn.mellerex.wepi.mclient.controller.appexperient.ExperienceState" ,
            "cn.mellerex.wepi.mclient.controller.appexperient.OpenableState"};

    private static final String TAG = "AppButtonState";
    protected final PromoteSiAppModel  app;
    protected final TextView btn;
    protected String desc;  //默认的按钮描述
    protected  String  actualAppType;
    protected  boolean isApk;
    protected boolean isFree;
    protected boolean isBought;
    protected boolean isInstalled;
    protected boolean isTrial;
    /**
     * Fallback listener, called only when handleAction returns false; it is stored by
     * setOnClickDelegator.
     */
    protected View.OnClickListener delegatedListener;
    protected boolean  chargingTypeMatched;
    protected boolean freeTypeMatched;
    protected boolean installApkNeeded;
    protected boolean noneInstallApk;

    /**
     * Owning controller, whose appContext is used for toasts, analytics and the UnknownState
     * fallback; makeMatchedState and skipLoadingExp allow it to be null.
     */
    protected final AppStateButtonController ctxCtrl;


    public AppButtonState(AppStateButtonController ctxCtrl, PromoteSiAppModel vo, final TextView  btn, String desc) {
        this.app = vo;
        this.btn = btn;
        this.desc = desc;
        this.ctxCtrl = ctxCtrl;
    }


    /** 基本类型以及appType等内容属性的解析情况。子类可以根据自己的匹配需要，选择是否需要将一些特征属性独立获得后，
     * 再进行最终的判断。
     */
    private void  resolveBaseState() {
        final PromoteSiAppModel vo = this.app;
        // Takes the text before the first colon, so "apk:true" gives "apk"; a null, empty or
        // colon-free appType such as "2" gives an empty string.
        this.actualAppType = (vo.appType == null || StringUtils.isEmpty(vo.appType) || vo.appType.indexOf(":") <= -1) ? "" : vo.appType.substring(0, vo.appType.indexOf(":"));
        // An app counts as apk by that prefix or when the whole appType is "2" or "4", so "2" is
        // apk even though its prefix is empty.
        this.isApk = "apk".equalsIgnoreCase(actualAppType) || "2".equals(vo.appType) || "4".equals(vo.appType);
        this.isFree = "0".equals(app.payType);
        this.isBought = "1".equals(vo.status);
        this.isTrial = 1 == vo.trial;
        // Installed means appType ends with ":true", as in "apk:true"; "apk:false" and "2" are not
        // installed.
        this.isInstalled = vo.appType != null && vo.appType.endsWith(":" + Boolean.TRUE.toString());
        // payType "1" or "3" marks charging and "0" marks free (freeTypeMatched always equals
        // isFree); any other value sets neither flag.
        this.chargingTypeMatched = "1".equals(app.payType) || "3".equals(app.payType );
        this.freeTypeMatched = "0".equals(app.payType);
        // These two flags are exact complements: installApkNeeded is true for any non-apk or an
        // installed apk, and noneInstallApk is true only for an apk not yet installed.
        this.installApkNeeded = !isApk  || isInstalled;
        this.noneInstallApk = isApk && !isInstalled;
    }


    /** 应用描述
     * @return 应用的描述
     */
    public String applyDesc() {
        // A state built without a button still returns its description.
        if(this.btn != null ) {
            this.btn.setText(this.desc);
        }
        return this.desc;
    }


    /** 设置事件控制器，在自己未拦截点击动作时，执行该监听器。
     * @param listener 需要执行的控制器
     */
    public void setOnClickDelegator(final View.OnClickListener listener) {
        this.delegatedListener = listener;
        if(this.btn != null ) {
            // Each call installs a fresh listener bound to this particular state instance.
            this.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is recorded before the switching check, so a click later
                    // blocked by skipLoadingExp is still counted; states other than these three
                    // record no event.
                    if (AppButtonState.this instanceof OpenableState) {
                        UmengEventConfig.collectUmengClickEvent(ctxCtrl.appContext,"P_010",app.appName,UmengEventConfig.SiAppOperationType.OPEN );//点击“打开”
                    } else if (AppButtonState.this instanceof ExperienceState) {
                        UmengEventConfig.collectUmengClickEvent(ctxCtrl.appContext,"P_010",app.appName,UmengEventConfig.SiAppOperationType.EXPERIENCE );//点击“体验”
                    } else if (AppButtonState.this instanceof DownloadNeededState) {
                        UmengEventConfig.collectUmengClickEvent(ctxCtrl.appContext,"P_010",app.appName,UmengEventConfig.SiAppOperationType.DOWNLOAD );//点击“下载”
                    }
                    // A blocked click stops here, a click that handleAction consumes never reaches
                    // the delegate, and only an unhandled click goes to delegatedListener when one
                    // is set.
                    if(!skipLoadingExp()) {
                        if (!handleAction()) {
                            if (delegatedListener != null) {
                                delegatedListener.onClick(v);
                            }
                        }
                    }
                }
            });
        }
    }


    /** 尝试匹配应用的具体状态
     * @return 是否匹配成功
     */
    public boolean  tryMatch() {
        // The flags are derived first so that match can use them; before this call they hold Java
        // defaults (false and null).
        resolveBaseState();
        return match();
    }


    /** 根据具体条件，如果匹配失败，则返回false
     * @return 是否合条件
     */
    public abstract boolean match();


    /** 如果响应并拦截了事件处理，则返回true ，否则返回false，继续由代理的监听处理。
      * @return 事件是否被拦截
     */
    public abstract boolean handleAction();



    /** 如果是体验账号正在切换，则跳过本次处理，并提示用户
     * @return 体验账号是否在切换
     */
    public boolean skipLoadingExp() {
        boolean isLoadingExp = false;
        // Only ExperienceState is checked, so other states never skip. HAS_LOAD_DUI defaults to
        // "N", and "Y" means an account switch is in progress.
        if(this instanceof  ExperienceState) {
            String hasLoadDui = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("HAS_LOAD_DUI", "N");
             isLoadingExp  = "Y".equals(hasLoadDui);
            if(isLoadingExp) {
                // The toast needs a controller with a context, but the click is skipped either
                // way.
                if(ctxCtrl  != null && ctxCtrl.appContext != null ) {
                    WepiToastUtil.showLong(ctxCtrl.appContext,"正在切换体验账号，请稍候...");
                }
            }
        }
        return isLoadingExp;
    }


    /** 工厂方法，获取一个完全匹配的状态
     * @return 完全匹配的状态
     */
    public static AppButtonState makeMatchedState(AppStateButtonController ctxCtrl, PromoteSiAppModel app,  TextView actionButton ) {
        AppButtonState stateInst = null;
        // Each listed class must have a public constructor taking (controller, model, TextView)
        // for the reflective lookup to succeed.
        for(String sc : STATE_CLASSES) {
            try {
                Class<?> clzInst = Class.forName(sc);
                Constructor<AppButtonState>  ctr  = (Constructor<AppButtonState> )clzInst.getConstructor(AppStateButtonController.class,PromoteSiAppModel.class,TextView.class);
                stateInst =  ctr.newInstance(ctxCtrl, app, actionButton);
                if(stateInst.tryMatch()) {
                    break;
                }else {
                    // An instance that was built but did not match is dropped, so the result stays
                    // null when nothing fits.
                    stateInst = null;
                }
            }catch (Exception e) {
                // A class that fails to load, construct or match is logged, and the loop moves on
                // to the next class.
                Log.e(TAG, "初始化按键状态类出错", e);
            }
        }
        // UnknownState is the fallback only inside AppListDetailActivity; elsewhere an app with no
        // match yields null, which callers must handle.
        if(stateInst == null && ctxCtrl != null && ctxCtrl.appContext instanceof  AppListDetailActivity) {
            stateInst =  new UnknownState(ctxCtrl, app,actionButton);
        }
        return stateInst;
    }
}
