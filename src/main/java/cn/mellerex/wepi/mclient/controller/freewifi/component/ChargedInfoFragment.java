/*
 * Shows the paid WiFi status: time left, expiry date, and buttons to recharge, give feedback, join
 * a company and go offline. Recharge first sends a temporary online request, shows a progress
 * dialog while it runs, and opens the charge web page once it ends, whether it worked or not. The
 * page URL carries the user id and the SSID and BSSID of the connected WiFi. The host pushes state
 * in through updateValidTips, shownOfflineButton and showRemainTimes, which work on views that
 * onViewCreated assigns, so they need that step to have run first.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WiFiWCLOfflineEvent;
import cn.mellerex.wepi.mclient.controller.freewifi.model.WifiAuthState;
import cn.mellerex.wepi.mclient.controller.my.FeedBackActivity;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.service.FreeWifiService;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.SmartWiFiUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import de.greenrobot.event.EventBus;

/**
 * 收费信息的组件
 */
public class ChargedInfoFragment extends BaseFragment {
    private static final String TAG = "ChargedInfoFragment";

    private boolean isTmpLoginEnable;
    private String mUserId;
    private String mCompanyId;

    private TextView mLeftTime;
    private TextView mExpiredDate;
    private Button mBtnRecharge;
    private TextView mBtnFeedback;
    private Button mBtnImproveInfo;
    private LinearLayout mRemainTimeRow;
    private LinearLayout mExpiredDateRow;
    private View splitLine;

    private Button mOfflineButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once at creation; later changes to these preferences are not seen by this fragment.
        mUserId = getSp().getString(SPConfig.LOG_USER_ID, "");
        mCompanyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_charged_info_view, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLeftTime = (TextView) view.findViewById(R.id.wifi_left_time);
        mExpiredDate = (TextView) view.findViewById(R.id.wifi_expired_date);
        mBtnRecharge = (Button) view.findViewById(R.id.wifi_btn_recharge);

        mBtnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge page opens from the request's callback, not straight from the
                // click.
                requestTmpWifiLogin(new Runnable() {
                    @Override
                    public void run() {
                        launchChargeActivity();
                    }
                });
            }
        });

        mBtnFeedback = (TextView) view.findViewById(R.id.wifi_btn_feedback);
        mBtnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFeedbackActivity();
            }
        });

        mBtnImproveInfo = (Button) view.findViewById(R.id.wifi_btn_improve_info);
        // Shown only when no company id is stored, so users who already belong to one never see
        // it.
        mBtnImproveInfo.setVisibility(StringUtils.isEmpty(mCompanyId) ? View.VISIBLE : View.GONE);
        mBtnImproveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchJoinCompanyActivity();
            }
        });

        mRemainTimeRow = (LinearLayout) view.findViewById(R.id.wifi_row_remain_times);
        splitLine = view.findViewById(R.id.wifi_expired_date_split);
        mExpiredDateRow = (LinearLayout) view.findViewById(R.id.wifi_row_expired_date);

        mOfflineButton = (Button) view.findViewById(R.id.wifi_btn_offline);
        mOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmOfflineDialog();
            }
        });
    }

    private void showConfirmOfflineDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提示", "确定暂停使用微WiFi吗？", true);
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                // Only after confirmation: hide the button, store the WCL login flag as false, and
                // post an offline event with the current time for EventBus subscribers.
                mOfflineButton.setVisibility(View.GONE);
                getSp().setBoolean("FREE_WIFI_WCL_LOGIN", false);
                EventBus.getDefault().post(new WiFiWCLOfflineEvent(System.currentTimeMillis(), "示例WiFi下线"));
            }
        });
        dialog.show();
    }

    private void launchJoinCompanyActivity() {
        Intent launchIntent = new Intent(getActivity(), SearchEntActivity.class);
        startActivity(launchIntent);
    }

    private void launchFeedbackActivity() {
        Intent launchIntent = new Intent(getActivity(), FeedBackActivity.class);
        startActivity(launchIntent);
    }

    /**
     * Uses a view set in onViewCreated, so it can only be called after that step.
     */
    public void shownOfflineButton(boolean isShown) {
        mOfflineButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void showRemainTimes(boolean isShown) {
        mRemainTimeRow.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }
    private void launchChargeActivity() {
        Intent launchIntent = new Intent(getActivity(), BannerWebViewActivity.class);
        // Read fresh from preferences here, not taken from mUserId.
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        String ssid = "";
        String bssid = "";
        try {
            // Any failure while reading the connection info resets both values to empty, so the
            // URL is still built.
            WifiInfo wif = NetworkUtilities.queryConnectedWifiInfo();
            if (wif != null) {
                ssid = NetworkUtilities.purifySSID(wif);
            }

            if (wif != null) {
                bssid = StringUtils.trimDoubleQuote(wif.getBSSID());
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
            ssid = "";
            bssid = "";
        }
        // Example: a BSSID of aa:bb:cc:11:22:33 becomes AABBCC112233.
        bssid = StringUtils.optValue(bssid, "").replaceAll(":", "").toUpperCase();
        // The encoded user id, SSID and BSSID fill the URL format in that order.
        String webUrl = String.format(NetConfig.WIFI_CHARGE_URL,
                SmartWiFiUtil.encodeParam(userId), SmartWiFiUtil.encodeParam(ssid), SmartWiFiUtil.encodeParam(bssid));
        launchIntent.putExtra("webTitle", getString(R.string.wifi_entry_title));
        // The flags are passed as the int 0, so the web activity must read them as ints.
        launchIntent.putExtra("enableShare", 0);
        launchIntent.putExtra("enableBack", 0);
        launchIntent.putExtra("webUrl", webUrl);
        startActivity(launchIntent);
    }

    void requestTmpWifiLogin(final Runnable finishAction) {
        String account = getSp().getString(SPConfig.LOG_USER_NAME, "");
        final Request request = FreeWifiService.buildWifiOnlineRequest2(account);
        // The progress dialog opens before the request and is closed on both success and error.
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(getActivity(), "请稍候...");
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(request);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                // The result code is only logged; the outcome does not change what happens next.
                Response response = (Response) result;
                Log.d(TAG, "临时上线登录结果：" + response.getResultCode());
                if (finishAction != null) {
                    // Runs on success as well as on error, so the recharge page opens even when
                    // the online request fails.
                    finishAction.run();
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                Log.d(TAG, "临时上线登录失败", result);
                if (finishAction != null) {
                    finishAction.run();
                }
            }
        });
    }

    public void updateValidTips(WifiAuthState wifiAuthState) {
        // These null checks keep the call from failing before the views exist, but the expiry rows
        // used below are not checked.
        if (mLeftTime != null) {
            // Example: validTime one and a half hours after now gives 5,400,000 ms, which is
            // formatted; zero or a past time shows 0天0时0分.
            long duration = wifiAuthState.validTime - System.currentTimeMillis();
            String s = duration > 0 ? DateUtils.formatDurationText(Math.abs(duration), false) : "0天0时0分";
            mLeftTime.setText(s);
        }
        if (mExpiredDate != null) {
            String expiredDataDesc = DateUtils.formatDate(wifiAuthState.validTime, "yyyy/M/d HH:mm");
            mExpiredDate.setText(expiredDataDesc);
            // A validTime of 0 means no expiry; the date text is still set, but its row and the
            // split line are hidden.
            if (wifiAuthState.validTime == 0) {
                mExpiredDateRow.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
            } else {
                mExpiredDateRow.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public void disableTmpLogin() {
        // Only flips the flag; nothing else here changes.
        isTmpLoginEnable = false;
    }

    public void enableTmpLogin() {
        isTmpLoginEnable = true;
    }
}
