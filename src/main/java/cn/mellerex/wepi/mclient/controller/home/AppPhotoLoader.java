/*
 * Shows app icons in ImageViews. An empty address shows the given resource at once, and a cached
 * bitmap is shown directly. Any other address shows the default icon while a single background
 * thread reads or downloads the image and decodes it, then posts the result to the main thread.
 * mPendingRequests keeps the last address each view asked for, so a reused view only takes its
 * latest result, and mGeneration lets clear() discard loads issued before it. The map and the
 * counter have no locking, so loadPhoto and clear belong on the main thread.
 */
package cn.mellerex.wepi.mclient.controller.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用图标加载：
 * 地址为空时直接显示给定的图片资源；否则先显示默认图标，在后台线程下载解码后显示，
 * 失败时显示给定的图片资源。解码结果缓存在内存中；控件被复用时，只显示它最后一次请求的图标。
 */
public class AppPhotoLoader {

    private static final String TAG = "AppPhotoLoader";

    private static final int TIMEOUT_MS = 15 * 1000;

    /** 加载中显示的图标 */
    private final int mDefaultResourceId;

    /** 图标内存缓存，按字节计 */
    private final LruCache<String, Bitmap> mBitmapCache;

    /** 控件 → 最后一次请求的地址（只在主线程访问） */
    private final Map<ImageView, String> mPendingRequests = new WeakHashMap<ImageView, String>();

    /** 后台加载线程，空闲时退出 */
    private final ThreadPoolExecutor mLoaderExecutor;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** clear() 后递增，之前发出的加载结果不再显示 */
    private int mGeneration;

    public AppPhotoLoader(Context context, int defaultResourceId) {
        this.mDefaultResourceId = defaultResourceId;
        // The cache budget is the smaller of one sixteenth of the heap limit and 8 MB: a 64 MB
        // heap gives 4 MB, while a 256 MB heap is capped at 8 MB.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 16, 8 * 1024 * 1024);
        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so the limit above is a byte count; a 96×96
                // ARGB_8888 icon costs 384 × 96 = 36864.
                return value.getRowBytes() * value.getHeight();
            }
        };
        // One worker and an unbounded queue: loads run one at a time in request order, and the
        // thread ends after 30 idle seconds because core timeout is allowed below.
        mLoaderExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mLoaderExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * 显示图标
     *
     * @param view  图标控件
     * @param url   图标地址，为空时显示 resId
     * @param resId 地址为空或加载失败时显示的图片资源
     */
    public void loadPhoto(final ImageView view, final String url, final int resId) {
        if (StringUtils.isEmpty(url)) {
            // Forget any load still pending for this view, so its late result cannot replace what
            // is shown now.
            mPendingRequests.remove(view);
            view.setImageResource(resId);
            return;
        }
        Bitmap cached = mBitmapCache.get(url);
        if (cached != null) {
            mPendingRequests.remove(view);
            view.setImageBitmap(cached);
            return;
        }

        view.setImageResource(mDefaultResourceId);
        mPendingRequests.put(view, url);
        // Captured so the callback can tell whether clear() ran in between.
        final int generation = mGeneration;
        mLoaderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; null means the read, download or decode failed.
                final Bitmap bitmap = decode(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (bitmap != null) {
                            // Cached even if the view has since moved on, so a later request for
                            // the same address is a hit; failures are not cached and are tried
                            // again next time.
                            mBitmapCache.put(url, bitmap);
                        }
                        // 控件已被复用去显示别的图标时不覆盖
                        if (url.equals(mPendingRequests.get(view))) {
                            mPendingRequests.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            } else {
                                view.setImageResource(resId);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 放弃未完成的加载并清空缓存（界面销毁时调用）
     */
    public void clear() {
        mGeneration++;
        mPendingRequests.clear();
        // Loads not yet started are dropped; a load already running finishes, but the generation
        // check ignores its result.
        mLoaderExecutor.getQueue().clear();
        mBitmapCache.evictAll();
    }

    /**
     * 下载（http/https）或读取本地文件并解码，失败返回 null
     */
    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null without a log entry.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "load icon failed: " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
