package cn.mellerex.wepi.mclient.platform.SharedPreferences;

import android.content.SharedPreferences;

/**
 *
 * @ClassName: GenericSharedPreferences
 */
public interface GenericSharedPreferences {
    /**
     * Listeners are registered on the shared preferences file, so they see changes from every
     * caller.
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener);

    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * 存储Boolean型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    public void setBoolean(String key, boolean value);

    /**
     * 根据key获取Boolean型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return boolean
     */
    public boolean getBoolean(String key, boolean defaultvalue);

    /**
     * 存储Boolean型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    public void setBooleanByUserId(String userId, String key, boolean value);

    /**
     * 根据key获取Boolean型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return boolean
     */
    public boolean getBooleanByUserId(String userId, String key, boolean defaultvalue);

    /**
     * 返回指定的String值,如果不存在，则返回默认值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return String
     */
    public String getString(String key, String defaultvalue);

    /**
     * 返回指定的float值,如果不存在，则返回默认值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return float
     */
    public float getFloatValue(String key, float defaultvalue);

    /**
     * 把Key的值设为指定的值
     *
     * @param key    存储的Key
     * @param value  值
     */
    public void setString(String key, String value);

    /**
     * 根据用户ID获取相应的值,如果不存在，则返回默认值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return 一个包含Key对应的值的字符串
     */
    public String getStringByUserId(String userId, String key, String defaultvalue);

    /**
     * 把该用户Key的值设为指定的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    public void setStringByUserId(String userId, String key, String value);

    /**
     * 存储Int型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    public void setInt(String key, int value);

    /**
     * 根据key获取Int型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return int
     */
    public int getInt(String key, int defaultvalue);

    /**
     * 存储Int型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    public void setIntByUserId(String userId, String key, int value);

    /**
     * 根据key获取Int型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return int
     */
    public int getIntByUserId(String userId, String key, int defaultvalue);

    /**
     * 存储Long型的值
     *
     * @param key   存储的Key
     * @param value 值
     */
    public void setLong(String key, long value);

    /**
     * 根据key获取Long型的值
     *
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return long
     */
    public long getLong(String key, long defaultvalue);

    /**
     * 存储Long型的值
     *
     * @param userId 用户ID
     * @param key    存储的Key
     * @param value  值
     */
    public void setLongByUserId(String userId, String key, long value);

    /**
     * 根据key获取Long型的值
     *
     * @param userId       用户ID
     * @param key          存储的Key
     * @param defaultvalue 当值为null时返回默认
     * @return long
     */
    public long getLongByUserId(String userId, String key, long defaultvalue);

    /**
     * The config adders store only non-null values; the boolean and Integer/Float overloads share
     * one name, so argument type picks the stored type.
     */
    public void addConfigInfo(String key, boolean value);

    public void addConfigInfo(String key, Integer value);

    public void addConfigInfo(String key, Float value);
}
