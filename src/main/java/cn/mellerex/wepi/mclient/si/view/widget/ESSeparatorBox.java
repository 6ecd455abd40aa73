/*
 * Renders a single server-driven control that can send a WePi request for its action URL and
 * append the response to itself as a list view, a scrollable detail view, or just a toast. The
 * constructor stores the ControlInfo as the view tag and parses its semicolon-separated config.
 * setSiParamsMap stores the SI parameters and, when autoRun is set and the action is not empty,
 * starts getDetailInfo. That call leads to request, then an asynchronous SIApi call, then
 * handleResponse. The SI map is used both to rewrite the URL and inside the request object, and
 * the click listener and group flag are handed to the result views, so all of them should be set
 * before a request starts.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.api.SIApi;
import cn.mellerex.wepi.mclient.si.view.ResultDetailView;
import cn.mellerex.wepi.mclient.si.view.ResultListView;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.protocol.Protocol;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.DetailValueInfo;
import cn.mellerex.wepi.si.protocol.base.ListInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiDetailResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiListResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiResponseType;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiToastResponse;

import java.util.Map;

/**
 * 分组框控件
 */
public class ESSeparatorBox extends LinearLayout implements ESBaseInterface {

    /**
     * 自定义属性
     */
    // 控件配置
    class Config {
        // 分割类型 hr -- 水平的线 result -- 获取返回数据
        String type = "";
        // 自动请求执行
        boolean autoRun = false;
    }

    /**
     * getType maps the config type "hr" to GROUP and every other value, including the empty
     * default, to RESULT.
     */
    public enum SEPEARATOR_TYPE {
        RESULT, GROUP
    }

    // 控件父组件
    private SiMainActivity caller;

    // 控件配置
    private Config config = null;
    // 控件请求URL地址
    private String action;
    // 控件是否在分组里面
    private boolean ifGroup = false;
    // 控件结果点击监听
    private ESView.ESClickListener clickListener = null;

    // SI 参数
    private Map<String, String> siParamsMap = null;

    /**
     * 初始化
     *
     * @param context
     * @param controlInfo 节点json信息
     */
    public ESSeparatorBox(Context context, ControlInfo controlInfo) {
        super(context);
        // The context must be a SiMainActivity; any other Context makes this cast throw.
        caller = (SiMainActivity) context;
        // The tag is set before init because setSiParamsMap later reads the ControlInfo back from
        // it.
        this.setTag(controlInfo);
        init(context, controlInfo);
    }

    public void setEsClickListener(ESView.ESClickListener listener) {
        clickListener = listener;
    }

    public String getRequestAction() {
        // Holds the rewritten URL once a request has started; it is null before any request.
        return action;
    }

    public void setSiParamsMap(Map<String, String> siParamsMap) {
        this.siParamsMap = siParamsMap;

        // The action is read from the ControlInfo tag, not from the action field.
        ControlInfo controlInfo = (ControlInfo) this.getTag();
        String action = controlInfo.getAction();
        // Each qualifying call sends a new request, and every response appends another child view
        // without removing earlier ones.
        if (config.autoRun && !"".equals(action)) {
            getDetailInfo(action);
        }
    }

    public void setIfGroup(boolean ifGroup) {
        this.ifGroup = ifGroup;
    }

    @Override
    public void init(Context context, ControlInfo controlInfo) {
        // 解析配置
        parseConfig(controlInfo.getConfig());
    }

    @Override
    public void parseConfig(String strConfig) {
        // 重置配置
        config = new Config();

        if (strConfig == null || "".equals(strConfig.trim())) {
            return;
        }

        // 获取属性
        String[] atts = strConfig.split("\\;");
        // A string made only of separators, such as ";;", splits into an empty array and leaves
        // the defaults in place.
        if (atts.length == 0) {
            return;
        }

        String[] nameValue;
        for (String att : atts) {
            // Only entries with exactly one colon are used; "type:a:b" splits into three parts and
            // is skipped.
            nameValue = att.split("\\:");
            if (nameValue.length != 2) {
                continue;
            }

            // Keys are trimmed but values are not, so "type: hr" stores " hr" and getType then
            // returns RESULT.
            if ("type".equals(nameValue[0].trim())) {
                config.type = nameValue[1];
            } else if ("autoRun".equals(nameValue[0].trim())) {
                // Any value other than a case-insensitive "true" sets autoRun to false.
                config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
            }
        }

    }

    @Override
    public String getValue() {
        // The control contributes an empty value and always reports itself ready.
        return "";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public SEPEARATOR_TYPE getType() {
        return "hr".equals(config.type) ? SEPEARATOR_TYPE.GROUP : SEPEARATOR_TYPE.RESULT;
    }

    // 获取详细信息
    private void getDetailInfo(String action) {
        this.action = action;
        // The commit data is empty, and autoCommit is true, so request builds its JSON without
        // commit data.
        request(action, "", true);
    }

    // 用 SI 参数替换 URL 中同名参数的值
    private String replaceAction(String action) {
        StringBuffer sb = new StringBuffer();

        // An empty action becomes null, and an action without '?' is returned unchanged.
        if (StringUtils.isEmpty(action)) {
            action = null;
        } else if (action.indexOf("?") >= 0) {
            String[] query = action.split("\\?");
            String[] params = query[1].split("\\&");
            sb.append(query[0] + "?");
            for (String param : params) {
                String[] kv = param.split("=");
                // Any query key present in the map takes the map's value, even when the URL gave
                // it none.
                if (siParamsMap.containsKey(kv[0])) {
                    sb.append(kv[0] + "=" + siParamsMap.get(kv[0]) + "&");
                } else {
                    if (kv.length >= 2) {
                        sb.append(kv[0] + "=" + kv[1] + "&");
                    } else if (kv.length == 1) {
                        sb.append(kv[0] + "=&");
                    }
                }
            }
            action = sb.toString();
        }
        return action;
    }

    /**
     * 发送请求
     */
    private void request(String action, String commitData, final boolean autoCommit) {

        final String actionReal = replaceAction(action);
        // The field is updated so that getRequestAction reports the rewritten URL.
        this.action = actionReal;

        // 解析URL为协议对象
        BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
        // 根据协议类型(如果协议对应多种返回值)
        if (baseRequestInfo.getType() != ProtocolType.WePi) {
            // This return happens before any progress dialog is shown, so there is nothing to
            // dismiss.
            caller.showToastLong("协议解析有误");
            return;
        }

        // Every outcome of the callback dismisses the dialog: a malformed result, a non-success
        // status, onError, or handleResponse on success.
        SimpleProgressDialog.show(caller);

        WePiRequest wePiRequest = ((WePiRequest) baseRequestInfo.getContent());
        // The activity's base info is merged into the request, and its app id is also passed to
        // the SIApi call.
        final BaseInfo baseInfo = caller.getRequestBaseInfo();
        // 合并参数
        wePiRequest.getWePiRequestInfo().setBaseInfo(baseInfo);
        wePiRequest.setSiParams(siParamsMap);

        String request;
        // autoCommit selects getJson() without commit data; getDetailInfo is the only caller
        // shown, and it always passes true.
        if (autoCommit) { // 自动提交，或提交前无页面操作
            request = baseRequestInfo.getJson();
        } else { // 用户操作提交后的结果
            request = baseRequestInfo.getJson(commitData);
        }

        final String requestData = request;
        SimpleProgressDialog.show(caller);
        MyLog.info(getClass(), "request....." + request);
        caller.asyncMessage(null, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                // NO-OP
            }

            @Override
            public void onPostExecute(Object result) {

                // The result is expected to be a two-element array holding a status code and a
                // response body; anything else counts as a failed request.
                Object[] objs = (Object[]) result;
                // A malformed result dismisses the progress dialog and shows an error message.
                if (objs == null || objs.length != 2) {
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showLong(caller, "请求异常，请重新尝试");
                    return;
                }
                int status = 0;
                // A null status is treated as 0.
                status = (objs[0] == null) ? 0 : (Integer) objs[0];
                if (status != cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS) {
                    // A body equal to "300201" selects the message for that code instead of the
                    // one for the HTTP status.
                    if("300201".equals(objs[1])){
                        WepiToastUtil.showLong(caller, caller.getErrorMsg(caller, 300201));
                    }else{
                        WepiToastUtil.showLong(caller, caller.getErrorMsg(caller, status));
                    }
                    SimpleProgressDialog.dismiss();
                } else {
                    // On success, the dialog is dismissed inside handleResponse.
                    handleResponse((String) objs[1]);
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();

                WepiToastUtil.showLong(caller, "请求异常，请重新尝试");
            }

            @Override
            public Object doInBackground(Object... params) {
                return new SIApi().request(baseInfo.getAppId(), requestData);
            }
        });

    }

    // 处理返回数据
    private void handleResponse(String response) {
        // The dialog is dismissed first so that every early return below leaves no dialog showing.
        SimpleProgressDialog.dismiss();
        if (response == null || "".equals(response)) {
            caller.showToastLong("响应消息为空");
            return;
        }

        BaseInfo baseInfo = Protocol.parserResponse(response);
        if (baseInfo == null) {
            caller.showToastLong("响应解析出错：" + response);
            return;
        }

        // 根据协议类型(如果协议对应多种返回值)
        switch (ProtocolType.fromContent(baseInfo.getAction())) {
            case WePi:
                WePiResponseType wePiResponse = (WePiResponseType) baseInfo;
                switch (wePiResponse.getResponseType()) {
                    case List:

                        WePiListResponse listResp = (WePiListResponse) baseInfo;
                        ResultListView resultListView = new ResultListView(caller, false);
                        ListInfo listInfo = listResp.getData();
                        // A list response with null data adds no view.
                        if (listInfo != null) {
                            resultListView.setDataList(listInfo.getValue());
                            resultListView.setAction(listInfo.getAction());
                            resultListView.setItemClickListener(clickListener);

                            // 这里返回的是当前节点的list数据
                            addView(resultListView);
                        }

                        break;

                    case Detail:

                        WePiDetailResponse detailResp = (WePiDetailResponse) baseInfo;
                        // A detail response is assumed to carry non-null data.
                        DetailValueInfo detailInfo = detailResp.getData().getValue();

                        // 正常返回
                        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        ScrollView scrollView = new ScrollView(caller);
                        ResultDetailView detailView = new ResultDetailView(caller, detailInfo, ifGroup, clickListener);
                        scrollView.addView(detailView);

                        addView(scrollView, lp);
                        break;

                    case Toast:
                        // 显示消息
                        WePiToastResponse toastResp = (WePiToastResponse) baseInfo;
                        String resultCode = toastResp.getData().getResultCode();
                        String msg = toastResp.getData().getValue();
                        // Result code "0" with an empty message shows nothing, while any other
                        // code shows the message even when it is empty.
                        if ("0".equals(resultCode)) {
                            if (!"".equals(msg)) {
                                caller.showToastLong(msg);
                            }
                        } else {
                            caller.showToastLong(msg);
                        }
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;

        }

    }

}
