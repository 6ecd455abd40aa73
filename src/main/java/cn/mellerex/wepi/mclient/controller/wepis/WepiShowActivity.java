/*
 * Shows two lists of activity entries, one ongoing and one past, for either the rewards or the
 * tickets type chosen by the launching intent. initView builds the page, sets the title and
 * request type from the intent extra, and sends one asynchronous request whose callback hands the
 * response model to processUpdate. processUpdate fills each list and hides what is empty. Tapping
 * a row with a non-empty url opens BannerWebViewActivity. The activity attaches to
 * MessageObservable in initView and detaches in onDestroy, and pairs page begin and end events in
 * onResume and onPause.
 */
package cn.mellerex.wepi.mclient.controller.wepis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PresentRequestModel;
import cn.mellerex.wepi.mclient.model.vo.WepiShowActivityItem;
import cn.mellerex.wepi.mclient.model.vo.WepiShowActivityModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ListViewUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

public class WepiShowActivity extends BaseActivity {
    /** Debug */
    private static final String TAG = "WepiShowActivity";

    /** 请求成功标识 */
    final private int GETANNOUNCE_SUCESS = 0;

    /**
     * Both lists are created in initUI rather than inflated, and each is added to its container
     * only while it has data.
     */
    private ListView listview_history;
    private ListView listview_underway;
    /**
     * Mapped to request type "0" in reqLoadData; any other showType, including
     * TYPE_SHOW_ACTIVITY_TICKETS, sends "1".
     */
    public static final String TYPE_SHOW_ACTIVITY_REWARDS = "activityRewards";
    /**
     * 标志是哪种type
     */
    private String type = "";

    /**
     * 标识用于获取参数
     */
    private String showType = TYPE_SHOW_ACTIVITY_REWARDS;
    LinearLayout ll_history;
    LinearLayout ll_underway;
    LinearLayout ll_underway_root;
    WepisActivityAdapter historyAdapter;
    WepisActivityAdapter underWayAdapter;
    /**
     * Hold the last non-empty lists received; the click listeners read the list captured when they
     * were set, not these fields.
     */
    List<WepiShowActivityItem> historyArrays;
    List<WepiShowActivityItem> underWayArrays;

    /**
     * Read from shared preferences with an empty string as default, and read again before every
     * request.
     */
    String userId;
    String companyId;
    public static final String TYPE_SHOW_ACTIVITY_TICKETS = "activityTickets";

    @Override
    public void initView() {
        // initUI must run before initData, because initData sets adapters on the ListViews that
        // initUI creates and then starts the request whose result fills the containers.
        setContentView(R.layout.activity_wepi_show);
        initUI();
        initData();
        // Paired with the detach in onDestroy.
        MessageObservable.getInstance().attach(this);
    }

    private void initUI() {
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_underway = (LinearLayout) findViewById(R.id.ll_underway);
        ll_underway_root = (LinearLayout) findViewById(R.id.ll_underway_root);
        listview_history = new ListView(this);
        listview_underway = new ListView(this);
        listview_history.setDividerHeight(0);
        listview_underway.setDividerHeight(0);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" extra falls back to an empty type, so the check below never
            // sees null.
            type = bundle.getString("type", "");
        }
        // The literal equals TYPE_SHOW_ACTIVITY_REWARDS; every other value, including an empty or
        // absent extra, takes the tickets branch.
        if (type.equalsIgnoreCase("activityRewards")) {
            setActionBarTitle(R.string.wepis_lhp);
            showType = TYPE_SHOW_ACTIVITY_REWARDS;
            UmengEventConfig.collectUmengClickEvent(this, "I_050_010", getString(R.string.wepis_lhp));
        } else {
            setActionBarTitle(R.string.wepis_pkq);
            showType = TYPE_SHOW_ACTIVITY_TICKETS;
            UmengEventConfig.collectUmengClickEvent(this, "I_050_010", getString(R.string.wepis_pkq));
        }
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        historyAdapter = new WepisActivityAdapter(this);
        underWayAdapter = new WepisActivityAdapter(this);
        listview_history.setAdapter(historyAdapter);
        listview_underway.setAdapter(underWayAdapter);
        reqLoadData();
    }

    /**
     * 加载数据源
     */
    private void reqLoadData() {
        // The dialog is dismissed on every callback path below: null result, success, error code
        // and exception.
        SimpleProgressDialog.show(this);
        Request request = new Request();
        request.setServiceCode(630021);
        // Preferences are reread here so a request uses the ids stored at the moment it is sent.
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        PresentRequestModel presentRequestModel = new PresentRequestModel();
        presentRequestModel.setUserId(userId);
        presentRequestModel.setCompanyId(companyId);
        // Example: a type extra of "ActivityRewards" matches ignoring case, so showType is rewards
        // and the server receives type "0".
        if (showType.equalsIgnoreCase(TYPE_SHOW_ACTIVITY_REWARDS)) {
            presentRequestModel.setType("0");
        } else {
            presentRequestModel.setType("1");
        }

        request.putParam(presentRequestModel);
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                // Runs off the main thread; params[0] is cast to Request, the object handed to
                // asyncMessage above.
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                // A null result is treated like an empty response: processUpdate(null) hides the
                // ongoing section and leaves the history list as it was.
                if (result == null) {
                    processUpdate(null);
                    SimpleProgressDialog.dismiss();
                } else {
                    Response resp = (Response) result;
                    // Only a result code equal to Config.WEPI_HTTP_STATUS is read as a
                    // WepiShowActivityModel; any other code shows the message getErrorMsg gives
                    // for it and leaves both lists unchanged.
                    if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                        WepiShowActivityModel responseModel = (WepiShowActivityModel) resp.getResult();
                        processUpdate(responseModel);
                    } else {
                        WepiToastUtil.showLong(WepiShowActivity.this, getErrorMsg(WepiShowActivity.this,
                                resp.getResultCode()));
                    }
                    SimpleProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(Exception result) {
                // On an exception only the dialog is closed; no message is shown and the lists
                // keep their content.
                SimpleProgressDialog.dismiss();
            }
        });
    }

    /**
     * 更新数据源
     * 
     * @param responseModel
     */
    private void processUpdate(WepiShowActivityModel responseModel) {
        if (responseModel == null) {
            ll_underway_root.setVisibility(View.GONE);
        } else {
            // 加载正在进行的活动
            processUnderWayData(responseModel.underway);

            // 加载历史活动
            processHistoryData(responseModel.history);
        }

    }

    /**
     * 加载处理正在进行的活动数据
     * 
     * @param itemArrays
     */
    private void processUnderWayData(final List<WepiShowActivityItem> itemArrays) {
        // Clearing the container first keeps a reload from adding the same ListView twice, which
        // Android rejects for a view that already has a parent.
        ll_underway.removeAllViews();
        // Null and empty lists are handled alike: the whole ongoing section, not just the list, is
        // hidden.
        if (itemArrays != null && itemArrays.size() > 0) {
            ll_underway_root.setVisibility(View.VISIBLE);
            listview_underway.setVisibility(View.VISIBLE);
            underWayArrays = itemArrays;
            underWayAdapter.changeDataSource(itemArrays);
            underWayAdapter.notifyDataSetChanged();
            // Called after the adapter receives the new list, so it works from the current items.
            ListViewUtils.setListViewHeightBasedOnChildren(this, listview_underway);
            listview_underway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the list captured when this listener was set, the same list
                    // given to the adapter; rows whose url is empty do nothing.
                    if (!StringUtils.isEmpty(itemArrays.get(position).url)) {
                        openWeb(itemArrays.get(position).title, itemArrays.get(position).url);
                    }

                }
            });
            ll_underway.addView(listview_underway);
        } else {
            ll_underway_root.setVisibility(View.GONE);
            listview_underway.setVisibility(View.GONE);
        }
    }

    /**
     * 加载处理历史数据
     * 
     */
    private void processHistoryData(final List<WepiShowActivityItem> itemArrays) {
        // Same clearing as for ongoing items; unlike that section, an empty history hides only the
        // list, so its container stays visible.
        ll_history.removeAllViews();
        if (itemArrays != null && itemArrays.size() > 0) {
            listview_history.setVisibility(View.VISIBLE);
            historyArrays = itemArrays;
            historyAdapter.changeDataSource(itemArrays);
            historyAdapter.notifyDataSetChanged();
            ListViewUtils.setListViewHeightBasedOnChildren(this, listview_history);
            listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!StringUtils.isEmpty(itemArrays.get(position).url)) {
                        openWeb(itemArrays.get(position).title, itemArrays.get(position).url);
                    }

                }
            });
            ll_history.addView(listview_history);

        } else {
            listview_history.setVisibility(View.GONE);

        }
    }

    /**
     * With no USER_NAME_KEY stored, mobileParam is "mobile="; the title extra is left out when
     * null, so the receiving activity sees no webTitle key.
     */
    private void openWeb(String title, String url) {
        Intent webViewIntent = new Intent(WepiShowActivity.this, BannerWebViewActivity.class);
        String mobileParam = String.format("mobile=%s", getSp().getString("USER_NAME_KEY", ""));
        webViewIntent.putExtra("webUrl", url);
        if (title != null) {
            webViewIntent.putExtra("webTitle", title);
        }
        webViewIntent.putExtra("mobileParam", mobileParam);
        startActivity(webViewIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same branch as initData, so the page event opened here and closed in onPause use the
        // same title.
        if (type.equalsIgnoreCase(TYPE_SHOW_ACTIVITY_REWARDS)) {

            UmengEventConfig.beginPageEvent(this, "I_050_010", getString(R.string.wepis_lhp));
        } else {

            UmengEventConfig.beginPageEvent(this, "I_050_010", getString(R.string.wepis_pkq));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type.equalsIgnoreCase(TYPE_SHOW_ACTIVITY_REWARDS)) {

            UmengEventConfig.endPageEvent(this, "I_050_010", getString(R.string.wepis_lhp));
        } else {

            UmengEventConfig.endPageEvent(this, "I_050_010", getString(R.string.wepis_pkq));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageObservable.getInstance().detach(this);
    }
}
