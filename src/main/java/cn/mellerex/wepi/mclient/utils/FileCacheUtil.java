/*
 * Keeps a local copy of a remote file in the app's files directory, named by an MD5 of its URL
 * plus the URL's extension. save downloads into a temporary file and swaps it in only after a
 * complete, non-empty copy. existsFile treats an empty cache file as missing, and getLocalFile
 * parses the cache as UTF-8 properties.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.utils.security.MD5;

/**
 * 远程文件（如错误码表）的本地缓存。
 * 缓存在应用的files目录下，文件名为 md5(url) + url的扩展名（与WepiApp.delErrorFile一致）。
 */
public class FileCacheUtil {

    private static final String TAG = "FileCacheUtil";

    private static File getCacheFile(Context context, String url) {
        int dot = url.lastIndexOf('.');
        // The dot must come after the last slash: a URL ending in "/err/codes.properties" gives
        // ".properties", while "a.b/codes" gives no suffix because its dot sits before the slash;
        // a query after the extension stays in the suffix.
        String suffix = dot >= 0 && dot > url.lastIndexOf('/') ? url.substring(dot) : "";
        return new File(context.getFilesDir(), MD5.digestByMd5(url) + suffix);
    }

    /**
     * 本地是否已有缓存
     */
    public static boolean existsFile(Context context, String url) {
        File file = getCacheFile(context, url);
        return file.exists() && file.length() > 0;
    }

    /**
     * 下载url并保存为本地缓存，成功返回true
     */
    public static boolean save(Context context, String url) {
        File file = getCacheFile(context, url);
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        boolean success = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(Config.MAX_CONN_TIMEOUT);
            conn.setReadTimeout(Config.MAX_READ_TIMEOUT);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new FileOutputStream(tmp);
                long size = IOUtils.copy(is, os);
                os.flush();
                // The output is closed before the rename and set to null so finally does not close
                // it a second time.
                IOUtils.closeQuietly(os);
                os = null;
                // Each step runs only if the previous one passed: zero bytes leaves the old cache
                // in place; otherwise the old file is removed before the temporary file is renamed
                // onto its name.
                success = size > 0 && (!file.exists() || file.delete()) && tmp.renameTo(file);
            }
        } catch (IOException e) {
            Log.w(TAG, "下载缓存文件失败：" + url, e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temporary file no longer exists, so this only cleans
            // up partial or unused downloads.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
        return success;
    }

    /**
     * 以Properties（UTF-8）读取本地缓存，没有缓存或读取失败时返回null
     */
    public static Properties getLocalFile(Context context, String url) {
        File file = getCacheFile(context, url);
        if (!file.exists()) {
            return null;
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Properties p = new Properties();
            p.load(reader);
            return p;
        } catch (IOException e) {
            Log.w(TAG, "读取缓存文件失败：" + file, e);
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
}
