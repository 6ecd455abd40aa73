/*
 * Syncs one account's mail contacts into the local database on an IntentService worker thread, at
 * most once per sync interval. The static starters send an intent carrying the account name and
 * the interval. onHandleIntent passes them to handleActionSyncContacts, which compares the last
 * sync time stored per account with the interval. When the interval has passed and the auth token
 * validates, it posts a search request and stream-parses the JSON reply into contact entities. It
 * then writes them in one transaction and stores the new sync time. Parsing is a chain of
 * JsonReader helpers, each of which must consume exactly the value it starts on.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Mail189Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.MailV2Auth;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189Contacts;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189ContactsDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.Mail189NetwordHelper;
import cn.mellerex.wepi.mclient.utils.Pinyin4jUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步189相关数据
 * 
 * <p/>
 * 启动的服务会首先检查是否需要同步，若需要则执行同步任务。
 */
public class Mail189Service extends IntentService {
    // 操作类型
    private static final String ACTION_SYNC = "cn.mellerex.wepi.mclient.platform.mail189.action.SYNC_CONTACTS";
    // 操作参数
    private static final String EXTRA_ACCOUNT_NAME = "cn.mellerex.wepi.mclient.platform.mail189.extra.ACCOUNT_NAME";
    // 可选的操作参数（用于设置同步间隔，如果没有此设置默认为60分钟）
    private static final String EXTRA_SYNC_INTERVAL = "cn.mellerex.wepi.mclient.platform.mail189.extra.EXTRA_SYNC_INTERVAL";

    private static final String TAG = "Mail189Service";

    /**
     * 搜索用到的关键字
     */
    public static final String TOKEN_TEL_NUMBERS = "telNumbers";
    /**
     * Together with TOKEN_TEL_NUMBERS, these are the member names parseSingleContact maps onto
     * contact fields; any other member is skipped.
     */
    public static final String TOKEN_MAIL_ADDRESSES = "mailAddresses";
    public static final String TOKEN_LINK_MAN_NAME = "linkManName";
    public static final String TOKEN_GENDER = "gender";
    public static final String TOKEN_ADDRESS = "address";

    /**
     * 使用本地存储保存用户相关参数。
     */
    private BaseSharedPreferences sp;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * Starts this service to sync contacts with the default interval (1 hour).
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSyncContacts(Context context, String accountName) {
        // 1000 * 60 * 60 = 3,600,000 ms, one hour; the product fits in an int before widening to
        // long.
        startActionSyncContacts(context, accountName, 1000 * 60 * 60);
    }

    /**
     * 启动同步动作并设置同步间隔（默认1小时）。
     *
     * @param context      上下文环境
     * @param accountName  账户名
     * @param syncInterval 同步间隔
     */
    public static void startActionSyncContacts(Context context, String accountName, long syncInterval) {
        // The interval travels inside the intent, so each queued request carries its own interval.
        Intent intent = new Intent(context, Mail189Service.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        intent.putExtra(EXTRA_SYNC_INTERVAL, syncInterval);
        context.startService(intent);
    }

    /**
     * userId is read once when the instance is built, and every contact this instance parses is
     * tagged with that id as owner.
     */
    public Mail189Service() {
        super("Mail189Service");
        sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        userId = sp.getString(SPConfig.LOG_USER_ID, "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the sync action are ignored; a missing interval extra falls back to the
        // same one-hour default.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action)) {
                final String accountName = intent.getStringExtra(EXTRA_ACCOUNT_NAME);
                final long syncInterval = intent.getLongExtra(EXTRA_SYNC_INTERVAL, 1000 * 60 * 60);
                handleActionSyncContacts(accountName, syncInterval);
            }
        }
    }

    /**
     * Handle action syncContacts in the provided background thread with the provided parameters.
     */
    private void handleActionSyncContacts(String accountName, long syncInterval) {
        Mail189ContactsDao dao = DatabaseManager.getInstance().getDaoSession()
                .getMail189ContactsDao();
        // The last sync time is stored per account, and 0 means never synced. Since now minus 0
        // always exceeds a one-hour interval, a first run always syncs.
        long lastUpdateTime = sp.getLongByUserId(accountName,
                "MAIL_LAST_SYNC_CONTACT", 0);

        /**
         * 检查是否到同步时间
         */
        boolean isExpired;
        // The comparison is strict: an elapsed time exactly equal to the interval does not count
        // as expired.
        if ((System.currentTimeMillis() - lastUpdateTime) > syncInterval) {
            isExpired = true;
        } else {
            isExpired = false;
        }

        if (isExpired) {
            /**
             * 更新令牌
             */
            MailV2Auth auth = MailV2Auth.getInstance();
            // When the token does not validate, nothing is fetched and the sync time is not
            // advanced, so the next intent tries again.
            if (!auth.validate()) {
                Log.w(TAG, "189邮箱令牌获取错误");
            } else {
                try {
                    Mail189NetwordHelper helper = new Mail189NetwordHelper();
                    // The signature is the last path segment of the search URL without its
                    // extension; see genUrlSignature.
                    String signature = genUrlSignature(Mail189Config.URL_SEARCH_CONTACT);
                    /**
                     * 设置查询条件
                     */
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accountName", accountName);
                    Response response = helper.doPost(Mail189Config.URL_SEARCH_CONTACT, signature,
                            params, null);

                    /**
                     * 检查接口返回状态
                     */
                    int status = response.getResultCode();
                    // Only status 0 leads to parsing and storing; any other status leaves the sync
                    // time unchanged.
                    if (status != 0) {
                        Log.w(TAG, "接口返回状态码:" + status);
                    } else {
                        // Each contact's id is the MD5 of its email address, so a contact synced
                        // again with the same address gets the same id. An empty reply still runs
                        // the write with an empty list and advances the sync time.
                        List<Mail189Contacts> contacts = parseResponse(response);
                        /**
                         * 更新本地数据库
                         */
                        dao.insertOrReplaceInTx(contacts);
                        /**
                         * 更新最近一次同步时间
                         */
                        sp.setLongByUserId(accountName, "MAIL_LAST_SYNC_CONTACT", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // Network, parsing and database failures all end here; the sync time is only
                    // written after a successful write, so a failed run is retried.
                    Log.w(TAG, "同步数据库出错", e);
                }
            }
        } else {
            Log.d(TAG, "无需更新邮箱通讯录："+lastUpdateTime);
        }
    }

    private List<Mail189Contacts> parseResponse(Response response) throws IOException {
        List<Mail189Contacts> contacts = new ArrayList<Mail189Contacts>();
        // The JSON comes from the response's raw-content extend. An empty value skips parsing, and
        // the method returns an empty list.
        String rawContent = response.getExtend("RESPONSE_CONTENT_RAW");
        if (!StringUtils.isEmpty(rawContent)) {
            /**
             * 使用流模式解析JSON
             */
            JsonReader jsonReader = new JsonReader(new StringReader(rawContent));
            /**
             * 解析开头
             */
            jsonReader.beginObject();
            // Skips members until linkManList, parses it and stops. Without linkManList the loop
            // runs out and the result stays empty.
            while (jsonReader.hasNext()) {
                String propName = jsonReader.nextName();
                if ("linkManList".equals(propName)) {
                    contacts.addAll(parseLinkManList(jsonReader));
                    /**
                     * 只解析linkManList，其后的字段不再读取
                     */
                    break;
                } else {
                    jsonReader.skipValue();
                }
            }
            // Drains the members after linkManList, because endObject only succeeds once every
            // member has been consumed. For {"code":0,"linkManList":[...],"total":3}, "code" is
            // skipped in the first loop and "total" here.
            while (jsonReader.hasNext()) {
                jsonReader.nextName();
                jsonReader.skipValue();
            }
            /**
             * 解析结尾
             */
            jsonReader.endObject();
            Log.d(TAG, "同步获取189邮箱数据量:" + contacts.size());
        } else {
            Log.d(TAG, "同步数据为空...");
        }
        return contacts;
    }

    /**
     * 解析列表的邮箱联系人数据
     *
     * @param jsonReader Json流读取器
     * @return 联系人列表
     */
    private List<Mail189Contacts> parseLinkManList(JsonReader jsonReader) throws IOException {
        List<Mail189Contacts> contacts = new ArrayList<Mail189Contacts>();
        /**
         * 解析开头
         */
        jsonReader.beginArray();
        // Each array element must be an object, because parseSingleContact starts with
        // beginObject.
        while (jsonReader.hasNext()) {
            Mail189Contacts mc = parseSingleContact(jsonReader);
            contacts.add(mc);
        }
        /**
         * 解析结尾
         */
        jsonReader.endArray();
        return contacts;
    }

    /**
     * 解析单个邮箱联系人
     *
     * @param jsonReader Json流读取器
     * @return 邮箱联系人
     * @throws IOException
     */
    private Mail189Contacts parseSingleContact(JsonReader jsonReader) throws IOException {
        // Reads one contact object, fills fields from known members and skips unknown ones. It
        // then derives the id and the pinyin fields from what was read.
        Mail189Contacts mc = new Mail189Contacts();
        /**
         * 设置邮箱联系人拥有者ID
         */
        mc.setOwnerId(userId);

        /**
         * 解析开头
         */
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String propName = jsonReader.nextName();
            if (TOKEN_TEL_NUMBERS.equals(propName)) {
                /**
                 * 解析电话号码
                 */
                parseTelNumbers(jsonReader, mc);
            } else if (TOKEN_MAIL_ADDRESSES.equals(propName)) {
                /**
                 * 解析邮箱地址
                 */
                parseMailAddresses(jsonReader, "", mc);
            } else if (TOKEN_LINK_MAN_NAME.equals(propName)) {
                /**
                 * 解析联系人姓名
                 */
                mc.setLinkMan(jsonReader.nextString());
            } else if (TOKEN_GENDER.equals(propName)) {
                /**
                 * 解析性别
                 */
                mc.setGender(jsonReader.nextInt());
            } else if (TOKEN_ADDRESS.equals(propName)) {
                /**
                 * 解析联系人地址
                 */
                mc.setHomeAddress(jsonReader.nextString());
            } else {
                jsonReader.skipValue();
            }
        }

        /**
         * 修改ID为MD5(邮箱地址)
         */
        mc.setId(MD5.digestByMd5(mc.getEmailAddress()));

        /**
         * 生成联系人姓名拼音
         */
        String str;
        // pyFull is the pinyin spelling of the name and pyAhead its first character. A contact
        // with an empty name gets "z" for both, so it sorts with the z entries.
        if (!StringUtils.isEmpty(mc.getLinkMan())) {
            str = Pinyin4jUtil.converterToSpell(mc.getLinkMan());
        } else {
            str = "z";
        }
        mc.setPyFull(str);
        mc.setPyAhead(str.substring(0, 1));

        /**
         * 解析结尾
         */
        jsonReader.endObject();
        return mc;
    }

    /**
     * 解析邮箱地址
     *
     * @param jsonReader     Json流读取器
     * @param defaultContent 默认内容
     * @param mc             邮箱联系人
     * @return 邮箱地址
     * @throws IOException
     */
    private String parseMailAddresses(JsonReader jsonReader, String defaultContent,
                                      Mail189Contacts mc) throws IOException {
        // The caller passes "" as the default, but when mailCommon is present its result replaces
        // it. An empty mailCommon array therefore leaves the address null.
        String address = defaultContent;
        /**
         * 解析开头
         */
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String propName = jsonReader.nextName();
            if ("mailCommon".equals(propName)) {
                // Only the first usable entry of mailCommon is kept.
                address = readAheadContent(jsonReader, null);
            } else {
                jsonReader.skipValue();
            }
        }
        // 只读取mailCommon，其他数据忽略
        /**
         * 解析结尾
         */
        jsonReader.endObject();
        mc.setEmailAddress(address);
        return address;
    }

    /**
     * 解析开头的电话号码（有多个只获取第一个）
     *
     * @param jsonReader Json流读取器
     * @param mc         邮箱联系人
     */
    private void parseTelNumbers(JsonReader jsonReader, Mail189Contacts mc) throws IOException {
        /**
         * 解析开头
         */
        jsonReader.beginObject();
        // Only the first entry of mobileCommon becomes the mobile number and the first entry of
        // telHome the telephone; every other member is skipped.
        while (jsonReader.hasNext()) {
            String propName = jsonReader.nextName();
            if ("mobileCommon".equals(propName)) {
                mc.setMobile(readAheadContent(jsonReader, null));
            } else if ("telHome".equals(propName)) {
                mc.setTelephone(readAheadContent(jsonReader, null));
            } else {
                jsonReader.skipValue();
            }
        }
        // 只读取mobileCommon和telHome，其他数据忽略

        /**
         * 解析结尾
         */
        jsonReader.endObject();
    }

    /**
     * 读取开头的内容
     *
     * @param jsonReader     Json流读取器
     * @param defaultContent 默认内容
     * @return 数组中第一个非空数据项，没有时为默认内容
     */
    private String readAheadContent(JsonReader jsonReader, String defaultContent)
            throws IOException {
        /**
         * 解析每一个数组里每一个数据项
         */
        String item = defaultContent;
        /**
         * 解析开头
         */
        jsonReader.beginArray();
        // Every element is read even after one is kept, because endArray needs the whole array
        // consumed. For ["a", "b"] it returns "a".
        while (jsonReader.hasNext()) {
            // nextString已读取当前数据项，其余数据项读取后直接忽略
            String currItem = jsonReader.nextString();
            // The identity test against defaultContent is true only until an item is taken, so
            // later elements never replace the first one kept.
            if (item == defaultContent && currItem != null) {
                item = currItem;
            }
        }
        /**
         * 解析结尾
         */
        jsonReader.endArray();
        return item;
    }

    /**
     * 生成URL计算签名
     *
     * @param url URL
     * @return URL中最后一个'/'与最后一个'.'之间的部分
     */
    private static String genUrlSignature(String url) {
        // Returns the text between the last '/' and the last '.', so a URL ending in
        // /path/search.do gives "search".
        return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
    }
}
