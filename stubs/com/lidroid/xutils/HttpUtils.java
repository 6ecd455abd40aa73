// Stand-in for xUtils 2's HttpUtils: a synchronous request (sendSync) and a file download with callbacks on the
// UI thread (download), over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /** 同步请求（在工作线程调用）；非 2xx 响应抛出 HttpException */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
            }
            return new ResponseStream(conn);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }

    /**
     * 在后台线程把 url 下载到 target。autoResume：target 已有部分内容时用 Range 续传；
     * autoRename：按响应头 Content-Disposition 的文件名改名（同一目录）。
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final File file = doDownload(handler, url, new File(target), autoResume, autoRename, callBack);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e
                                    : new HttpException(e.toString(), e), e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils-download");
        worker.setDaemon(true);
        worker.start();
        return handler;
    }

    private File doDownload(final HttpHandler<File> handler, String url, File target, boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) throws IOException, HttpException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        long existing = autoResume && target.isFile() ? target.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        handler.setConnection(conn);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                return target; // 已下载完整
            }
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? existing : 0;
            long length = conn.getContentLength();
            final long total = length < 0 ? -1 : length + done;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                long lastReport = 0;
                while ((n = in.read(buf)) != -1) {
                    if (handler.isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most every 300 ms whatever rate the RequestCallBack
                    // asks for, unlike xUtils 2, which paces onLoading by the callback's own rate.
                    if (now - lastReport > 300) {
                        lastReport = now;
                        final long current = done;
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, current, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (autoRename) {
                String name = fileNameFromDisposition(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(target.getParentFile(), name);
                    if (target.renameTo(renamed)) {
                        return renamed;
                    }
                }
            }
            return target;
        } finally {
            conn.disconnect();
        }
    }

    private static String fileNameFromDisposition(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = new File(name.replace("\"", "").trim()).getName();
        return name.length() > 0 ? name : null;
    }

    /** 回调交给 UI 线程；已取消的下载不再回调 */
    private static void post(final HttpHandler<File> handler, final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Once the handler is cancelled every queued callback is dropped, so no cancel
                // notice reaches the caller, unlike xUtils 2, which reports a cancelled download
                // through RequestCallBack.onCancelled.
                if (!handler.isCancelled()) {
                    r.run();
                }
            }
        });
    }
}
