package cn.evsario.im.storage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evsario.im.common.utils.ECPreferenceSettings;
import cn.evsario.im.common.utils.ECPreferences;

import java.io.InvalidClassException;

/**
 * 微派登录用户在IM模块中的资料，登录广播（wepi_action_login）带入，保存在ECPreferences中
 */
public class WePiProfiles {

    /**
     * 当前登录用户，未登录为null
     */
    public static UserProfile userProfile;

    public static class UserProfile {
        /** 微派用户编号 */
        public String userId;
        /** 真实姓名 */
        public String realName;
        /** 登录账号（手机号），也是云通讯账号 */
        public String account;
        /** 性别（登录广播不带性别，为0） */
        public int sex;
    }

    /**
     * 从登录广播的参数建立用户资料（userId、realName、account）
     */
    public static void initUserProfile(Bundle bundle) {
        UserProfile profile = new UserProfile();
        if (bundle != null) {
            profile.userId = bundle.getString("userId");
            profile.realName = bundle.getString("realName");
            profile.account = bundle.getString("account");
        }
        userProfile = profile;
    }

    /**
     * 读取上次保存的用户资料，没有保存过时为null
     */
    public static void restoreUserProfile() {
        SharedPreferences sp = ECPreferences.getSharedPreferences();
        String userId = sp.getString(ECPreferenceSettings.WEPI_USER_ID.getId(), "");
        String account = sp.getString(ECPreferenceSettings.SETTINGS_YUNTONGXUN_ACCOUNT.getId(), "");
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(account)) {
            userProfile = null;
            return;
        }
        UserProfile profile = new UserProfile();
        profile.userId = userId;
        profile.account = account;
        profile.realName = sp.getString(ECPreferenceSettings.WEPI_USER_REAL_NAME.getId(), "");
        String sex = sp.getString(ECPreferenceSettings.WEPI_USER_SEX.getId(), "");
        profile.sex = TextUtils.isDigitsOnly(sex) && sex.length() > 0 ? Integer.parseInt(sex) : 0;
        userProfile = profile;
    }

    public static void saveUserProfile() {
        if (userProfile == null) {
            return;
        }
        save(userProfile.userId, userProfile.account, userProfile.realName, String.valueOf(userProfile.sex));
    }

    /**
     * 注销：清除内存和保存的用户资料
     */
    public static void cleanUserProfile() {
        userProfile = null;
        save("", "", "", "");
    }

    private static void save(String userId, String account, String realName, String sex) {
        try {
            ECPreferences.savePreference(ECPreferenceSettings.WEPI_USER_ID, userId == null ? "" : userId, true);
            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_YUNTONGXUN_ACCOUNT, account == null ? "" : account, true);
            ECPreferences.savePreference(ECPreferenceSettings.WEPI_USER_REAL_NAME, realName == null ? "" : realName, true);
            ECPreferences.savePreference(ECPreferenceSettings.WEPI_USER_SEX, sex, true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }
}
