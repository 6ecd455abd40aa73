/*
 * Streams an HTTP resource into a file in 8 KB chunks, posting a progress message to the handler
 * after every chunk, and stops early when another thread clears the shared isDownload flag. The
 * caller must set isDownload to true before calling, otherwise the loop reads nothing and the call
 * returns false. Whatever the outcome, the streams and connection are closed, and after a failure
 * any file left at the path is deleted.
 */
package cn.mellerex.wepi.mclient.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.mellerex.wepi.mclient.constant.Config;

/**
 * 文件下载
 */
public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    /** 下载进度消息，arg1为文件总大小，arg2为已下载大小 */
    private static final int MSG_PROGRESS = 1;

    /** 下载开关，置为false时正在进行的下载中止 */
    public static volatile boolean isDownload = false;

    /**
     * 下载url到filePath，过程中向handler发送进度消息（what=1）
     *
     * @return 完整下载成功返回true；失败或被中止返回false，并删除不完整的文件
     */
    public static boolean download(String url, String filePath, Handler handler) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        File file = new File(filePath);
        boolean success = false;
        try {
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(Config.MAX_CONN_TIMEOUT);
            conn.setReadTimeout(Config.MAX_READ_TIMEOUT);
            // The early return still passes through finally, so a file already at filePath from an
            // earlier run is deleted too.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = conn.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int downloaded = 0;
            int len;
            while (isDownload && (len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                downloaded += len;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_PROGRESS, total, downloaded);
                    handler.sendMessage(msg);
                }
            }
            os.flush();
            // With total 1000 the result is true only if all 1000 bytes arrived; when the server
            // sends no length, getContentLength is -1 and any byte count passes unless the flag
            // was cleared.
            success = isDownload && (total < 0 || downloaded == total);
        } catch (IOException e) {
            Log.w(TAG, "下载失败：" + url, e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
            if (!success && file.exists()) {
                file.delete();
            }
        }
        return success;
    }
}
