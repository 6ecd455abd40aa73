/*
 * Holds one lazily created, process-wide xUtils BitmapUtils. It is built on the application
 * context and a cache directory, with fixed timeouts, placeholder images, a cache expiry and
 * prefixed MD5 disk file names. getInstance creates it once under double-checked locking.
 * releaseResource empties only its memory cache and keeps the instance for reuse. The get*Config
 * methods build a new BitmapDisplayConfig on each call, with matching loading and failure
 * drawables.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.content.res.Resources;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

/**
 * BitmapUtils的创建类
 */
public class XBitmapUtilsHolder {

    private static final Object LockObject = new Object();

    /**
     * volatile ensures a thread that skips the lock still sees a fully configured instance, not a
     * partly built one.
     */
    private static volatile BitmapUtils sBitmapUtils;

    // 默认图片缓存时间（生存周期）为14天
    private static final long DEFAULT_CACHE_EXPIRY = 1000L * 60 * 60 * 24 * 14;

    public static BitmapUtils getInstance() {
        if (sBitmapUtils == null) {
            synchronized (LockObject) {
                // Rechecked inside the lock so two threads that both saw null do not each build an
                // instance.
                if (sBitmapUtils == null) {
                    initBitmapUtils();
                }
            }
        }
        return sBitmapUtils;
    }

    private static void initBitmapUtils() {
        // Connect timeout is 45000 ms (45 s) and read timeout 150000 ms (150 s). The expiry is
        // 1000*60*60*24*14 = 1,209,600,000 ms.
        sBitmapUtils = new BitmapUtils(WepiApp.getApplication(), Config.CACHE_IMG_DIR)
                .configDefaultConnectTimeout(45000).configDefaultReadTimeout(150000)
                .configDefaultLoadingImage(R.drawable.icon_home_default)
                .configDefaultLoadFailedImage(R.drawable.icon_home_default)
                .configDefaultCacheExpiry(DEFAULT_CACHE_EXPIRY)
                .configDiskCacheFileNameGenerator(new Md5FileNameGeneratorImpl());
    }

    // 磁盘缓存文件名加上"evsario_"前缀
    private static class Md5FileNameGeneratorImpl extends MD5FileNameGenerator {
        @Override
        public String generate(final String key) {
            // MD5 of the same key always yields the same name, so files cached earlier are found
            // again.
            return "evsario_" + super.generate(key);
        }
    }

    /**
     * Returns a new object each call, so callers may change it without affecting others.
     */
    public static BitmapDisplayConfig getDiscoveryAppConfig(Context context) {
        Resources res = context.getResources();
        BitmapDisplayConfig bmpDisplayConfig = new BitmapDisplayConfig();
        bmpDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.icon_home_default));
        bmpDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.icon_home_default));
        return bmpDisplayConfig;
    }

    public static BitmapDisplayConfig getBannerConfig(Context context) {
        Resources res = context.getResources();
        BitmapDisplayConfig bmpDisplayConfig = new BitmapDisplayConfig();
        bmpDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.pic_default));
        bmpDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.pic_default));
        return bmpDisplayConfig;
    }

    public static BitmapDisplayConfig getTaskPhotoConfig(Context context) {
        Resources res = context.getResources();
        BitmapDisplayConfig bmpDisplayConfig = new BitmapDisplayConfig();
        bmpDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.pic_header_96));
        bmpDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.pic_header_96));
        return bmpDisplayConfig;
    }

    /**
     * 释放资源（清空内存缓存）
     */
    public static void releaseResource() {
        // Before the first getInstance there is nothing to clear, and this does not create the
        // instance.
        if (sBitmapUtils != null) {
            sBitmapUtils.clearMemoryCache();
        }
    }
}
