/*
 * Loads network and local images into ImageViews through one lazily created Universal Image Loader
 * instance configured here. Each loadImage overload builds display options from its placeholder
 * resources, chooses whether to use the disk cache and whether to decode to a target size, then
 * hands the request to display. Network URLs use both memory and disk caches, local files only the
 * memory cache, and the overloads taking position ignore it.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

import cn.mellerex.wepi.mclient.WepiApp;

/**
 * 图片加载（内存与磁盘缓存），基于Universal Image Loader。
 * <p>
 * 使用自己的ImageLoader实例，不占用IM模块初始化的全局实例。加载与控件绑定：列表中控件被复用时，
 * 旧的加载会被新的取代，所以带position的方法不需要另外按位置处理。
 */
public class ImageCacheUtil {

    /**
     * volatile lets the double-checked locking in getLoader publish a fully initialised loader to
     * other threads.
     */
    private static volatile Loader sLoader;

    private static class Loader extends ImageLoader {
        Loader(Context context) {
            // Lower thread priority keeps loading behind UI work, only one decoded size per image
            // is kept in memory, and LIFO starts the newest requests first, which favours views
            // just scrolled into sight.
            init(new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build());
        }
    }

    private static ImageLoader getLoader() {
        if (sLoader == null) {
            synchronized (ImageCacheUtil.class) {
                if (sLoader == null) {
                    // Built on first use with the application context, so WepiApp.getApplication
                    // must already return the app.
                    sLoader = new Loader(WepiApp.getApplication().getApplicationContext());
                }
            }
        }
        return sLoader;
    }

    private static DisplayImageOptions options(int loadingRes, int failRes, boolean onDisk) {
        // A null or empty URI shows failRes, so loading a null File ends on the failure image.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(onDisk)
                .considerExifParams(true)
                .build();
    }

    private static String fileUri(File file) {
        return file == null ? null : ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
    }

    private static void display(ImageView view, String uri, int loadingRes, int failRes, int width, int height,
                                boolean onDisk) {
        // The target size is used only when both sides are positive: 200×0 passes null and leaves
        // the size to the loader.
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        getLoader().displayImage(uri, new ImageViewAware(view), options(loadingRes, failRes, onDisk), size, null, null);
    }

    /**
     * 加载网络图片，加载中、地址为空和失败时都显示defaultRes
     */
    public static void loadImage(ImageView view, int defaultRes, String url) {
        display(view, url, defaultRes, defaultRes, 0, 0, true);
    }

    public static void loadImage(ImageView view, int defaultRes, String url, int position) {
        loadImage(view, defaultRes, url);
    }

    /**
     * 加载网络图片，加载中显示loadingRes，地址为空或失败时显示failRes
     */
    public static void loadImage(ImageView view, int loadingRes, int failRes, String url) {
        display(view, url, loadingRes, failRes, 0, 0, true);
    }

    /**
     * 加载网络图片并按width×height解码
     */
    public static void loadImage(ImageView view, int loadingRes, int failRes, int width, int height, String url) {
        display(view, url, loadingRes, failRes, width, height, true);
    }

    public static void loadImage(ImageView view, int loadingRes, int failRes, int width, int height, String url,
                                 int position) {
        loadImage(view, loadingRes, failRes, width, height, url);
    }

    /**
     * 加载本地图片文件
     */
    public static void loadImage(ImageView view, int loadingRes, int failRes, File file) {
        // Local files are not written to the disk cache since they already sit on disk.
        display(view, fileUri(file), loadingRes, failRes, 0, 0, false);
    }

    public static void loadImage(ImageView view, int loadingRes, int failRes, int width, int height, File file) {
        display(view, fileUri(file), loadingRes, failRes, width, height, false);
    }

    public static void loadImage(ImageView view, int loadingRes, int failRes, int width, int height, File file,
                                 int position) {
        loadImage(view, loadingRes, failRes, width, height, file);
    }

    /**
     * 只用内存缓存加载（不写磁盘缓存）
     */
    public static void loadImageForMemory(ImageView view, int defaultRes, String url) {
        display(view, url, defaultRes, defaultRes, 0, 0, false);
    }

    /**
     * 加载本地图片：带scheme的地址（file://、assets://、drawable://、content://等）原样使用，否则当作文件路径
     */
    public static void loadImageForLocal(ImageView view, String path) {
        String uri = path;
        if (path != null && !path.contains("://")) {
            uri = ImageDownloader.Scheme.FILE.wrap(path);
        }
        // These options set no placeholder or failure image.
        getLoader().displayImage(uri, new ImageViewAware(view), new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true).build());
    }

    /**
     * 显示图片资源
     */
    public static void loadImageForLocal(ImageView view, int resId) {
        // Cancelling first stops a pending load for this view from replacing the resource when it
        // finishes.
        getLoader().cancelDisplayTask(view);
        view.setImageResource(resId);
    }
}
