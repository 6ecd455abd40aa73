/*
 * Defines the app's preference entries, each pairing the string key it is stored under with a
 * default value whose boxed type (Boolean, Integer or String) tells a reader which getter to use.
 * Callers read and write through getId and getDefaultValue, and fromId maps a stored key back to
 * its constant.
 */
package cn.evsario.im.common.utils;

/**
 * 系统配置项定义
 */
public enum ECPreferenceSettings {

    /**
     * Defaults to TRUE, so an entry that was never written reads as true.
     */
    SETTINGS_FIRST_USE("cn.evsario.im_first_use",
            Boolean.TRUE),


    /**
     * 云通讯帐号
     */
    SETTINGS_YUNTONGXUN_ACCOUNT("cn.evsario.im_yun_account", ""),

    /**
     * 用于新用户注册，自动填入。
     */
    SETTINGS_REGIST_AUTO("cn.evsario.im_account", ""),

    /**
     * 是否可以回车键发送消息 默认是可以的
     */
    SETTINGS_ENABLE_ENTER_KEY("cn.evsario.im_sendmessage_by_enterkey",
            Boolean.TRUE),

    /**
     * 键盘高度
     */
    SETTINGS_KEYBORD_HEIGHT("cn.evsario.im_keybord_height", 0),

    /**
     * Plain true is autoboxed to Boolean.TRUE, giving the same default type as the entries written
     * with Boolean.TRUE.
     */
    SETTINGS_NEW_MSG_SOUND("cn.evsario.im_new_msg_sound", true),

    /**
     * 新消息震动设置
     */
    SETTINGS_NEW_MSG_SHAKE("cn.evsario.im_new_msg_shake", true),

    /**
     * 当前正在聊天的对象ID
     */
    SETTING_CHATTING_CONTACTID("cn.evsario.im_chatting_contactid", ""),

    /**
     * 裁剪图片的输出路径
     */
    SETTINGS_CROPIMAGE_OUTPUTPATH("cn.evsario.im_CropImage_OutputPath",
            ""),


    /**
     * 应用的AppKey
     */
    SETTINGS_APPKEY("cn.evsario.im_appkey",
            "YOUR_APP_KEY"),
    /**
     * 应用的令牌
     */
    SETTINGS_TOKEN("cn.evsario.im_token",
            "YOUR_APP_TOKEN"),


    SETTINGS_ABSOLUTELY_EXIT("cn.evsario.im_absolutely_exit", Boolean.FALSE),

    /**
     * 全局的退出标签
     */
    SETTINGS_FULLY_EXIT("cn.evsario.im_fully_exit",
            Boolean.FALSE),

    /**
     * 预览状态下是否要选中本条消息
     */
    SETTINGS_PREVIEW_SELECTED("cn.evsario.im_preview_selected", Boolean.FALSE),
    /**
     * The default 0 is boxed as an Integer, so a reader casting it must use Integer, not Long.
     */
    SETTINGS_OFFLINE_MESSAGE_VERSION("cn.evsario.im_offline_version", 0),

    /**
     * 当前登录用户的编号
     */
    WEPI_USER_ID("cn.evsario.im_user_id", ""),
    /**
     * 当前登录用户的真实姓名
     */
    WEPI_USER_REAL_NAME("cn.evsario.im_user_real_name", ""),
    /**
     * 当前登录用户的性别
     */
    WEPI_USER_SEX("cn.evsario.im_user_sex", "");

    /**
     * The key the value is stored under; every key starts with cn.evsario.im_.
     */
    private final String mId;
    /**
     * Typed as Object so one field can hold all three kinds of default, which means callers must
     * cast it.
     */
    private final Object mDefaultValue;

    private ECPreferenceSettings(String id, Object defaultValue) {
        mId = id;
        mDefaultValue = defaultValue;
    }

    public String getId() {
        return mId;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Scans values() in declaration order and returns the constant whose key equals id, or null
     * for an unknown or null id. Every key is a non-null literal, so equals never throws.
     */
    public static ECPreferenceSettings fromId(String id) {
        for (ECPreferenceSettings setting : values()) {
            if (setting.mId.equals(id)) {
                return setting;
            }
        }
        return null;
    }
}
