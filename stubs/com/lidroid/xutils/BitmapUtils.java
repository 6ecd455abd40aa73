// Stand-in for xUtils 2's BitmapUtils: loads images (http(s) url or local file) on worker threads with a
// memory cache and a disk cache, and shows them (or the loading / load-failed drawable) in a view on the UI thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils-load");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    /**
     * The disk cache directory here is never trimmed by size, unlike xUtils 2, whose disk cache is
     * an LRU cache capped at a size set through configDiskCacheSize.
     */
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /** 每个控件当前要显示的地址：控件被复用（列表）时丢弃旧的结果 */
    private final Map<View, String> pendingUris = new WeakHashMap<View, String>();

    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private int loadingImageRes;
    private int loadFailedImageRes;
    private long cacheExpiry = 1000L * 60 * 60 * 24 * 30;
    private MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();

    private final Object pauseLock = new Object();

    private boolean paused;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = diskCachePath != null ? new File(diskCachePath) : null;
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            dir = new File(this.context.getCacheDir(), "xBitmapCache");
            dir.mkdirs();
        }
        this.diskCacheDir = dir;
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L * 1024 * 1024);
        this.memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultCacheExpiry(long millis) {
        this.cacheExpiry = millis;
        return this;
    }

    public BitmapUtils configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
        if (generator != null) {
            this.fileNameGenerator = generator;
        }
        return this;
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        load(container, uri, config, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        load(container, uri, null, callBack);
    }

    /** Holds back loads that have not started yet (e.g. while a list scrolls fast). */
    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    private <T extends View> void load(final T container, final String uri, final BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        Drawable loading = drawable(config != null ? config.getLoadingDrawable() : null, loadingImageRes);
        final Drawable failed = drawable(config != null ? config.getLoadFailedDrawable() : null, loadFailedImageRes);
        if (uri == null || uri.trim().length() == 0) {
            pendingUris.remove(container);
            failed(container, uri, failed, callBack);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null && !cached.isRecycled()) {
            pendingUris.remove(container);
            completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        pendingUris.put(container, uri);
        if (loading != null) {
            setDrawable(container, loading);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                final BitmapLoadFrom[] from = new BitmapLoadFrom[1];
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(uri, from);
                } catch (Throwable e) {
                    Log.w(TAG, "load " + uri + " failed: " + e);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(pendingUris.get(container))) {
                            return; // 控件已改为显示别的图片
                        }
                        pendingUris.remove(container);
                        if (result != null) {
                            memoryCache.put(uri, result);
                            completed(container, uri, result, config, from[0], callBack);
                        } else {
                            failed(container, uri, failed, callBack);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        // With a callback, only onLoadCompleted or onLoadFailed is ever called here, whereas
        // xUtils 2 also calls onPreLoad, onLoadStarted and onLoading on its BitmapLoadCallBack.
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, Drawable failed, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, failed);
        } else if (failed != null) {
            setDrawable(container, failed);
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private Drawable drawable(Drawable given, int resId) {
        if (given != null) {
            return given;
        }
        if (resId != 0) {
            try {
                return context.getResources().getDrawable(resId);
            } catch (RuntimeException e) {
                Log.w(TAG, "drawable " + resId + " not found");
            }
        }
        return null;
    }

    /** 工作线程：本地文件直接解码；网络图片先看磁盘缓存（未过期），否则下载到磁盘缓存再解码 */
    private Bitmap loadBitmap(String uri, BitmapLoadFrom[] from) throws IOException {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            from[0] = BitmapLoadFrom.URI;
            return decode(new File(path));
        }
        File cacheFile = new File(diskCacheDir, fileNameGenerator.generate(uri));
        if (cacheFile.isFile() && System.currentTimeMillis() - cacheFile.lastModified() < cacheExpiry) {
            Bitmap bitmap = decode(cacheFile);
            if (bitmap != null) {
                from[0] = BitmapLoadFrom.DISK_CACHE;
                return bitmap;
            }
        }
        File tmp = new File(diskCacheDir, cacheFile.getName() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "load " + uri + ": HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        cacheFile.delete();
        if (!tmp.renameTo(cacheFile)) {
            cacheFile = tmp;
        }
        from[0] = BitmapLoadFrom.URI;
        return decode(cacheFile);
    }

    /** 按屏幕大小缩小采样，避免大图占满内存 */
    private Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int max = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 1);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= max || opts.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }
}
