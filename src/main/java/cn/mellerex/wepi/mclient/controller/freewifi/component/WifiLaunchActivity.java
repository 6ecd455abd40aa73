/*
 * Drives one screen that shows the phone's Wi-Fi status, signal strength and authentication or
 * recharge state, and offers one operation button to open Wi-Fi, switch to the target network,
 * refresh or authenticate. The button's tag holds a WifiState value recording which view was last
 * shown. onClick reads that tag to choose an action, and the event handlers read it to decide
 * whether a search result may replace the current view. WifiLaunchController2 performs the Wi-Fi
 * and network work. Search results, Wi-Fi on/off changes, authentication results and WCL offline
 * notices arrive as EventBus events handled by the onEventMainThread overloads. onResume registers
 * for events, starts a background thread that polls signal strength once a second and picks the
 * first view; onPause undoes the registration and polling.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.URLSpanNoUnderline;
import cn.mellerex.wepi.mclient.controller.freewifi.controller.WifiLaunchController2;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WiFiWCLOfflineEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiAuthState;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiSearchEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiStateChangedEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfigurator;
import cn.mellerex.wepi.mclient.controller.freewifi.util.SSIDConfiguratorImpl;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Serves as the click listener for the operation button only; onClick ignores every other view id.
 */
public class WifiLaunchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Level count passed to WifiManager.calculateSignalLevel, so polled levels run 0 to 4 and map
     * onto drawables named pic_wifi0 through pic_wifi4.
     */
    private static final int MAX_SIGNAL_LEVEL = 5;
    private static final long PAY_BEFORE_INVALID_TIME = 1000L * 60 * 60 * 24 * 10;

    /**
     * Delay between signal polls; the poll runnable reposts itself with it both after a no-signal
     * result and after a successful read.
     */
    public static final int SIGNAL_REFRESH_INTERVAL_MS = 1000;

    private static final String TAG = "WifiLaunchActivity";
    /**
     * Label inserted into the "other connection" title when the active connection type is mobile
     * data.
     */
    private static final String CONN_TYPE_MOBILE = "手机";
    /**
     * An SSID equal to this value is handled like an empty SSID when titles are built, so no
     * network name is shown for it.
     */
    public static final String WIFI_SYMBOL_FORGOT_ALL = "0x";

    /**
     * Stored as the operation button's tag and compared by identity (==); the tag chooses the
     * click action and gates which events may change the view.
     */
    enum WifiState {
        WIFI_UNKNOWN, WIFI_CLOSED, WIFI_UNCONNECTED, WIFI_CONNECTED, WIFI_NEED_RECHARGE, WIFI_NEED_AUTHENTICATION, WIFI_AUTHORIZATION, WIFI_SWITCHABLE
    }

    private SparseIntArray CARD_VIEW_ID_TO_BG_RID = new SparseIntArray();

    TextView secondTitle;
    TextView wifiDesc;
    TextView wifiDescNoap;
    Button operationBtn;
    ImageView signalLevelImageView;
    TextView validTipsView;
    private ChargedInfoFragment chargedInfoFragment;
    /**
     * Gates signal-icon updates from the polling callbacks. showWlanOpenView clears it for mobile
     * or plain Wi-Fi connections so polling leaves the icon it set; onPause and onDestroy clear it
     * too.
     */
    private volatile boolean isVisibled = true;

    /**
     * Background looper thread that runs refreshSignalLevelAction; created in onResume, torn down
     * in onPause and onDestroy. refreshSignalHandler is nulled with it so the runnable stops
     * reposting.
     */
    private HandlerThread refreshWorkerThread;
    private Handler refreshSignalHandler;
    private boolean isRegisted = false;
    /**
     * validTime from the latest WifiAuthState event, replaced by the current time when the event
     * carries zero.
     */
    private long mLastValidate;
    /**
     * Set by search results: true once the target SSID or a configured match was seen. It stops
     * the poll showing no-signal, hides the no-AP hint in showRefreshView and selects the branch
     * in showSwitchView.
     */
    private boolean isSsidMatched = false;
    private LinearLayout forgetSearinsitituteWifiPwdLl;// 忘记WiFi密码入口

    /**
     * initdata copies account and userId into this controller after they are read from
     * preferences.
     */
    WifiLaunchController2 launchController = new WifiLaunchController2(this);
    String account;
    String userId;

    private TextView rechargeTitleView;
    private TextView callHelpLineView;
    private TextView searchInsitituteFailedTipView;// SearchInsititute WiFi连接失败提示

    ViewGroup cardPaySection;

    private volatile boolean isSmartWifi = false;
    /**
     * Shared SSID configurator; its match() widens which search results count as coverage beyond
     * Config.WIFI_SPEC_SSID, and its expired data is reloaded on each onResume.
     */
    private SSIDConfigurator ssidCfg = SSIDConfiguratorImpl.getInstance();

    /**
     * Base-class hook: sets the title, inflates and binds the layout, loads the stored account
     * into the controller, then records an analytics click event.
     */
    @Override
    public void initView() {
        initTitle();
        initUI();
        initdata();
        UmengEventConfig.collectUmengClickEvent(this, "F_020");
    }

    private void initdata() {
        // Both fall back to an empty string when the preference keys are absent; userId then keys
        // every per-user login-time read in this class.
        account = getSp().getString(SPConfig.LOG_USER_NAME, "");// 用户名
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");// 用户账号ID
        launchController.account = account;
        launchController.userId = userId;
    }

    private void initTitle() {
        setActionBarTitle("微WiFi");
    }

    private void initUI() {
        setContentView(R.layout.activity_wifi_laucher);

        secondTitle = (TextView) findViewById(R.id.tx_wifi_ap_desc);
        wifiDesc = (TextView) findViewById(R.id.tx_wifi_online_tips);
        wifiDescNoap = (TextView) findViewById(R.id.tx_wifi_none_ap);
        operationBtn = (Button) findViewById(R.id.tx_wifi_operation);
        operationBtn.setOnClickListener(this);
        signalLevelImageView = (ImageView) findViewById(R.id.img_wifi_signal);
        validTipsView = (TextView) findViewById(R.id.tx_wifi_valid_tips);
        // Looked up after setContentView and hidden at once; only showChargedInfoFragment shows
        // it. It may be null, which both show and hide check.
        chargedInfoFragment = (ChargedInfoFragment) getSupportFragmentManager().findFragmentById(R.id.wifi_charged_info_view);
        hideChargedInfoFragment();

        rechargeTitleView = (TextView) findViewById(R.id.wifi_recharge_title);// 充值提示标题

        callHelpLineView = (TextView) findViewById(R.id.wifi_call_help_line);

        searchInsitituteFailedTipView = (TextView) findViewById(R.id.tv_search_insititute_connect_failed_tip);// SearchInsititute WiFi连接失败提示
        forgetSearinsitituteWifiPwdLl = (LinearLayout) findViewById(R.id.forget_wifi_pwd);// 忘记WiFi密码入口
        // Opens the password-change screen; validatShowForgetPwd shows this entry only while the
        // SearchInsititute network is connected.
        forgetSearinsitituteWifiPwdLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiLaunchActivity.this, SearchInsitituteWifiModPwdActivity.class);
                startActivity(intent);
            }
        });

        // Turns the help-line number inside the view's existing text into a tap-to-dial link;
        // nothing changes if the text is empty or does not contain that number.
        makeCallableTelphone(callHelpLineView, "400-000-0000");
    }

    /**
     * commitAllowingStateLoss lets this run from event handlers or onActivityResult after state
     * has been saved, at the cost of the change not surviving a state restore.
     */
    void hideChargedInfoFragment() {
        if (chargedInfoFragment == null) {
            Log.d(TAG, "充值信息视图未初始化");
            return;
        }

        FragmentTransaction fmTs = getSupportFragmentManager().beginTransaction();
        fmTs.hide(chargedInfoFragment);
        fmTs.commitAllowingStateLoss();
    }

    /**
     * Sets secondTitle from the auth flags and shows the charged-info fragment. Temporary login is
     * disabled first and re-enabled only for non-free customers whose time is invalid. Remaining
     * times are shown unless a WCL trial has expired. A combination matching no branch, such as a
     * free customer outside a WCL trial, keeps the existing secondTitle text.
     */
    void showChargedInfoFragment(WifiAuthState wifiAuthState) {
        if (chargedInfoFragment == null) {
            Log.d(TAG, "充值信息视图未初始化");
            return;
        }

        chargedInfoFragment.disableTmpLogin();
        chargedInfoFragment.showRemainTimes(true);

        // WCL trials are checked first, so they never reach the generic trial-hint branches below.
        if (wifiAuthState.isWCL() && wifiAuthState.isTrial) {
            chargedInfoFragment.showRemainTimes(!wifiAuthState.isValid);

            if (wifiAuthState.isValid) {
                showWCLNormalText();
                chargedInfoFragment.shownOfflineButton(true);
            } else {
                // 试用已到期
                showArrivedTimeText();
                chargedInfoFragment.shownOfflineButton(false);
            }
        } else if ((!wifiAuthState.isFreeCustomer) && wifiAuthState.isValid && wifiAuthState.isTrial) {
            String secondTitleText = getString(R.string.wifi_trial_hint);
            SpannableString secondTitleSps = new SpannableString(secondTitleText);
            // Styles characters 3 and 4 of the trial hint (end index 5 is exclusive); the resource
            // text must be at least five characters long.
            secondTitleSps.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_remark_free), 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            secondTitle.setText(secondTitleSps);
        } else if ((!wifiAuthState.isFreeCustomer) && (!wifiAuthState.isValid) && wifiAuthState.isTrial) {
            secondTitle.setText(R.string.wifi_trial_exp_hint);
            chargedInfoFragment.enableTmpLogin();
        } else if ((!wifiAuthState.isFreeCustomer) && (!wifiAuthState.isValid) && (!wifiAuthState.isTrial)) {
            secondTitle.setText(R.string.wifi_expired_message);
            chargedInfoFragment.enableTmpLogin();
        }

        secondTitle.setVisibility(View.VISIBLE);
        FragmentTransaction fmTs = getSupportFragmentManager().beginTransaction();
        // Tips are updated before the transaction commits, so the fragment already holds current
        // content when it becomes visible.
        chargedInfoFragment.updateValidTips(wifiAuthState);
        fmTs.show(chargedInfoFragment);
        fmTs.commitAllowingStateLoss();

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    private void showArrivedTimeText() {
        secondTitle.setText(R.string.wifi_trial_arrived);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.GONE);
    }

    private void makeCallableTelphone(TextView view, String telphone) {
        // Casts the current text to String, so the view must hold plain text when this runs.
        String innerText = (String) view.getText();
        if (StringUtils.isEmpty(innerText)) {
            return;
        }

        int phonePos = innerText.indexOf(telphone);
        if (phonePos > -1) {
            // Hyphens are stripped only in the dial URI, e.g. 123-456 becomes tel:123456; the span
            // still covers the hyphenated text shown in the view.
            URLSpan span = new URLSpanNoUnderline("tel:" + telphone.replace("-", ""));
            SpannableString ssb = new SpannableString(innerText);
            ssb.setSpan(span, phonePos, phonePos + telphone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(ssb);

            // Without LinkMovementMethod the span is drawn but taps on it do nothing.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void attachPayAction() {
        if (cardPaySection == null) {
            Log.d(TAG, "支付视图未初始化");
            return;
        }

        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_day_card, R.drawable.wifi_card_1day);
        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_month_card, R.drawable.wifi_card_30day);
        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_year_card, R.drawable.wifi_card_1year);

        final int[] cardTypes = new int[] {
                R.id.wifi_pay_day_card, R.id.wifi_pay_month_card, R.id.wifi_pay_year_card
        };

        ViewGroup internalContainer = (ViewGroup) cardPaySection.findViewById(R.id.wifi_card_pay_section_internal);
        int csz = internalContainer.getChildCount();
        for (int i = 0; i < csz; i++) {
            View cardView = internalContainer.getChildAt(i);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cardType = ArrayUtils.indexOf(cardTypes, v.getId(), 0) + 1;
                    launchWebPayActivity(cardType);
                }
            });
        }
    }

    private void handlePayAction(TextView v) {
        try {
            int i = v.getTag() instanceof String ? Integer.parseInt((String) v.getTag(), 10) : 0;

            Intent launchIntent = new Intent(this, WiFiPayingConfirmActivity.class);
            launchIntent.putExtra("WIFI_PAY_PRICING", i);
            launchIntent.putExtra("WIFI_PAY_PRICING_DESC", v.getText());
            launchIntent.putExtra("WIFI_PAY_VIEW_RID", CARD_VIEW_ID_TO_BG_RID.get(v.getId(), -1));
            launchIntent.putExtra("WIFI_PAY_LAST_VALIDATE", mLastValidate);

            startActivityForResult(launchIntent, 5);
        } catch (Exception ex) {
            Log.w(TAG, "确定支付wifi时长卡价格时发生异常", ex);
            showToastShort("暂时无法购买WiFi时长卡，请稍后重试！！！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_wifi_operation:
                wifiOperationClicked(v);
                break;
            default:
                break;
        }
    }

    /**
     * The tag is read once into a local, so a view shown inside one branch that retags the button
     * cannot trigger a later branch during the same click.
     */
    private void wifiOperationClicked(View v) {
        Object tag = v.getTag();

        if (tag == WifiState.WIFI_CLOSED) {
            Log.d(TAG, "打开wlan...");
            launchController.openWifi();
        }

        // 点击需要认证之后再跳转到微派认证
        if (tag == WifiState.WIFI_NEED_AUTHENTICATION) {
            // Disabled until a WifiAuthState event re-enables it. When detectErrorMAC blocks the
            // attempt just below, no event is posted from here, so the button is re-enabled here.
            operationBtn.setEnabled(false);

            if (detectErrorMAC(true)) {
                operationBtn.setEnabled(true);
                return;
            }

            launchController.executeWiFiOnlineAction();
        }

        if (tag == WifiState.WIFI_SWITCHABLE) {
            // The switching view is shown first. If Wi-Fi is off, showWlanOpenView replaces it and
            // retags the button WIFI_CLOSED, yet the connected check and connect request below
            // still run.
            showSwitchingView();

            if (!launchController.checkWifiOpenState()) {
                showWlanOpenView();
            }

            // Already on the target network, so no connect is needed; otherwise the controller is
            // asked to connect.
            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                launchController.connectSpecWifi();
            }
        }

        if (tag == WifiState.WIFI_UNCONNECTED) {
            showRefreshingView();

            // Either the target network is already connected, or a new search is started.
            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                launchController.searchWifi();
            }
        }
    }

    private void showConnectSuccessView() {
        // A missing stored login time reads as -1; together with 0 it counts as not logged in.
        Long loginTime = getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);
        Log.d(TAG, "登录wifi结果：" + loginTime);

        boolean isCommonWifi = launchController.isConnectedCommonWifi();
        // 未登录且不是普通WiFi时显示未认证视图
        if ((loginTime == -1 || loginTime == 0) && !isCommonWifi) {
            showUnAuthView();
            return;
        }

        isVisibled = true;
        signalLevelImageView.setImageResource(R.drawable.pic_wifi4);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.GONE);
        // WIFI_CONNECTED is not one of the tags the search handler acts on, so later search
        // results leave this view in place.
        operationBtn.setTag(WifiState.WIFI_CONNECTED);
        String ssid = launchController.queryConnectedSSID();

        // This fixed SSID is checked first, so it wins over the SearchInsititute default-password
        // case.
        if ("114 Free".equals(ssid)) {
            secondTitle.setText(R.string.wifi_114free_connected);
            wifiDesc.setText(R.string.wifi_114free_desc_connected);
        } else if (launchController.isConnectedSearchInsitituteWifi()&&launchController.connectedSearchInsitituteWifiIsDefaultPwd()) {
            // 已连接SearchInsititute WiFi,且使用默认密码
            final String modPwdTip = "修改Wifi密码";
            // The link text is appended after the description, so the clickable span starts at the
            // description's length and covers exactly the appended words; e.g. a 20-character
            // description gives a span from 20 to 20 plus the link-text length.
            int startPos=getString(R.string.wifi_nine_desc_search_insititute).length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.wifi_nine_desc_search_insititute)+modPwdTip);
            spannableStringBuilder.setSpan(new ClickableSpan() {//修改wifi密码
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(WifiLaunchActivity.this, SearchInsitituteWifiModPwdActivity.class);
                    startActivity(intent);
                }
            }, startPos, startPos + modPwdTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            wifiDesc.setText(spannableStringBuilder);
            // Required for the ClickableSpan to receive taps.
            wifiDesc.setMovementMethod(LinkMovementMethod.getInstance());
            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);

        } else{
            // 常规的连接成功文字
            showWePiNormalText();
        }

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    /**
     * 显示WCL网络连接成功的文字
     */
    private void showWCLNormalText() {
        secondTitle.setText(R.string.wifi_nine_st_connected);
        wifiDesc.setText(R.string.wifi_wcl_desc_connected);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.VISIBLE);
    }

    /**
     * 显示常规WiFi-connected
     */
    private void showWePiNormalText() {
        secondTitle.setText(R.string.wifi_nine_st_connected);
        wifiDesc.setText(R.string.wifi_nine_desc_connected);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the target network is not connected. The title names the current connection:
     * mobile data, another SSID, or an error text when neither is known. The connected title
     * replaces it if the target turns out to be connected.
     */
    private void showRefreshView() {
        isVisibled = true;
        signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
        String title;
        String connType = launchController.queryConnectedType();
        String ssid = launchController.queryConnectedSSID();
        if ("mobile".equalsIgnoreCase(connType)) {
            title = getResources().getString(R.string.wifi_second_title_other, CONN_TYPE_MOBILE);
        } else if (!StringUtils.isEmpty(ssid) && !WIFI_SYMBOL_FORGOT_ALL.equals(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        } else {
            title = getResources().getString(R.string.wifi_second_title_error);
        }

        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }

        wifiDesc.setText(R.string.wifi_nine_desc_refresh2);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setText(R.string.wifi_nine_desc_refresh);

        // The no-AP hint stays visible until a search has matched the target SSID.
        if (!isSsidMatched) {
            wifiDescNoap.setVisibility(View.VISIBLE);
        } else {
            wifiDescNoap.setVisibility(View.GONE);
        }

        operationBtn.setText(R.string.wifi_nine_btn_refresh);
        operationBtn.setVisibility(View.VISIBLE);
        // WIFI_UNCONNECTED lets the next search result switch to showSwitchView, and makes a
        // button press start a new search.
        operationBtn.setTag(WifiState.WIFI_UNCONNECTED);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        hideCardSelection();
        validatShowForgetPwd();
    }

    /**
     * Hides validity tips, the pay card section and the charged-info fragment; each is
     * null-checked, so this may run before those views exist.
     */
    private void hideCardSelection() {
        if (validTipsView != null) {
            validTipsView.setVisibility(View.GONE);
        }

        if (cardPaySection != null) {
            cardPaySection.setVisibility(View.GONE);
        }

        hideChargedInfoFragment();
    }

    /**
     * Interim view while a search runs. INVISIBLE keeps the description and button occupying their
     * space. The tag is left unchanged, so the next event still sees the previous state.
     */
    private void showRefreshingView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_refreshing);
        wifiDesc.setVisibility(View.INVISIBLE);
        operationBtn.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    private void showAuthView() {
        isVisibled = true;
        String title;
        String ssid = launchController.queryConnectedSSID();
        if (WIFI_SYMBOL_FORGOT_ALL.equals(ssid) || StringUtils.isEmpty(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, "");
        } else {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        }

        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }

        wifiDesc.setText(R.string.wifi_nine_desc_auth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);

        validateSearchInsititute();
        validatShowForgetPwd();
    }

    /**
     * Used after a failed authentication and after a WCL offline event. With no usable SSID the
     * title is formatted with an empty name. The WIFI_NEED_AUTHENTICATION tag makes the next
     * button press retry authentication.
     */
    private void showAuthErrorView() {
        isVisibled = true;
        String title;
        String ssid = launchController.queryConnectedSSID();
        if (WIFI_SYMBOL_FORGOT_ALL.equals(ssid) || StringUtils.isEmpty(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, "");
        } else {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        }

        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }

        wifiDesc.setText(R.string.wifi_nine_desc_unauth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);

        // validateSearchInsititute sets the failure tip; validatShowForgetPwd runs last and
        // decides the final visibility of the forget-password entry.
        validateSearchInsititute();
        validatShowForgetPwd();
    }

    /**
     * Connection type is lower-cased, with null mapped to empty, so only exact "mobile" or "wifi"
     * select the special titles. Those two cases also set their own icon and clear isVisibled so
     * polling leaves that icon in place; in every other case polling keeps updating the icon.
     */
    private void showWlanOpenView() {
        isVisibled = true;
        String connType = launchController.queryConnectedType();
        if (connType == null) {
            connType = "";
        } else {
            connType = connType.toLowerCase();
        }

        if ("mobile".equals(connType)) {
            secondTitle.setText(R.string.wifi_st_open);
            signalLevelImageView.setImageResource(R.drawable.pic_wifi_phone);
            isVisibled = false;
        } else if ("wifi".equals(connType)) {
            secondTitle.setText(R.string.wifi_free_exception);
            signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
            isVisibled = false;
        } else {
            isVisibled = true;
            secondTitle.setText(R.string.wifi_nine_st_open);
        }

        wifiDesc.setText(R.string.wifi_nine_desc_open);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_open);
        operationBtn.setVisibility(View.VISIBLE);
        // WIFI_CLOSED makes the button open Wi-Fi and lets a search result or
        // WifiStateChangedEvent replace this view.
        operationBtn.setTag(WifiState.WIFI_CLOSED);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    private void showWlanOpeningView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_refreshing);
        wifiDesc.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.INVISIBLE);
        operationBtn.setTag(WifiState.WIFI_CLOSED);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    // 搜索到指定WiFi时显示切换视图
    private void showSwitchView() {
        isVisibled = true;
        String title;
        String connType = launchController.queryConnectedType();
        if (connType == null) {
            connType = "";
        } else {
            connType = connType.toLowerCase();
        }

        String ssid = launchController.queryConnectedSSID();
        if ("mobile".equalsIgnoreCase(connType)) {
            title = getResources().getString(R.string.wifi_second_title_other, CONN_TYPE_MOBILE);
        } else if (!StringUtils.isEmpty(ssid) && !WIFI_SYMBOL_FORGOT_ALL.equals(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        } else {
            title = getResources().getString(R.string.wifi_second_title_error);
        }

        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }

        // The switch prompt appears when no match is recorded or Wi-Fi is on. Only a matched SSID
        // with Wi-Fi off reaches the else branch, which offers to open Wi-Fi instead: e.g.
        // isSsidMatched true with Wi-Fi off gives the pic_wifi0 icon and a WIFI_CLOSED tag, with
        // the texts left as they were.
        if (!isSsidMatched || launchController.checkWifiOpenState()) {
            signalLevelImageView.setImageResource(R.drawable.pic_wifi4);
            wifiDesc.setText(R.string.wifi_nine_desc_switch);
            wifiDesc.setVisibility(View.VISIBLE);
            wifiDescNoap.setVisibility(View.GONE);
            operationBtn.setText(R.string.wifi_oper_switch);
            operationBtn.setVisibility(View.VISIBLE);
            operationBtn.setTag(WifiState.WIFI_SWITCHABLE);

            // SearchInsititute WiFi连接失败提示
            searchInsitituteFailedTipView.setVisibility(View.GONE);

            validatShowForgetPwd();
        } else {
            signalLevelImageView.setImageResource(R.drawable.pic_wifi0);
            isVisibled = true;
            operationBtn.setText(R.string.wifi_nine_btn_open);
            operationBtn.setVisibility(View.VISIBLE);
            operationBtn.setTag(WifiState.WIFI_CLOSED);
        }
    }

    /**
     * Interim view while connecting; the tag stays WIFI_SWITCHABLE until a later view replaces it.
     */
    private void showSwitchingView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_switching);
        wifiDesc.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.INVISIBLE);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    /**
     * Unlike most show methods it leaves isVisibled and the signal icon alone, so polling
     * continues to update the icon.
     */
    private void showUnAuthView() {
        Log.d(TAG, "show un auth view...");
        secondTitle.setText(R.string.wifi_nine_st_unauth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDesc.setText(R.string.wifi_nine_desc_unauth);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);

        validateSearchInsititute();
        validatShowForgetPwd();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isVisibled = false;
        EventBus.getDefault().unregister(this);
        stopRefreshAction();
        launchController.ignoreWifiChangedAction();// 忽略Wifi状态改变

        // 友盟统计页面
        MobclickAgent.onPageEnd("F_020");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isVisibled = true;
        searchInsitituteFailedTipView.setVisibility(View.GONE);// SearchInsititute WiFi连接失败提示
        launchController.cleanSearchInsitituteWifiCache();// 清除SearchInsititute WiFi相关缓存

        EventBus.getDefault().register(this);
        MessageObservable.getInstance().attach(this);

        initialRefreshActionIfNeed();
        // postAtFrontOfQueue runs the first poll ahead of anything already queued, so the icon
        // updates at once; the runnable then reschedules itself.
        refreshSignalHandler.postAtFrontOfQueue(refreshSignalLevelAction);// 后台执行刷新信号命令

        launchController.initWiFiActionExecutor();
        launchController.catchUpWifiChangedAction();// 重新监听Wifi状态改变

        triggerWifiOnlineAction();

        updateStateView();

        ssidCfg.reloadForExpired();

        // 友盟统计页面
        MobclickAgent.onPageStart("F_020");
        MobclickAgent.onResume(this);

    }

    /**
     * Automatic authentication on resume runs only on the target network, not on the disabled
     * SSID, and not when detectErrorMAC flags the current BSSID. The login time defaults to 0
     * here, so lastLoginTime > -1 holds unless -1 was stored explicitly.
     */
    private void triggerWifiOnlineAction() {
        // 如果连接的是普通WiFi,则不会执行一键上网的逻辑,不触发认证功能
        if (launchController.isConnectedCommonWifi()) {
            return;
        }

        long lastLoginTime = getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0L);

        if (detectErrorMAC(false)) {
            return;
        }

        if (!launchController.isConnectedDisableSSID() && launchController.checkConnectedSpecWifi() && lastLoginTime > -1) {
            launchController.executeWiFiOnlineAction();
        }
    }

    /**
     * Returns true when Wi-Fi info is unusable or an automatic attempt must be blocked. Missing
     * info or an all-zero BSSID shows a toast and returns true in both modes. Otherwise only
     * automatic mode compares the BSSID, case-insensitively, with the stored
     * FREE_WIFI_DISABLE_SSID; a match blocks the resume attempt but never a button press.
     */
    private boolean detectErrorMAC(boolean isManual) {
        boolean isErrorWifi = false;
        WifiInfo wifiInfo = NetworkUtilities.queryConnectedWifiInfo();
        if (wifiInfo != null && !"00:00:00:00:00:00".equals(wifiInfo.getBSSID())) {
            String disableSSID = getSp().getString("FREE_WIFI_DISABLE_SSID", "");
            if (!isManual && wifiInfo.getBSSID() != null && disableSSID.equalsIgnoreCase(wifiInfo.getBSSID())) {
                isErrorWifi = true;
            } else {
                isErrorWifi = false;
            }
        } else {
            showToastLong("连接手机WiFi异常，请手动关闭WiFi后重新开启。");
            isErrorWifi = true;
        }

        return isErrorWifi;
    }

    /**
     * Picks the first view. If Wi-Fi is off, openWifi is requested and the view is left unchanged.
     * On the target network, success is shown when logged in or on common Wi-Fi. Otherwise a
     * positive pay flag leads to the recharge view, and anything else to the unauthenticated view.
     * Off the target network a search starts and the refresh view is shown.
     */
    private void updateStateView() {
        hideCardSelection();

        if (!launchController.checkWifiOpenState()) {
            launchController.openWifi();
        } else if (launchController.checkConnectedSpecWifi()) {
            Long loginTime = getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);
            Log.d(TAG, "登录wifi结果：" + loginTime);

            boolean isCommonWifi = launchController.isConnectedCommonWifi();
            // && binds tighter than ||, so this reads (logged in) or common Wi-Fi.
            if (loginTime != -1 && loginTime != 0 || isCommonWifi) {
                showConnectSuccessView();
            } else {
                int needPayFlag = getSp().getInt("FREE_WIFI_NEED_PAY", 0);
                if (needPayFlag > 0) {
                    WifiAuthState fakeAuthEvent = new WifiAuthState();
                    // The stored flag is offset by one: a stored 1 gives validTime 0, which makes
                    // showRechargeView show the recharge title, while a stored 5 gives 4.
                    fakeAuthEvent.validTime = needPayFlag - 1;

                    showRechargeView(fakeAuthEvent);
                } else {
                    showUnAuthView();
                }
            }
        } else {
            launchController.searchWifi();
            showRefreshView();
        }
    }

    /**
     * Recreates the worker only when it is missing, dead or lacks a handler. A leftover thread is
     * quit first, so at most one polling looper stays alive.
     */
    private void initialRefreshActionIfNeed() {
        if (refreshWorkerThread == null || (!refreshWorkerThread.isAlive()) || refreshSignalHandler == null) {
            if (refreshWorkerThread != null) {
                refreshWorkerThread.quit();
                refreshWorkerThread = null;
            }

            // manage refresh action
            refreshWorkerThread = new HandlerThread("refresh_signal_thread");
            refreshWorkerThread.start();
            refreshSignalHandler = new Handler(refreshWorkerThread.getLooper());

        }
    }

    /**
     * Quitting the looper and nulling the handler both stop the self-rescheduling runnable, whose
     * repost checks see null and skip.
     */
    private void stopRefreshAction() {
        if (refreshWorkerThread != null) {
            refreshWorkerThread.quit();
        }

        if (refreshSignalHandler != null) {
            refreshSignalHandler.removeCallbacks(refreshSignalLevelAction);
        }

        refreshWorkerThread = null;
        refreshSignalHandler = null;
    }

    /**
     * Runs on the worker thread. While no SSID match is recorded and the target network is not
     * connected or Wi-Fi is not enabled, it shows the no-signal icon and retries after one second.
     * Otherwise it converts the RSSI to a level and shows the drawable with that suffix.
     */
    private Runnable refreshSignalLevelAction = new Runnable() {

        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.w(TAG, "wifi管理器实例未获取");
                return;
            }

            final int wifiState = wifiManager.getWifiState();
            if ((!isSsidMatched) && (!launchController.checkConnectedSpecWifi() || wifiState != WifiManager.WIFI_STATE_ENABLED)) {
                // Copied to a local so stopRefreshAction nulling the field between the check and
                // the post cannot cause a NullPointerException.
                Handler handler = refreshSignalHandler;
                if (handler != null) {
                    handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
                }
                Log.w(TAG, "wifi未启动，延迟1s后再检测");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "刷新wifi无信号");
                        if (isVisibled) {
                            signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
                        }
                    }
                });
                return;
            }

            WifiInfo cif = wifiManager.getConnectionInfo();
            // With MAX_SIGNAL_LEVEL at 5 the level runs 0 to 4, e.g. 3 selects pic_wifi3; null
            // connection info gives level 0.
            final int symTail = cif == null ? 0 : WifiManager.calculateSignalLevel(cif.getRssi(), MAX_SIGNAL_LEVEL);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "刷新wifi信号强度：" + symTail);

                    try {
                        // getIdentifier returns 0 when no drawable has that name, and the > 0
                        // check skips that case.
                        int signalResId = getResources().getIdentifier("pic_wifi" + symTail, "drawable", getPackageName());
                        if (isVisibled && signalResId > 0) {
                            signalLevelImageView.setImageResource(signalResId);
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "刷新信号强度出现异常", ex);
                    }
                }
            });

            if (refreshSignalHandler != null && refreshSignalLevelAction != null) {
                refreshSignalHandler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
            }
        }
    };

    /**
     * A search result changes the view only while the button tag is unconnected, closed or
     * unknown. A button with no tag yet, or one tagged connected, authenticating or recharging, is
     * left alone apart from hiding the card selection, and isSsidMatched is not updated in that
     * case.
     */
    public void onEventMainThread(WifiSearchEvent event) {
        Log.d(TAG, "wifi search result...");
        hideCardSelection();
        boolean isCoverArea = false;

        // 搜索结果中有指定SSID的WiFi,则认为在覆盖区域内
        if (event.ssids.contains(Config.WIFI_SPEC_SSID) || (ssidCfg != null && ssidCfg.match(event.ssids))) {
            isCoverArea = true;
        }

        Object currentState = operationBtn.getTag();
        boolean isUnconnected = (WifiState.WIFI_UNCONNECTED == currentState) || (WifiState.WIFI_CLOSED == currentState) || (WifiState.WIFI_UNKNOWN == currentState);
        if (isUnconnected) {
            if (isCoverArea) {
                Log.d(TAG, "搜索到wifi");
                isSsidMatched = true;
                showSwitchView();
            } else {
                Log.d(TAG, "未搜索到wifi");
                isSsidMatched = false;
                showRefreshView();
            }
        }

    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isVisibled = false;
        stopRefreshAction();
        isRegisted = false;
        EventBus.getDefault().unregister(this);

        if (launchController != null) {
            launchController.destroy();
        }
    }

    // 收到Free-WiFi校验结果
    public void onEventMainThread(WifiAuthState event) {
        // Tips show only for non-free customers whose time is invalid; showRechargeView and
        // showValidateTips may hide them again below.
        validTipsView.setVisibility((!event.isFreeCustomer && !event.isValid) ? View.VISIBLE : View.GONE);
        operationBtn.setEnabled(true);
        mLastValidate = event.validTime;
        // A zero validTime is replaced with the current time.
        if (mLastValidate == 0) {
            mLastValidate = System.currentTimeMillis();
        }

        if (event.isAuth) {
            // 免费用户,或者是付费用户并且未过期,显示认证成功
            showConnectSuccessView();

            if (!event.isFreeCustomer || event.isTrial) {
                showRechargeView(event);
                showValidateTips(event);
            }
        } else {
            Object obj = operationBtn.getTag();
            if (event.isFreeCustomer || event.isValid) {
                // 免费用户或者仍在有效期内,显示认证失败

                showAuthErrorView();
                // obj was read before showAuthErrorView retagged the button, so the toast depends
                // on the state before this event. For example, a failure arriving while the
                // refresh view is up shows no toast.
                if (obj == WifiState.WIFI_NEED_AUTHENTICATION && !launchController.isConnectedCommonWifi()) {
                    if (StringUtils.isEmpty(event.message)) {
                        showToastLong("连接失败。请您在\"微派团队\"里反馈问题，我们将尽快为您解决！");
                    } else {
                        showToastLong(event.message);
                    }
                }
            } else {
                // 非免费用户且已过期,需要充值
                showRechargeView(event);
                showValidateTips(event);
            }
        }
    }

    /**
     * Returns early for free customers or invalid time; in the remaining case the tips view is
     * hidden too. The description is then hidden, and the near-expiry text fills the recharge
     * title before the fragment is shown.
     */
    private void showValidateTips(WifiAuthState event) {
        if (event.isFreeCustomer || !event.isValid) {
            validTipsView.setVisibility(View.GONE);
            return;
        } else if (!event.isFreeCustomer && event.isValid) {
            validTipsView.setVisibility(View.GONE);
        }

        wifiDesc.setVisibility(View.GONE);
        SpannableString validTipsContent = genInValidNearlySpan(event);
        if (validTipsContent != null) {
            rechargeTitleView.setText(validTipsContent);
            rechargeTitleView.setVisibility(View.VISIBLE);
            showChargedInfoFragment(event);
        }

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    private SpannableString genLastValidateSpan(WifiAuthState event) {
        String lastValidDate = DateUtils.formatDate(event.validTime, "yyyy/MM/dd 24时");
        lastValidDate = getResources().getString(R.string.wifi_valid_tips, lastValidDate);
        SpannableString lastValidDateContent = new SpannableString(lastValidDate);
        lastValidDateContent.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_remark_date), lastValidDate.lastIndexOf(":") + 2, lastValidDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastValidDateContent.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_remark_prefix), 0, lastValidDate.lastIndexOf(":") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return lastValidDateContent;
    }

    /**
     * Returns null when the time is no longer valid. Otherwise it formats the day count from
     * DateUtils.diffDay into the near-expiry resource. It styles from index 2 through the first 天
     * character inclusive; e.g. with that character at index 4, characters 2 to 4 are styled.
     */
    private SpannableString genInValidNearlySpan(WifiAuthState event) {
        SpannableString rechargeClickContent = null;

        if (!event.isValid) {
            return rechargeClickContent;
        }

        int invalidDayNearly = DateUtils.diffDay(event.validTime, System.currentTimeMillis());
        String invalidDateNearly = getResources().getString(R.string.wifi_invalid_nearly_tips, invalidDayNearly);
        rechargeClickContent = new SpannableString(invalidDateNearly);
        rechargeClickContent.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_clickable_remark), 2, invalidDateNearly.indexOf("天") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return rechargeClickContent;
    }

    private void launchBuyWifiCardActivity() {
        Intent launchIntent = new Intent(this, BuyDurationCardActivity.class);
        startActivityForResult(launchIntent, 6);
    }

    private void launchWebPayActivity(int cardType) {
        Intent launchIntent = new Intent(this, BannerWebViewActivity.class);
        launchIntent.putExtra("webUrl", String.format("http://203.0.113.10/WePi/mobilePayment/orderDetails?cardType=%d&userId=%s&rnd=%d", cardType, userId, System.currentTimeMillis()));
        launchIntent.putExtra("webTitle", getString(R.string.wifi_pay_web_title));
        startActivityForResult(launchIntent, 6);
    }

    /**
     * Tags the button WIFI_NEED_RECHARGE and hides it, so button presses and search results do
     * nothing until another view retags it. The recharge title shows only when validTime is 0,
     * e.g. for the pay flag 1 handled in updateStateView.
     */
    private void showRechargeView(WifiAuthState event) {
        operationBtn.setTag(WifiState.WIFI_NEED_RECHARGE);
        operationBtn.setVisibility(View.GONE);
        wifiDesc.setVisibility(View.GONE);

        showChargedInfoFragment(event);

        validTipsView.setVisibility(View.GONE);

        rechargeTitleView.setVisibility(event.validTime == 0 ? View.VISIBLE : View.GONE);

        // SearchInsititute WiFi连接失败提示
        searchInsitituteFailedTipView.setVisibility(View.GONE);

        validatShowForgetPwd();
    }

    /**
     * With Wi-Fi on, the connected check below always sets the final view (success or refresh),
     * even after the open prompt has run for a closed tag. With Wi-Fi off, the open prompt is
     * shown.
     */
    public void onEventMainThread(WifiStateChangedEvent event) {
        Log.d(TAG, "wifi state :" + event.wifiOpened);
        hideCardSelection();

        if (event.wifiOpened) {
            if (operationBtn.getTag() == WifiState.WIFI_CLOSED) {
                showWlanOpenView();
            }

            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                showRefreshView();
            }
        } else {
            showWlanOpenView();
        }
    }

    /**
     * Asks the controller to go offline, hides the charged-info fragment and shows the error view,
     * whose WIFI_NEED_AUTHENTICATION tag lets the user authenticate again.
     */
    public void onEventMainThread(WiFiWCLOfflineEvent event) {
        launchController.executeWiFiOfflineAction();

        hideChargedInfoFragment();
        showAuthErrorView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 6 is the code the pay screens are launched with; returning from them hides
        // the card selection whatever the result code.
        if (requestCode == 6) {
            hideCardSelection();
        }

    }

    /**
     * SearchInsititute WiFi连接失败提示
     */
    private void validateSearchInsititute() {
        // Shows the failure tip only while the SearchInsititute network is connected. The
        // clickable span covers the last 8 characters, e.g. 22 to 30 for a 30-character tip, so
        // the resource must be at least 8 characters long.
        if (launchController.isConnectedSearchInsitituteWifi()) {
            // 显示连接失败提示
            searchInsitituteFailedTipView.setVisibility(View.VISIBLE);

            // 提示末尾8个字可点击,跳转到修改密码页面
            String tip = getString(R.string.wifi_nine_search_insititute_fail_tip);
            SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(WifiLaunchActivity.this, SearchInsitituteWifiModPwdActivity.class);
                    startActivity(intent);
                }
            }, tip.length() - 8, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchInsitituteFailedTipView.setText(ssb);
            searchInsitituteFailedTipView.setMovementMethod(LinkMovementMethod.getInstance());// 可点击部分支持点击

            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);
        } else {
            searchInsitituteFailedTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 连接SearchInsititute WiFi时显示忘记密码入口
     */
    private void validatShowForgetPwd() {
        // Called at the end of almost every view change, so the entry's visibility follows the
        // current connection and overrides any earlier setting made in the same call.
        if (launchController.isConnectedSearchInsitituteWifi()) {
            forgetSearinsitituteWifiPwdLl.setVisibility(View.VISIBLE);
        } else {
            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);
        }
    }

}
