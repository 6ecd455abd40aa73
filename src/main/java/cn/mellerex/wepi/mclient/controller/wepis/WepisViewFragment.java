/*
 * Shows a page of four item sections that come from one server request, and opens the matching
 * screen or web page when a section is tapped. onCreateView binds the views with initUI and then
 * calls initData, which builds one adapter per section, picks the layout variant by company id and
 * sends the first request. Each response goes through processUpdate. It either fills the four
 * programmatic ListViews and re-attaches them to their holders, or shows a tappable no-data panel
 * that retries the request. The isSelected flag, set by startPage/endPage and saved across
 * recreation, pairs the analytics page start and end events. A selected page also reloads on every
 * resume.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WepisMainItem;
import cn.mellerex.wepi.mclient.model.vo.WepisMainRequestModel;
import cn.mellerex.wepi.mclient.model.vo.WepisResponseModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ListViewUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 微派 界面
 */
public class WepisViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag passed to the logger for this fragment's messages.
     */
    private String TAG = "WepisViewFragment";
    /**
     * Only copied to and from the saved-state bundle. When it comes back true, onCreate also marks
     * the view as restored and calls prepareContent.
     */
    private boolean isDetectedResumeLoad = false;
    private boolean isViewRestored = false;

    /**
     * Shown, and its counterpart ll_isnot_mellerex hidden, only when the stored company id equals
     * NetConfig.WEPI_MELLEREX_ID. Otherwise the two are swapped.
     */
    private LinearLayout ll_is_mellerex;
    private LinearLayout ll_wepis_pkq_mellerex;
    private LinearLayout ll_wepis_lhp_mellerex;
    private LinearLayout ll_isnot_mellerex;

    /**
     * Tappable section entries. onClick maps each one, together with its title row, to the same
     * open method.
     */
    private LinearLayout llLhp;
    private LinearLayout llPkq;
    private LinearLayout llXpg;
    private LinearLayout llPfw;

    /**
     * Section containers. Each is hidden when its list is empty or missing, and all four are
     * hidden when the request fails.
     */
    private LinearLayout llLhpDiv;
    private LinearLayout llPkqDiv;
    private LinearLayout llXpgDiv;
    private LinearLayout llPfwDiv;

    private RelativeLayout rl_wepis_pfw_title;
    private RelativeLayout rl__wepis_lhp_title;
    private RelativeLayout rl_wepis_pkq_title;
    private RelativeLayout rl_wepis_xpg_title;

    /**
     * Built in code rather than inflated. Each field is replaced by the view the height helper
     * returns, so that returned view is the one attached to the holder.
     */
    private ListView lhplistView;
    private ListView pkqlistView;
    private ListView xpglistView;
    private ListView pfwlistView;

    /**
     * Holders for the ListViews above. Each process method empties its holder before adding the
     * list again.
     */
    private LinearLayout ll_lhp_listview;
    private LinearLayout ll_pkq_listview;
    private LinearLayout ll_xpg_listview;
    private LinearLayout ll_pfw_listview;
    private LinearLayout ll_no_data;

    /**
     * One outer list per section. Only the outer size is examined here, to decide the bottom
     * padding.
     */
    private List<List<WepisMainItem>> lhpListItems;
    private List<List<WepisMainItem>> pkqListItems;
    private List<List<WepisMainItem>> xpgListItems;
    private List<List<WepisMainItem>> pfwListItems;

    /**
     * Created once in initData and reused for every response. Only their data source is swapped.
     */
    private WepisMainAdapter lhpWepisMainAdapter;
    private WepisMainAdapter pkqWepisMainAdapter;
    private WepisMainAdapter xpgWepisMainAdapter;
    private WepisMainAdapter pfwWepisMainAdapter;

    // 防止频繁请求网络
    private long noDataReqTime;

    /**
     * Re-read from preferences on every request. companyId also decides how openPfw and openXpg
     * open their pages.
     */
    private String userId;
    private String companyId;
    private String imei;

    private BitmapUtils mBitmapUtils;

    /**
     * Two placeholder configs, one for large pictures and one for linear ones. Every section
     * adapter receives the same pair.
     */
    private BitmapDisplayConfig bigPicDisplayConfig;
    private BitmapDisplayConfig linearDisplayConfig;

    /**
     * 判断当前Fragment是否被选择、即正在显示
     */
    private boolean isSelected;

    /**
     * Restores the flags when the fragment is recreated and registers with MessageObservable.
     * onDestroy undoes the registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null only on recreation. Restoring isSelected lets the following onResume restart
        // analytics and reload for a page that was on screen.
        if (savedInstanceState != null) {
            isDetectedResumeLoad = savedInstanceState.getBoolean("isDetectedResumeLoad", false);
            isViewRestored = isDetectedResumeLoad;
            if (isViewRestored)
                prepareContent();

            isSelected = savedInstanceState.getBoolean("isSelected", false);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        // 添加消息通知观察者
        MessageObservable.getInstance().attach(this);
    }

    /**
     * Only writes a log line; it has no other effect on the view.
     */
    private void prepareContent() {
        Log.i(TAG, "onResume()");
    }

    /**
     * initUI must run before initData, because initData sets visibility on views that initUI looks
     * up. Running them in the other order would dereference null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wepis, container, false);

        initUI(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 页面被选中时开始统计并加载数据
     */
    public void startPage() {
        if (!isSelected) {
            isSelected = true;

            MobclickAgent.onPageStart("I_050"); // 统计页面
            MobclickAgent.onResume(getActivity());

            reqLoadData();

        }
    }

    /**
     * 页面取消选中时结束统计
     */
    public void endPage() {
        if (isSelected) {
            isSelected = false;

            MobclickAgent.onPageEnd("I_050");
            MobclickAgent.onPause(getActivity());
        }
    }

    /**
     * When the page is selected, analytics restart and the data reloads on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isSelected) {
            MobclickAgent.onPageStart("I_050"); // 统计页面
            MobclickAgent.onResume(getActivity());

            reqLoadData();
        }

        Log.i(TAG, "onResume()");
    }

    /**
     * Ends analytics only for the selected page, matching the start sent in onResume or startPage.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isSelected) {
            MobclickAgent.onPageEnd("I_050");
            MobclickAgent.onPause(getActivity());
        }
    }

    /**
     * Removes the observer that onCreate attached, so the shared MessageObservable holds no
     * reference after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除消息通知观察者
        MessageObservable.getInstance().detach(this);
    }

    /**
     * Saved here so onCreate can read the same keys back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDetectedResumeLoad", isDetectedResumeLoad);
        outState.putBoolean("isSelected", isSelected);
    }

    /**
     * 初始化二级菜单默认数据
     */
    private void initData() {
        initBitmapDisplayConfig();
        lhpWepisMainAdapter = new WepisMainAdapter(getActivity());
        pkqWepisMainAdapter = new WepisMainAdapter(getActivity());
        xpgWepisMainAdapter = new WepisMainAdapter(getActivity());
        pfwWepisMainAdapter = new WepisMainAdapter(getActivity());
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        if (NetConfig.WEPI_MELLEREX_ID.equals(companyId)) {
            ll_is_mellerex.setVisibility(View.VISIBLE);
            ll_isnot_mellerex.setVisibility(View.GONE);
            llXpgDiv.setVisibility(View.VISIBLE);
            llPfwDiv.setVisibility(View.VISIBLE);
        } else {
            ll_is_mellerex.setVisibility(View.GONE);
            ll_isnot_mellerex.setVisibility(View.VISIBLE);
            llXpgDiv.setVisibility(View.GONE);
            llPfwDiv.setVisibility(View.GONE);
        }
        reqLoadData();
    }

    /**
     * Each config uses one drawable for both the loading state and the failed state. The
     * large-picture config and the linear config use different drawables.
     */
    private void initBitmapDisplayConfig() {
        mBitmapUtils = new BitmapUtils(getBaseActivity());

        bigPicDisplayConfig = new BitmapDisplayConfig();
        bigPicDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.banner_xp_default_1));
        bigPicDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.banner_xp_default_1));

        linearDisplayConfig = new BitmapDisplayConfig();
        linearDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.banner_xp_default_2));
        linearDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.banner_xp_default_2));
    }

    /**
     * Builds a service-code 630020 request from the current user and company ids and sends it
     * through asyncMessage. Success, a non-success code, a null result and an error all end in
     * processUpdate.
     */
    private void reqLoadData() {
        Log.i(TAG, "reqLoadData...");
        Request request = new Request();
        request.setServiceCode(630020);
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        WepisMainRequestModel model = new WepisMainRequestModel();
        model.setUserId(userId);
        model.setCompanyId(companyId);
        request.putParam(model);
        // doInBackground expects the request as its first parameter. Any result other than a
        // Response whose code equals Config.WEPI_HTTP_STATUS is treated as no data.
        asyncMessage(request, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {

                if (result == null) {
                    processUpdate(null);
                    return;
                }
                Response resp = (Response) result;
                if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    WepisResponseModel responseModel = (WepisResponseModel) resp.getResult();

                    processUpdate(responseModel);
                } else {
                    processUpdate(null);
                }

            }

            @Override
            public void onError(Exception result) {
                processUpdate(null);
            }
        });
    }

    /**
     * A null model shows ll_no_data and hides all four sections. Otherwise each section is handled
     * independently from its own field of the response.
     */
    private void processUpdate(WepisResponseModel responseModel) {
        if (responseModel == null) {
            ll_no_data.setVisibility(View.VISIBLE);// 没有数据时显示无数据提示
            llLhpDiv.setVisibility(View.GONE);
            llPkqDiv.setVisibility(View.GONE);
            llPfwDiv.setVisibility(View.GONE);
            llXpgDiv.setVisibility(View.GONE);
        } else {
            ll_no_data.setVisibility(View.GONE);
            // Field mapping: activityRewards feeds the travel section, activityTickets the
            // ticket-stub draw, wepiBuy the shares section and wepiFans the invite section.
            processLhpData(responseModel.activityRewards);
            processPkqData(responseModel.activityTickets);
            processXpgData(responseModel.wepiBuy);
            processPfwData(responseModel.wepiFans);
        }
    }

    /**
     * 二级菜单 邀请好友的数据
     *
     * @param itemArrays
     */
    private void processPfwData(List<List<WepisMainItem>> itemArrays) {
        ll_pfw_listview.removeAllViews();
        if (itemArrays != null && itemArrays.size() > 0) {
            llPfwDiv.setVisibility(View.VISIBLE);
            setLinearLayoutPadding(llPfwDiv, itemArrays);
            pfwListItems = itemArrays;
            pfwWepisMainAdapter.changeDataSource(pfwListItems);
            pfwWepisMainAdapter.setDisplayImageOptions(mBitmapUtils, bigPicDisplayConfig, linearDisplayConfig);
            pfwlistView.setAdapter(pfwWepisMainAdapter);
            // The helper's return value replaces the field, so the next update removes and re-adds
            // this returned view.
            pfwlistView = ListViewUtils.setListViewHeightBasedOnChildren(getBaseActivity(), pfwlistView);
            ll_pfw_listview.addView(pfwlistView);
        } else {
            // Hidden for a null or empty list. The holder has already been emptied above, so stale
            // rows never remain.
            llPfwDiv.setVisibility(View.GONE);
        }
    }

    /**
     * 二级菜单 享品购的数据
     *
     * @param itemArrays
     */
    private void processXpgData(List<List<WepisMainItem>> itemArrays) {
        ll_xpg_listview.removeAllViews();
        if (itemArrays != null && itemArrays.size() > 0) {
            llXpgDiv.setVisibility(View.VISIBLE);
            setLinearLayoutPadding(llXpgDiv, itemArrays);
            xpgListItems = itemArrays;
            xpgWepisMainAdapter.changeDataSource(xpgListItems);
            xpgWepisMainAdapter.setDisplayImageOptions(mBitmapUtils, bigPicDisplayConfig, linearDisplayConfig);
            xpglistView.setAdapter(xpgWepisMainAdapter);
            xpglistView = ListViewUtils.setListViewHeightBasedOnChildren(getBaseActivity(), xpglistView);
            ll_xpg_listview.addView(xpglistView);
        } else {
            llXpgDiv.setVisibility(View.GONE);
        }
    }

    /**
     * 二级菜单 票根抽奖
     *
     * @param itemArrays
     */
    private void processPkqData(List<List<WepisMainItem>> itemArrays) {
        ll_pkq_listview.removeAllViews();
        if (itemArrays != null && itemArrays.size() > 0) {
            llPkqDiv.setVisibility(View.VISIBLE);
            setLinearLayoutPadding(llPkqDiv, itemArrays);
            pkqListItems = itemArrays;
            pkqWepisMainAdapter.changeDataSource(pkqListItems);
            pkqWepisMainAdapter.setDisplayImageOptions(mBitmapUtils, bigPicDisplayConfig, linearDisplayConfig);
            pkqlistView.setAdapter(pkqWepisMainAdapter);
            pkqlistView = ListViewUtils.setListViewHeightBasedOnChildren(getBaseActivity(), pkqlistView);
            ll_pkq_listview.addView(pkqlistView);
        } else {
            llPkqDiv.setVisibility(View.GONE);
        }
    }

    /**
     * 二级菜单 旅行派的数据
     *
     * @param itemArrays
     */
    private void processLhpData(List<List<WepisMainItem>> itemArrays) {
        ll_lhp_listview.removeAllViews();
        if (itemArrays != null && itemArrays.size() > 0) {
            llLhpDiv.setVisibility(View.VISIBLE);
            setLinearLayoutPadding(llLhpDiv, itemArrays);
            lhpListItems = itemArrays;
            lhpWepisMainAdapter.changeDataSource(lhpListItems);
            lhpWepisMainAdapter.setDisplayImageOptions(mBitmapUtils, bigPicDisplayConfig, linearDisplayConfig);
            lhplistView.setAdapter(lhpWepisMainAdapter);
            lhplistView = ListViewUtils.setListViewHeightBasedOnChildren(getBaseActivity(), lhplistView);
            ll_lhp_listview.addView(lhplistView);
        } else {
            llLhpDiv.setVisibility(View.GONE);
        }
    }

    /***
     * 设置linearlayout每一个距离
     *
     * @param ll
     * @param itemArrays
     */
    private void setLinearLayoutPadding(LinearLayout ll, List<List<WepisMainItem>> itemArrays) {
        int padding = (int) getResources().getDimension(R.dimen.dip_spacing_5);
        if (itemArrays.size() > 1) {
            ll.setPadding(padding, padding, padding, 0);
        } else {
            ll.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Looks up the layout views and creates the four ListViews with divider height 0. It hides the
     * no-data panel until a request fails and routes every tappable view to onClick.
     */
    private void initUI(View view) {
        ll_is_mellerex = (LinearLayout) view.findViewById(R.id.ll_is_mellerex);
        ll_isnot_mellerex = (LinearLayout) view.findViewById(R.id.ll_isnot_mellerex);
        ll_wepis_pkq_mellerex = (LinearLayout) view.findViewById(R.id.ll_wepis_pkq_mellerex);
        ll_wepis_lhp_mellerex = (LinearLayout) view.findViewById(R.id.ll_wepis_lhp_mellerex);
        llLhp = (LinearLayout) view.findViewById(R.id.ll_wepis_lhp);
        llPkq = (LinearLayout) view.findViewById(R.id.ll_wepis_pkq);
        llXpg = (LinearLayout) view.findViewById(R.id.ll_wepis_xpg);
        llPfw = (LinearLayout) view.findViewById(R.id.ll_wepis_pfw);

        llLhpDiv = (LinearLayout) view.findViewById(R.id.ll_wepis_lhp_div);
        llPkqDiv = (LinearLayout) view.findViewById(R.id.ll_wepis_pkq_div);
        llXpgDiv = (LinearLayout) view.findViewById(R.id.ll_wepis_xpg_div);
        llPfwDiv = (LinearLayout) view.findViewById(R.id.ll_wepis_pfw_div);

        rl_wepis_pfw_title = (RelativeLayout) view.findViewById(R.id.rl_wepis_pfw_title);
        rl__wepis_lhp_title = (RelativeLayout) view.findViewById(R.id.rl__wepis_lhp_title);
        rl_wepis_pkq_title = (RelativeLayout) view.findViewById(R.id.rl_wepis_pkq_title);
        rl_wepis_xpg_title = (RelativeLayout) view.findViewById(R.id.rl_wepis_xpg_title);

        lhplistView = new ListView(view.getContext());
        pkqlistView = new ListView(view.getContext());
        xpglistView = new ListView(view.getContext());
        pfwlistView = new ListView(view.getContext());
        lhplistView.setDividerHeight(0);
        pkqlistView.setDividerHeight(0);
        xpglistView.setDividerHeight(0);
        pfwlistView.setDividerHeight(0);

        ll_lhp_listview = (LinearLayout) view.findViewById(R.id.ll_lhp_listview);
        ll_pkq_listview = (LinearLayout) view.findViewById(R.id.ll_pkq_listview);
        ll_xpg_listview = (LinearLayout) view.findViewById(R.id.ll_xpg_listview);
        ll_pfw_listview = (LinearLayout) view.findViewById(R.id.ll_pfw_listview);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);

        ll_wepis_pkq_mellerex.setOnClickListener(this);
        ll_wepis_lhp_mellerex.setOnClickListener(this);

        llLhp.setOnClickListener(this);
        llPkq.setOnClickListener(this);
        llXpg.setOnClickListener(this);
        llPfw.setOnClickListener(this);

        rl_wepis_pfw_title.setOnClickListener(this);
        rl__wepis_lhp_title.setOnClickListener(this);
        rl_wepis_pkq_title.setOnClickListener(this);
        rl_wepis_xpg_title.setOnClickListener(this);
        ll_no_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases fall through: the entry, the title row and the variant layout for a section all
        // open the same screen. The shares section and the invite section have no variant layout.
        switch (v.getId()) {
            case R.id.ll_wepis_lhp:
                // 二级菜单 旅行派
            case R.id.rl__wepis_lhp_title:
            case R.id.ll_wepis_lhp_mellerex:
                openLhp();
                break;
            case R.id.ll_wepis_pkq:
                // 二级菜单 票根抽奖
            case R.id.rl_wepis_pkq_title:
            case R.id.ll_wepis_pkq_mellerex:
                openPkq();
                break;
            case R.id.ll_wepis_xpg:
                // 二级菜单 享品购
            case R.id.rl_wepis_xpg_title:
                openXpg();
                break;
            case R.id.ll_wepis_pfw:
                // 二级菜单 邀请好友
            case R.id.rl_wepis_pfw_title:
                openPfw();
                break;
            case R.id.ll_no_data:
                // 防止网络不好的时候，频繁请求
                long delaySecond = System.currentTimeMillis() - noDataReqTime;
                if (delaySecond > 2 * 1000) {
                    reqLoadData();
                    noDataReqTime = System.currentTimeMillis();
                } else {
                    WepiToastUtil.showShort(getBaseActivity(), getString(R.string.weis_no_data_req));
                }
                break;
            default:
                break;
        }
    }

    /** 二级菜单 邀请好友 */
    private void openPfw() {
        String title = getResources().getString(R.string.wepis_pfw);
        if (companyId.equals(NetConfig.WEPI_MELLEREX_ID)) {
            WebViewUtils.openMellerexWepis(getActivity(), NetConfig.WEPIS_PFW, title);
        } else {
            String url = NetConfig.WEPI_PFW_URL_NOESHORE_URL;
            openWeb(url, title);
        }
        // 邀请好友
        UmengEventConfig.collectUmengClickEvent(getActivity(), "I_050_010", getString(R.string.wepis_pfw));
    }

    /** 二级菜单 享品购 */
    private void openXpg() {
        String title = getResources().getString(R.string.wepis_xpg);
        if (companyId.equals(NetConfig.WEPI_MELLEREX_ID)) {
            WebViewUtils.openMellerexWepis(getActivity(), NetConfig.WEPIS, title);
        } else {
            String url = NetConfig.WEPI_XPG_URL_NOESHORE_URL;
            openWeb(url, title);
        }
        // 享品购
        UmengEventConfig.collectUmengClickEvent(getActivity(), "I_050_010", getString(R.string.wepis_xpg));
    }

    /** 二级菜单 票根抽奖 */
    private void openPkq() {
        Intent intent = new Intent(getActivity(), WepiShowActivity.class);
        intent.putExtra("type", "activityTickets");
        startActivity(intent);
    }

    /** 二级菜单 旅行派 */
    private void openLhp() {
        Intent intent = new Intent(getActivity(), WepiShowActivity.class);
        intent.putExtra("type", "activityRewards");
        startActivity(intent);
    }

    /**
     * 以网络的方式 打开web
     *
     * @param url
     * @param title
     */
    private void openWeb(String url, String title) {
        Intent webViewIntent = new Intent(getActivity(), BannerWebViewActivity.class);
        String mobileParam = String.format("mobile=%s", getSp().getString("USER_NAME_KEY", ""));
        webViewIntent.putExtra("webUrl", url);
        if (title != null) {
            webViewIntent.putExtra("webTitle", title);
        }
        webViewIntent.putExtra("mobileParam", mobileParam);
        startActivity(webViewIntent);
    }

}
