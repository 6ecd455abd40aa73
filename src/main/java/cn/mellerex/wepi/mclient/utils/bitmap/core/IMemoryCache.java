package cn.mellerex.wepi.mclient.utils.bitmap.core;

import android.graphics.Bitmap;

/**
 * Bitmaps are found only by string key; callers choose the key format.
 */
public interface IMemoryCache {
	/**
	 * 缓存图片到内存
	 * @param key 标识
	 * @param data 数据
	 */
	void put(String key, Bitmap data);

	/**
	 * 返回缓存数据
	 * @param key 标识
	 * @return 缓存数据
	 */
	Bitmap get(String key);

	/**
	 * 移除指定key的图片缓存
	 * @param key 标识
	 */
	void remove(String key);

	/**
	 * 清空所有缓存数据
	 */
	void evictAll();
}
