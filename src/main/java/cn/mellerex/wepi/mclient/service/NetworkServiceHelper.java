/*
 * Builds request messages for a tab-separated JSON protocol and turns the server's replies into
 * Response objects. Constructors and setters fill the routing fields of the mutable head and body.
 * Each do...Post method then encodes its parameters, stamps fresh header values and sends header
 * plus body through a new SocketSender. Replies are split at the tab, their content is Base64 and
 * optionally 3DES decoded, then mapped with Gson onto a model class or stored raw as an extend
 * value. A 200101 reply triggers a login with stored credentials and a repeat of the same call.
 * Head and body are instance state reused by every call, so concurrent calls on one instance would
 * overwrite each other's fields.
 */
package cn.mellerex.wepi.mclient.service;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginUtile;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.network.Sender;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;
import cn.mellerex.wepi.mclient.network.impl.SocketSender;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.DESede;
import cn.mellerex.wepi.mclient.utils.GsonDateSerizlier;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 网络协议封装帮助类
 */
public class NetworkServiceHelper {
    /**
     * Key used twice: it names the content field read from a reply body, and it is the extend key
     * under which raw content is stored on a Response when no model class is given.
     */
    public static final String CONTENT = "content";
    //网络错误码：做特殊处理
    public static final int NET_ERROR_CODE = 888001;
    /**
     * Result code with which the server asks for a new login. The parse methods stop at this code
     * and set nothing else, and relogin reacts only to it.
     */
    public static final int CODE_200101 = 200101;

    /**
     * Header state shared by all calls on this instance. seq, companyId, push, ext and from are
     * overwritten on every request, while to, type, appNo and version keep whatever was last set.
     */
    private MyHead head = new MyHead();
    /**
     * Body state shared by all calls. encode picks the content encoding, and content is replaced
     * whenever new content bytes are encoded.
     */
    private MyBody body = new MyBody();
    private Gson gsonInst = new GsonBuilder().enableComplexMapKeySerialization().create();

    private static final String TAG = "NetworkServiceHelper";

    /**
     * 不带参的构造
     */
    public NetworkServiceHelper() {
    }

    /**
     * 构造函数
     *
     * @param headType
     * @param headTo
     * @param bodyAction
     */
    public NetworkServiceHelper(String headType, String headTo, String bodyAction) {
        head.type = headType;
        head.to = headTo;

        body.action = bodyAction;
    }


    /**
     * 构造函数
     *
     * @param headType
     * @param headTo
     * @param bodyEncode
     * @param bodyAction
     */
    public NetworkServiceHelper(String headType, String headTo, String bodyEncode, String bodyAction) {
        this(headType, headTo, bodyAction);
        // Set after the delegated constructor, so it overrides MyBody's default "1". The value "2"
        // makes getRequestJson encrypt content with 3DES, and any other value uses plain Base64.
        body.encode = bodyEncode;
    }

    /**
     * 设置BodySize字段
     *
     * @param s
     */
    public void setBodySize(String s) {
        // Sent verbatim as a string; nothing in this class computes or checks it against the
        // content length.
        body.size = s;
    }

    /**
     * 设置头to字段
     *
     * @param headTo
     */
    public void setHeadTo(String headTo) {
        head.to = headTo;
    }

    /**
     * 设置头type字段
     *
     * @param headType
     */
    public void setHeadType(String headType) {
        head.type = headType;
    }

    public void setBodyAction(String s) {
        body.action = s;
    }

    public void setEncode(String encode) {
        body.encode = encode;
    }

    /**
     * 设置头扩展字段
     *
     * @param appNo
     * @param version
     */
    public void setHeadExt(String appNo, String version) {
        // Only stored here; the values reach the wire through genHeadExt on the next request.
        // version replaces the version code that MyHead's constructor read.
        head.appNo = appNo;
        head.version = version;
    }

    /**
     * 拼装报文体
     *
     * @return
     */
    private String genJsonBody() {
        // Fields are concatenated without JSON escaping, so each must be free of double quotes and
        // backslashes. content normally holds Base64 output, whose alphabet contains neither.
        StringBuffer retBodyJson = new StringBuffer();
        retBodyJson.append("[{");
        retBodyJson.append("\"encode\":\"" + body.encode + "\",");
        retBodyJson.append("\"action\":\"" + body.action + "\",");
        retBodyJson.append("\"size\":\"" + body.size + "\",");
        retBodyJson.append("\"content\":\"" + body.content + "\"");
        // The trailing tab ends the body element; reply parsing splits on the same character.
        retBodyJson.append("}]\t");
        return retBodyJson.toString();
    }

    /**
     * 拼装报文头
     *
     * @return
     */
    private String genJsonHeader() {
        // Built the same way as the body. A full request is this header array, a tab, the body
        // array and a final tab, and ext carries the comma-joined string from genHeadExt.
        StringBuffer jsonHeader = new StringBuffer();
        jsonHeader.append("[{");
        jsonHeader.append("\"from\":\"" + head.from + "\",");
        jsonHeader.append("\"to\":\"" + head.to + "\",");
        jsonHeader.append("\"type\":\"" + head.type + "\",");
        jsonHeader.append("\"seq\":\"" + head.seq + "\",");
        jsonHeader.append("\"refseq\":\"" + head.refseq + "\",");
        jsonHeader.append("\"time\":\"" + head.time + "\",");
        jsonHeader.append("\"ext\":\"" + head.ext + "\"");
        jsonHeader.append("}]\t");
        return jsonHeader.toString();
    }

    /**
     * Produces key=value pairs joined by commas. For example, appNo "wepi", version "12",
     * bannerVersion "0", os "0", an empty companyId and push "Y" give
     * "appNo=wepi,version=12,bannerVersion=0,os=0,companyId=,push=Y".
     */
    private String genHeadExt() {
        StringBuffer headExt = new StringBuffer();
        headExt.append("appNo=" + head.appNo);
        headExt.append(",version=" + head.version);
        headExt.append(",bannerVersion=" + head.bannerVersion);
        headExt.append(",os=" + head.os);
        headExt.append(",companyId=" + head.companyId);
        headExt.append(",push=" + head.push);
        return headExt.toString();
    }

    /**
     * 组装json字符串
     *
     * @param content
     * @return
     */
    private String getRequestJson(String content) {
        // In debug builds the plain text is put into body.content first so that the logged request
        // is readable. The byte overload then replaces it with the encoded form when content is
        // non-empty.
        if (Config.DEBUG) {
            body.content = content;
            MyLog.info(getClass(), "requestJson:" + genJsonHeader() + genJsonBody());
        }
        // An empty or null string is passed on as null, which skips content encoding. Other
        // strings are turned into bytes with the platform default charset.
        return getRequestJson((StringUtils.isEmpty(content)) ? null : content.getBytes());
    }

    /**
     * 组装json字符串
     *
     * @param contentstr
     * @return
     */
    private String getRequestJson(byte[] contentstr) {
        // Millisecond time as sequence number, so two requests built in the same millisecond carry
        // the same seq.
        head.seq = String.valueOf(System.currentTimeMillis());
        // Company id and origin are read from preferences on every request, so values saved after
        // login apply to the next message.
        head.companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
        head.push = queryNeedPushSetting("Y");
        // Must run after companyId and push are set, because genHeadExt reads both.
        head.ext = genHeadExt();
        head.from = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.HEAD_FROM, "");

        //Body包含的字段之一 加密算法 Base64 或 3DES
        String encodeName = ("2".equals(body.encode)) ? "3des" : "base64";
        if (contentstr != null) {
            if ("3des".equals(encodeName)) {
                // Encrypts the raw bytes with Config.DES_KEY and Base64-encodes the cipher text,
                // so the body always carries text.
                body.content = DESede.encryptAndBase64(Config.DES_KEY, contentstr);
            } else {
                body.content = Base64.encodeString(contentstr);
            }
        }
        // The header is serialised only after all the fields above are stamped; built earlier, it
        // would carry the previous request's seq and ext.
        String requestJson = genJsonHeader() + genJsonBody();
        return requestJson;
    }

    /**
     * Returns def when there is no DAO session or the lookup throws. Otherwise it returns the
     * stored value, whose own fallback is the literal "Y" whatever def is.
     */
    private String queryNeedPushSetting(String def){
        String needPush = def;
        try {
            DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
            if(daoSession != null) {
                needPush = daoSession.getWePiPrefsDao().getStringValue("NEED_PUSH_VERSION", Long.valueOf(0), "", "Y");
            }
        }catch (Exception exception){
            Log.d(TAG, "获取推送版本参数出错");
        }
        return needPush;
    }

    /**
     * 同步方式请求服务器(用于登录)
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doLoginPost(Request request, Class<? extends BaseModel> modelClass) {
        return doLoginPost(request, modelClass, false);
    }

    /**
     * 同步方式请求服务器(用于登录)
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doLoginPost(Request request, Class<? extends BaseModel> modelClass, boolean isDecodeBase64) {
        // Every call creates its own sender; nothing is shared between requests except this
        // helper's head and body.
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            // Before a login, the stored origin is cleared, so getRequestJson sends an empty from
            // value. The model class is recognised by its full name, compared ignoring case.
            if (modelClass != null && modelClass.getName().equalsIgnoreCase("cn.mellerex.wepi.mclient.model.db.LoginResultModel")) {
                BaseSharedPreferences.getInstance(WepiApp.getApplication()).setString(SPConfig.HEAD_FROM, "");
            }
            cn.mellerex.wepi.mclient.network.base.Response myresponse = null;
            // Extend properties, when present, take priority over the Param model.
            // stringPropertyNames also includes defaults, and it includes only entries whose key
            // and value are both strings.
            if (!request.getExtend().isEmpty()) {
                Properties pro = request.getExtend();
                JSONObject object = new JSONObject();
                try {
                    for (String key : pro.stringPropertyNames()) {
                        object.put(key, pro.getProperty(key));
                    }
                } catch (Exception e) {

                }
                // Goes to the fixed Config.REQUEST_URL with no HTTP headers, so no session id is
                // sent, unlike the methods that use getRequestHeader.
                myresponse = sender.sync(Config.REQUEST_URL, null, getRequestJson(object.toString().getBytes()), Config.HTTP_TIMEOUT);

            } else {
                myresponse = sender.sync(Config.REQUEST_URL, null, getRequestJson(request.getParam().encode().getBytes()), Config.HTTP_TIMEOUT);
            }
            // parseRespJson returns null for an empty reply or one without a tab, and that null is
            // what the caller then receives.
            response = parseRespJson(myresponse.getBody(), modelClass, isDecodeBase64);
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            // Transport failures are reported on a fresh Response carrying only this code, with no
            // result and no extend values.
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 同步方式请求服务器(用于查询本人权限值)
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doGetPurview(Request request, Class<? extends BaseModel> modelClass) {
        // Works like doLoginPost but always Base64-decodes the reply. It passes strings rather
        // than bytes, so debug builds log the plain request.
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            cn.mellerex.wepi.mclient.network.base.Response myresponse = null;
            if (!request.getExtend().isEmpty()){
                Properties pro = request.getExtend();

                Enumeration<?> keys = pro.propertyNames();

                JSONObject object = new JSONObject();
                try {
                    while (keys.hasMoreElements()) {
                        // Keys from propertyNames are cast to String; this enumeration also
                        // includes keys that exist only in the defaults.
                        String key =(String) keys.nextElement();
                        String value = pro.getProperty(key);
                        object.put(key, value);
                    }
                } catch (Exception e) {

                }

                myresponse = sender.sync(Config.REQUEST_URL, null, getRequestJson(object.toString()), Config.HTTP_TIMEOUT);
            }
            else {
                myresponse = sender.sync(Config.REQUEST_URL, null, getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT);
            }
            response = parseRespJson(myresponse.getBody(), modelClass, true);
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 同步方式请求服务器
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doSyncPost(Request request, Class<? extends BaseModel> modelClass) {
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            // The address saved in preferences is used, with an empty default; nothing here checks
            // that it is set.
            String url = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_REQUEST_URL, "");
            cn.mellerex.wepi.mclient.network.base.Response myresponse = null;
            // The Param model is encoded only when params exist and there are no extend values. In
            // every other case the extend properties are serialised, so empty params and an empty
            // extend send "{}".
            if (!request.getParams().isEmpty() && request.getExtend().isEmpty()) {
                // getRequestHeader(true) adds the sync flag "1" and the stored session id.
                myresponse = sender.sync(url, getRequestHeader(true), getRequestJson((request.getParam().encode())), Config.HTTP_TIMEOUT);
            }else{
                Properties pro = request.getExtend();
                String bodyJson = genJsonForProperties(pro);
                myresponse = sender.sync(url, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
            }
            response = parseRespJson(myresponse.getBody(), modelClass, true);
            // After a successful re-login the whole call is repeated with the same arguments, and
            // its result replaces the current one.
            if (relogin(response)) {
                response = doSyncPost(request, modelClass);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * meitu 请求服务器
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doMeituPost(Request request, Class<? extends BaseModel> modelClass) {
        // Same flow as doSyncPost, except that the address is always Config.REQUEST_URL instead of
        // the address saved in preferences.
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            cn.mellerex.wepi.mclient.network.base.Response myresponse = null;
            if (!request.getParams().isEmpty() && request.getExtend().isEmpty()) {
                myresponse = sender.sync(Config.REQUEST_URL, getRequestHeader(true), getRequestJson((request.getParam().encode())), Config.HTTP_TIMEOUT);
            }else{
                Properties pro = request.getExtend();
                String bodyJson = genJsonForProperties(pro);
                myresponse = sender.sync(Config.REQUEST_URL, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
            }
            response = parseRespJson(myresponse.getBody(), modelClass, true);
            if (relogin(response)) {
                response = doMeituPost(request, modelClass);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * Reads only the entries actually stored in the Properties, not its defaults. For example, a
     * single entry a=1 yields {"a":"1"}. A non-string key or value makes the cast throw, and the
     * entries added so far are still returned.
     */
    private String genJsonForProperties(Properties pro){
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Object, Object> pe : pro.entrySet()) {
                String key = (String)pe.getKey();
                String value = (String)pe.getValue();
                object.put(key, value);
            }
        } catch (Exception e) {
            Log.d(TAG, "串行化properties到json出错");
        }
        return object.toString();
    }

    /**
     * 同步方式请求服务器（属性不继承自request body）
     *
     * @param request
     * @return
     */
    public Response doSyncPost2(Request request) {
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            String url = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_REQUEST_URL, "");

            String bodyJson;
            // A non-null Param always wins here, even when extend values are also present, which
            // is the opposite priority from doLoginPost.
            if (request.getParam() != null) {
                bodyJson = request.getParam().encode();
            }else{
                Properties prop = request.getExtend();
                bodyJson = genJsonForProperties(prop);
            }

            cn.mellerex.wepi.mclient.network.base.Response myresponse = sender.sync(url, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
            // parseRespJson2 maps no model; the reply content ends up as the CONTENT extend value.
            response = parseRespJson2(myresponse.getBody(), true);
            if (relogin(response)) {
                response = doSyncPost2(request);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 同步方式请求服务器
     * （参数自定义传入，不走Param对象打包方式）
     *
     * @param modelClass
     * @return
     */
    public Response doSISyncPost(String param, Class<? extends BaseModel> modelClass) {
        // The caller supplies the already-encoded body text, and it is encoded for transport
        // exactly as given.
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            String url = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_REQUEST_URL, "");
            cn.mellerex.wepi.mclient.network.base.Response myresponse = sender.sync(url, getRequestHeader(true), getRequestJson(param), Config.HTTP_TIMEOUT);
            response = parseRespJson(myresponse.getBody(), modelClass, true);
            if (relogin(response)) {
                response = doSISyncPost(param, modelClass);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }
    
    /**
     * meitu 请求服务器
     * （参数自定义传入，不走Param对象打包方式）
     *
     * @param modelClass
     * @return
     */
    public Response doMeituPost(String param, Class<? extends BaseModel> modelClass) {
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            // Fixed address, as in the Request-based doMeituPost.
            String url = Config.REQUEST_URL;
            cn.mellerex.wepi.mclient.network.base.Response myresponse = sender.sync(url, getRequestHeader(true), getRequestJson(param), Config.HTTP_TIMEOUT);
            response = parseRespJson(myresponse.getBody(), modelClass, true);
            if (relogin(response)) {
                response = doMeituPost(param, modelClass);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 同步方式请求服务器(无返回结果返回)
     *
     * @param request
     * @return
     */
    public Response doSISyncPost(Request request) {
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            String url = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_REQUEST_URL, "");
            // Requires a non-null Param; extend values are ignored by this overload.
            cn.mellerex.wepi.mclient.network.base.Response myresponse = sender.sync(url, getRequestHeader(true), getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT);
            // With no model class, the decoded content is returned under the CONTENT extend key.
            response = parseRespJson(myresponse.getBody(), null, true);
            if (relogin(response)) {
                response = doSISyncPost(request);
            }
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 异步方式请求服务器
     *
     * @param request
     * @param modelClass
     * @return
     */
    public Response doAsyncPost(Request request, Class<? extends BaseModel> modelClass) {
        Sender sender = new SocketSender();
        Response response = new Response();
        try {
            String url = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_REQUEST_URL, "");

            BaseModel model  = request.getParam();
            Properties props = request.getExtend();
            // The encoded Param is preferred. The properties are serialised only when that
            // encoding is empty and the properties are non-null and non-empty.
            String paramStr = "";
            if (model != null){
                paramStr = model.encode();
            }

            if (StringUtils.isEmpty(paramStr) && (props != null && !props.isEmpty())){
                paramStr = genJsonForProperties(props);
            }

            // Sent through sender.async with sync flag "0", yet the returned body is still parsed.
            // There is no relogin check on this path.
            cn.mellerex.wepi.mclient.network.base.Response myresponse = sender.async(url, getRequestHeader(false), getRequestJson(paramStr), Config.HTTP_TIMEOUT);
            response = parseRespJson(myresponse.getBody(), null, true);
        } catch (NetworkException e) {
            MyLog.error(getClass(), "NetworkException. ", e);
            e.printStackTrace();
            response.setResultCode(NET_ERROR_CODE);
        }
        return response;
    }

    /**
     * 获取请求Header
     *
     * @param isSync 同步、异步
     * @return
     */
    private Map<String, String> getRequestHeader(boolean isSync) {
        // Transport headers, separate from the JSON header array: the sync flag "1" or "0", the
        // stored session id (empty if none), and a JSON content type.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sync", isSync ? "1" : "0");
        map.put("sessionId", BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_SESSION_ID, ""));
        map.put("Content-Type", "text/json; charset=utf-8");

        return map;
    }

    /**
     * Arrays and objects are re-serialised to JSON text, and primitives are returned as their
     * string value. A JSON null makes getAsString throw, and the caller's catch then leaves
     * content at its empty default.
     */
    private String parseContent(JsonObject bodyObject) {
        JsonElement ele = bodyObject.get(CONTENT);
        if (ele == null) {
            return "";
        }

        if (ele.isJsonArray()) {
            return ele.getAsJsonArray().toString();
        } else if (ele.isJsonObject()) {
            return ele.getAsJsonObject().toString();
        } else {
            return ele.getAsString();
        }
    }
    /**
     * 解析json包
     *
     * @param json
     * @return
     */
    private Response parseRespJson(String json, Class<? extends BaseModel> modelClass, boolean isDecodeBase64) {
        // Both early exits return null rather than a Response, and relogin treats null as no
        // re-login.
        if (StringUtils.isEmpty(json)) {
            MyLog.info(getClass(), "Http Response Json is Empty.");
            return null;
        }
        // String.split drops trailing empty strings, so a reply of the form header, tab, body, tab
        // gives exactly two parts.
        String[] jsonHB = json.split("\t");
        if (jsonHB.length < 2) {
            MyLog.info(getClass(), "Http Response Json is not Contains char '\t'");
            return null;
        }
        Response response = new Response();
        String jsonHead = jsonHB[0];
        String jsonBody = jsonHB[1];

        MyRespBody myBody = new MyRespBody();

        try {
            JsonParser parser = new JsonParser();
            // Only the first element of the body array is read; any further elements are ignored.
            JsonArray jsonArray = parser.parse(jsonBody).getAsJsonArray();
            JsonObject bodyObject = jsonArray.get(0).getAsJsonObject();
            // A missing encode becomes "" rather than the default "1". If parsing fails partway,
            // fields read before the failure keep their values and the rest keep their defaults.
            myBody.encode = (bodyObject.get("encode") == null) ? "" : bodyObject.get("encode").getAsString();
            myBody.resultcode = getStringFromJSONObject(bodyObject, "resultcode");
            myBody.msg = getStringFromJSONObject(bodyObject, "msg");
            myBody.content = parseContent(bodyObject);
        } catch (Exception e) {
            MyLog.error(getClass(), "Resp parameter miss field.", e);
        }

        // For a re-login demand only the code is set, so the result, msg and content are left
        // empty for relogin in the callers to act on.
        if (String.valueOf(CODE_200101).equals(myBody.resultcode)) {    //CODE_200101 服务器要求用户重新登录
            response.setResultCode(CODE_200101);    //设置服务器要求用户重新登录
        } else {
            String content = myBody.content;
            String msg = myBody.msg;
            try {
                // Without this flag, content is used exactly as received, which is the default for
                // doLoginPost.
                if (isDecodeBase64) {
                    byte[] cntBits = null;
                    // Empty content and "{}" both mean no content. cntBits then stays null, which
                    // also skips the 3DES step.
                    if (!StringUtils.isEmpty(myBody.content) && !"{}".equals(myBody.content)) {
                        cntBits = Base64.decode(myBody.content);
                        content = new String(cntBits, "UTF-8");
                    } else {
                        content = "";
                    }
                    // With encode "2", the Base64-decoded bytes are decrypted again, matching the
                    // encryptAndBase64 order used when sending.
                    if ("2".equals(myBody.encode) && cntBits != null) {
                        cntBits = DESede.decryptMode(Config.DES_KEY, cntBits);
                        content = new String(cntBits, "UTF-8");
                    }
                }
            } catch (Exception e) {
                MyLog.error(getClass(), "body content 'msg' decode base64 error.", e);
            }
            // An empty code maps to 0. Any other code must be a decimal integer string, because
            // Integer.valueOf throws otherwise.
            response.setResultCode(Integer.valueOf((StringUtils.isEmpty(myBody.resultcode) ? "0" : myBody.resultcode)));
            // A JSON array becomes a ModelList with one model per element, and a JSON object
            // becomes a single model. A primitive sets no result. Dates go through
            // GsonDateSerizlier.
            if (!StringUtils.isEmpty(content) && modelClass != null) {
                Gson contentJson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new GsonDateSerizlier())
                        .create();
                JsonElement jsonElement = new JsonParser().parse(content);
                if (jsonElement.isJsonArray()) {
                    ModelList<BaseModel> list = new ModelList<BaseModel>();
                    JsonArray arr = jsonElement.getAsJsonArray();
                    for (JsonElement ele : arr) {
                        BaseModel baseModel = contentJson.fromJson(ele.toString(), modelClass);
                        list.addModel(baseModel);
                    }
                    response.setResult(list);
                } else if (jsonElement.isJsonObject()) {
                    BaseModel baseModel = contentJson.fromJson(content, modelClass);
                    response.setResult(baseModel);

                }
            }
            // msg is always Base64-decoded, whatever the encode value or the isDecodeBase64 flag.
            if (!StringUtils.isEmpty(msg)) {
                msg = Base64.decodeString(myBody.msg);
                response.setExtend("msg", msg);
            }

            // Debug-only logging of the decoded reply; it overwrites myBody's msg and content,
            // which is harmless because myBody is not used afterwards.
            if (Config.DEBUG) {
                List<MyRespBody> respList = new ArrayList<MyRespBody>();
                Gson contentJson = new Gson();
                myBody.msg = msg;
                myBody.content = content;
                respList.add(myBody);
                MyLog.info(getClass(), "responseJson:" + jsonHead + "\t" + contentJson.toJson(respList));
            }

            // Callers that pass no model class read the raw decoded content from this extend value
            // instead of from the result.
            if (modelClass == null) {
                response.setExtend(CONTENT, content);
            }
        }
        return response;
    }

    /**
     * 解析json包（属性不继承自body）
     *
     * @param json
     * @return
     */
    private Response parseRespJson2(String json, boolean isDecodeBase64) {
        // Parses the same envelope as parseRespJson but never maps a model and never applies 3DES.
        // It decodes only when encode is "1" and the flag is set, and it stores content and msg as
        // extend values.
        if (StringUtils.isEmpty(json)) {
            MyLog.info(getClass(), "Http Response Json is Empty.");
            return null;
        }
        String[] jsonHB = json.split("\t");
        if (jsonHB.length < 2) {
            MyLog.info(getClass(), "Http Response Json is not Contains char '\t'");
            return null;
        }
        Response response = new Response();
        String jsonHead = jsonHB[0];
        String jsonBody = jsonHB[1];

        MyRespBody myBody = new MyRespBody();

        try {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(jsonBody).getAsJsonArray();
            JsonObject bodyObject = jsonArray.get(0).getAsJsonObject();
            myBody.encode = (bodyObject.get("encode") == null) ? "" : bodyObject.get("encode").getAsString();
            myBody.resultcode = getStringFromJSONObject(bodyObject, "resultcode");
            myBody.msg = getStringFromJSONObject(bodyObject, "msg");
            myBody.content = parseContent(bodyObject);
        } catch (Exception e) {
            MyLog.error(getClass(), "Resp parameter miss field.", e);
        }

        if (String.valueOf(CODE_200101).equals(myBody.resultcode)) {        //CODE_200101 服务器要求用户重新登录
            response.setResultCode(CODE_200101);
        } else {
            String content = myBody.content;
            String msg = myBody.msg;
            // Here msg is decoded only together with content; with encode "2" both are stored
            // still encoded.
            if ("1".equals(myBody.encode) && isDecodeBase64) {
                content = Base64.decodeString(myBody.content);
                msg = Base64.decodeString(myBody.msg);
            }
            response.setResultCode(Integer.valueOf((StringUtils.isEmpty(myBody.resultcode) ? "0" : myBody.resultcode)));
            if (!StringUtils.isEmpty(content)) {
                response.setExtend(CONTENT, content);
            }
            if (!StringUtils.isEmpty(msg)) {
                response.setExtend("msg", msg);
            }

            if (Config.DEBUG) {
                List<MyRespBody> respList = new ArrayList<MyRespBody>();
                Gson contentJson = new Gson();
                myBody.msg = msg;
                myBody.content = content;
                respList.add(myBody);
                MyLog.info(getClass(), "responseJson:" + jsonHead + "\t" + contentJson.toJson(respList));
            }
        }
        return response;
    }

    /**
     * Acts only on a non-null Response with code 200101. It logs in again with the user name and
     * password saved in preferences, and it counts as success only when the login's code equals
     * Config.WEPI_HTTP_STATUS.
     */
    private boolean relogin(Response response) {
        boolean isSuccess = false;
        if (response != null && CODE_200101 == response.getResultCode()) {
            String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_NAME, "");
            String password = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("USER_PASSWORD_KEY", "");
            Response respLogin = LoginUtile.loginSubmit(WepiApp.getApplication(), password, userName);
            isSuccess = respLogin.getResultCode() == Config.WEPI_HTTP_STATUS;
        }
        return isSuccess;
    }

    /**
     * Header fields, all defaulting to empty strings except appNo "wepi", os "0" and push "Y".
     * Fields declared after ext are sent only inside the ext string.
     */
    class MyHead {
        private String to = "";
        private String type = "";
        private String from = "";
        private String seq = "";
        private String refseq = "";
        private String time = "";
        private String ext = "";

        private String appNo = "wepi";
        private String version = "";
        private String bannerVersion = "";
        private String os = "0";
        private String companyId = "";

        private String push = "Y";

        /**
         * Runs once per helper instance, so a version code or banner version that changes later is
         * not seen by an existing helper.
         */
        public MyHead(){
            version =String.valueOf( SystemUtils.getCurrentVersionCode(WepiApp.getApplication()));
            // The preference key is the company id followed by BANNER_VERSION. For example,
            // company c1 reads c1BANNER_VERSION, and the value falls back to "0".
            bannerVersion = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "") + "BANNER_VERSION", "0");
        }
    }

    /**
     * Request body; the default encode "1" makes content plain Base64.
     */
    class MyBody {
        private String encode = "1";
        private String action = "";
        private String size = "";
        private String content = "";
    }

    /**
     * Reply body fields. The defaults apply when parsing fails, and the whole object is also
     * serialised by Gson for the debug log.
     */
    class MyRespBody {
        private String encode = "1";
        private String resultcode = "";
        private String msg = "";
        private String content = "";
    }

    /**
     * A missing key makes get return null, and the resulting exception is caught and turned into
     * "". The same happens for a JSON null value, so callers always receive a non-null string.
     */
    private String getStringFromJSONObject(JsonObject bodyObject, String key) {
        try {
            return bodyObject.get(key).getAsString();
        } catch (Exception e) {
            MyLog.warn(getClass(), "not contains field '" + key + "'");
            return "";
        }
    }

}
