package cn.evsario.im.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InvalidClassException;

/**
 * IM模块配置存储（ECPreferenceSettings中的各项）
 */
public class ECPreferences {

    private static final String PREFERENCES_NAME = "cn.evsario.im_preferences";

    private static SharedPreferences mSharedPreferences;

    public static void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * 保存一项配置，值的类型须为 Boolean、String、Integer、Long 或 Float
     *
     * @param commit true：立即写入（commit），false：后台写入（apply）
     * @throws InvalidClassException 值的类型不支持
     */
    public static void savePreference(ECPreferenceSettings pref, Object value, boolean commit) throws InvalidClassException {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String key = pref.getId();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new InvalidClassException("不支持的配置值类型：" + (value == null ? "null" : value.getClass().getName()));
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
