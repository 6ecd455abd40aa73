/*
 * Removes stored preferences tied to the current enterprise. Global company keys are always
 * removed. Per-user keys are removed by appending "_" and the logged-in user's id to each base
 * key. The user id is read from preferences first, so this must run while that id is still stored.
 */
package cn.mellerex.wepi.mclient.utils;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

/**
 * 切换企业时的数据清理
 * <p>
 * 以"用户id_企业id"为键的数据（任务、分享权限等）按企业分开保存，切换后自然使用新企业的值，不在这里清除。
 * 这里清除的是只按用户或全局保存、却属于当前企业的数据：企业身份信息、通讯录权限与类型、公告计数与阅读记录、
 * 各模块的上次同步时间等，使进入新企业后重新从服务器获取。
 */
public class CompanyChangeUtil {

    private static final String TAG = "CompanyChangeUtil";

    /** 全局保存的当前企业信息 */
    private static final String[] COMPANY_KEYS = {
            SPConfig.LOG_USER_COMPANY_NAME,
            SPConfig.LOG_USER_COMPANY_LOGO_URL,
            SPConfig.IS_COMPANY_MANAGER,
            SPConfig.LOG_COMPANYMANAGER,
            SPConfig.COMPANY_STATUS,
            SPConfig.ORG_ID,
            SPConfig.USER_AND_ENT_RELATION,
    };

    /** 按用户保存（键为 key + "_" + 用户id）的当前企业数据 */
    private static final String[] USER_COMPANY_KEYS = {
            "USER_CONTACT_PERMISSION_BY_USERID",
            SPConfig.CONTACTS_TYPE_BIG,
            "IS_SHOW_CONTACT_ALL",
            "IS_SHOW_CHILD_NODE",
            SPConfig.IS_FRIST_LOAD_NODE,
            SPConfig.ANNOUNCEMNET_NUMBER,
            SPConfig.ANNOUNCEMNET_USER_READING_ID,
            SPConfig.ANNOUNCEMNET_PUSH_TIME,
            SPConfig.ANNOUNCEMNET_TOTAL_CHECK_TIME,
            SPConfig.DISCOVERY_CATEGORY_UPDATE_TIME,
            SPConfig.DISCOVERY_APP_INFO_UPDATE_TIME,
            SPConfig.TOGETHER_LAST_UPDATE_TIME,
    };

    /**
     * 清除属于当前企业的缓存数据
     *
     * @param companyId 要进入的企业id，可以为空（如重新登录、退出或解散企业时）
     */
    public static void clearCompanySharedPreferences(String companyId) {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        // An empty user id skips the per-user keys, so only the global company keys are cleared.
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        // companyId is only logged; the set of cleared keys does not depend on it.
        Log.i(TAG, "清除企业相关数据，用户：" + userId + "，进入企业：" + companyId);

        for (String key : COMPANY_KEYS) {
            BaseSharedPreferences.remove(key);
        }
        if (!StringUtils.isEmpty(userId)) {
            for (String key : USER_COMPANY_KEYS) {
                // For user id "42", the base key "IS_SHOW_CHILD_NODE" removes the entry
                // "IS_SHOW_CHILD_NODE_42".
                BaseSharedPreferences.remove(key + "_" + userId);
            }
            // 调查的上次更新时间，键中没有"_"
            BaseSharedPreferences.remove("SurveylastUpdateTime" + userId);
        }
    }
}
