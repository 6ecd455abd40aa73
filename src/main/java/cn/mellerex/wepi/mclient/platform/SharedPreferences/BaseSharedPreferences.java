package cn.mellerex.wepi.mclient.platform.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

/**
 * 默认SharedPreferences的实现
 * @ClassName: BaseSharedPreferences
 */
public class BaseSharedPreferences implements GenericSharedPreferences {

    /**
     * 缓存静态变量，目前一个项目仅允许使用到一个SharedPreferences
     */
    private static SharedPreferences settings;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile BaseSharedPreferences self = null;
    private static volatile GenericSharedPreferences ipcSelf = null;

    /**目前默认只能加载一个sp*/
    private BaseSharedPreferences(Context context) {
        // The file name is the package name, so every caller shares one preferences file.
        final String packageName = context.getPackageName();
        // SDK_INT above 10 selects multi-process mode so other processes of the app see writes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // version >= 3.0，使用多进程模式
            settings = context.getSharedPreferences(packageName,
                    Context.MODE_MULTI_PROCESS);
        } else {
            settings = context.getSharedPreferences(packageName,
                    Context.MODE_PRIVATE);
        }
    }


    /**
     * Needs getInstance to have run once; before that settings is null.
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        settings.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 根据Key的值删除对应的的值
     * @param key
     * @return true，成功。false，失败。
     */
    public static boolean remove(String key) {
        return settings.edit().remove(key).commit();
    }

    /**
     * 静态单一对象实例,只允许一个SharedPreferences
     * @param context
     * @return
     */
    public static synchronized BaseSharedPreferences getInstance(Context context) {
        if (self == null) {
            synchronized (BaseSharedPreferences.class) {
                if (self == null) {
                    self = new BaseSharedPreferences(context);
                }
            }
        }

        return self;
    }

    /**
     * 根据Key值获取带有userId的Key
     * @param userId
     * @param key
     * @return：返回一个新的字符串。
     */
    private String getKeyByUserId(String userId, String key) {
        return key + "_" + userId;
    }


    /**
     * 存储Boolean型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    @Override
    public void setBoolean(String key, boolean value) {
        // commit writes synchronously, so it blocks the calling thread until the write finishes.
        settings.edit().putBoolean(key, value).commit();
    }

    /**
     * 根据key获取Boolean型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return boolean
     */
    @Override
    public boolean getBoolean(String key, boolean defaultvalue) {
        return settings.getBoolean(key, defaultvalue);
    }

    /**
     * 存储Boolean型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    @Override
    public void setBooleanByUserId(String userId, String key, boolean value) {
        setBoolean(getKeyByUserId(userId, key), value);
    }

    /**
     * 根据key获取Boolean型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return boolean
     */
    @Override
    public boolean getBooleanByUserId(String userId, String key,
                                      boolean defaultvalue) {
        return getBoolean(getKeyByUserId(userId, key), defaultvalue);
    }

    /**
     * 约定的键值存储接口
     *
     * @param key   存储的Key
     * @param value 值
     */
    @Override
    public void setString(String key, String value) {
        settings.edit().putString(key, value).commit();
    }

    /**
     * 约定的键值获取接口
     *
     * @param key          获取的Key
     * @param defaultvalue 当值为null时返回默认
     * @return String
     */
    @Override
    public String getString(String key, String defaultvalue) {

        return settings.getString(key, defaultvalue);
    }

    /**
     * 约定的键值获取接口
     *
     * @param key          获取的Key
     * @param defaultvalue 当值为null时返回默认
     * @return float
     */
    @Override
    public float getFloatValue(String key, float defaultvalue) {
        return settings.getFloat(key, defaultvalue);
    }

    /**
     * 根据用户ID把该用户Key的值设为指定的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    @Override
    public void setStringByUserId(String userId, String key, String value) {
        setString(getKeyByUserId(userId, key), value);
    }

    /**
     * 从SharedPreferences中根据key获取相应的值
     *
     * @param userId          用户ID
     * @param key          获取的Key
     * @param defaultvalue 当值为null时返回默认
     * @return：一个包含Key对应的值的字符串
     */
    @Override
    public String getStringByUserId(String userId, String key, String defaultvalue) {
        return getString(getKeyByUserId(userId, key), defaultvalue);
    }

    /**
     * 存储Int型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    @Override
    public void setInt(String key, int value) {
        settings.edit().putInt(key, value).commit();
    }

    /**
     * 根据key获取Int型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return int
     */
    @Override
    public int getInt(String key, int defaultvalue) {
        return settings.getInt(key, defaultvalue);
    }

    /**
     * 存储Int型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    @Override
    public void setIntByUserId(String userId, String key, int value) {
        setInt(getKeyByUserId(userId, key), value);
    }

    /**
     * 根据key获取Int型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return
     */
    @Override
    public int getIntByUserId(String userId, String key, int defaultvalue) {
        return getInt(getKeyByUserId(userId, key), defaultvalue);
    }

    /**
     * 存储Long型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    @Override
    public void setLong(String key, long value) {
        settings.edit().putLong(key, value).commit();
    }

    /**
     * 根据key获取Long型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return long
     */
    @Override
    public long getLong(String key, long defaultvalue) {
        return settings.getLong(key, defaultvalue);
    }

    /**
     * 存储Long型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    @Override
    public void setLongByUserId(String userId, String key, long value) {
        setLong(getKeyByUserId(userId, key), value);
    }

    /**
     * 根据key获取Long型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return long
     */
    @Override
    public long getLongByUserId(String userId, String key, long defaultvalue) {
        return getLong(getKeyByUserId(userId, key), defaultvalue);
    }

    /**
     * 添加Boolean类型的属性信息
     *
     * @param key   key
     * @param value boolean
     */
    public void addConfigInfo(String key, boolean value) {
        // Only stores when StringUtils.isNull reports the value present; for a boxed null the
        // write is skipped.
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putBoolean(key, value);
            conEdit.commit();
        }
    }

    /**
     * 添加Integer类型的属性信息
     *
     * @param key   key
     * @param value Integer
     */
    public void addConfigInfo(String key, Integer value) {
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putInt(key, value);
            conEdit.commit();
        }
    }

    /**
     * 添加Float类型的属性信息
     *
     * @param key   key
     * @param value Float
     */
    public void addConfigInfo(String key, Float value) {
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putFloat(key, value);
            conEdit.commit();
        }
    }

    /**
     * 在SharedPreferences中删除相应的key值
     *
     */
    public static void removeValue(String key) {
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.remove(key);
            conEdit.commit();
        }
    }



    /**
     * Each remove commits on its own, so an interruption leaves part of the login data behind; the
     * context argument is never used.
     */
    public static void clearUserInfo(Context context) {
        Log.i("clearUserInfo", "=====clearUserInfo");
        remove(SPConfig.LOG_ACCESS_SERVICE_NAME);
        remove(SPConfig.LOG_COMPANYMANAGER);
        remove(SPConfig.LOG_REQUEST_URL);
        remove(SPConfig.LOG_SESSION_ID);
        remove(SPConfig.LOG_USER_COMPANY_ID);
        remove(SPConfig.LOG_USER_COMPANY_NAME);
        remove(SPConfig.LOG_USER_LEVEL);
        remove(SPConfig.HEAD_FROM);
        remove("Y");
        remove("FIRST_LOGIN_IN_TIME");
        remove(SPConfig.LOGIN_USER_PSW);
        remove("newMsgCount");
        // 清除OID
        remove(SPConfig.ORG_ID);
        remove("USER_AND_ENT_RELATION");
        remove("USER_NAME_KEY");
        remove("USER_PASSWORD_KEY");
        remove("tourist.phone");
        remove("tourist.password");
    }

    /**
     * 释放静态对象
     */
    public static synchronized void destroy() {
        BaseSharedPreferences.self = null;
    }
}
