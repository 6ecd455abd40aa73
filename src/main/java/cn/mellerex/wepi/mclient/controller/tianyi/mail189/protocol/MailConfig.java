/*
 * Saves and loads one MailSetting per mail type for the logged-in user. Each setting is stored as
 * JSON in shared preferences. The user id is read from the preferences on each call, so the result
 * depends on who is currently logged in.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.JsonUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class MailConfig {

    private final static String mailConfigPrefix = "mt_";

    /**
     * 根据邮件类型获取配置文件
     */
    public static MailSetting getSettingByType(MailType mailType) {
        BaseSharedPreferences spUtil = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String userId = spUtil.getString(SPConfig.LOG_USER_ID, null);
        // The key is "mt_" followed by the type's code, so a type with code "x" is stored under
        // "mt_x" within that user's entries.
        String mailSettingStr = spUtil.getStringByUserId(userId, mailConfigPrefix + mailType.getCode(), null);
        if (!StringUtils.isEmpty(mailSettingStr)) {
            return (MailSetting) JsonUtil.parseJsonObj(mailSettingStr, MailSetting.class);
        }
        // Returns null when nothing has been saved or the saved text is empty.
        return null;
    }

    /**
     * 保存邮件配置文件
     */
    public static void setSettingByType(MailType mailType, MailSetting mailSetting) {
        BaseSharedPreferences spUtil = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String userId = spUtil.getString(SPConfig.LOG_USER_ID, null);
        String settingStr = JsonUtil.parseObj2Json(mailSetting);
        // Overwrites any earlier setting saved for the same user and mail type.
        spUtil.setStringByUserId(userId, mailConfigPrefix + mailType.getCode(), settingStr);
    }


}
