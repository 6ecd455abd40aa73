/*
 * Downloads a zip over HTTP and unpacks it into Config.DB_LOCATION, but only when the database
 * file Config.LOCATION_DB there is missing or empty. Entries are streamed from the connection
 * through ZipInputStream, and writeEntry writes each one. Success is judged afterwards only by
 * that file being present and non-empty. A bad status, an IOException, or an archive without that
 * entry therefore all end as false. The call does blocking network and file I/O.
 */
package cn.mellerex.wepi.mclient.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.mellerex.wepi.mclient.constant.Config;

/**
 * 号码归属地码表的下载
 */
public class FileHandleUtil {

    private static final String TAG = "FileHandleUtil";

    /**
     * 码表数据库（Config.DB_LOCATION/Config.LOCATION_DB）不存在时，下载url指向的zip包并解压到Config.DB_LOCATION
     *
     * @return 码表已存在或下载解压成功返回true
     */
    public static boolean fileloading(String url) {
        File dir = new File(Config.DB_LOCATION);
        File db = new File(dir, Config.LOCATION_DB);
        // An empty file counts as absent, so it is downloaded and written over.
        if (db.exists() && db.length() > 0) {
            return true;
        }
        // The directory must exist before the canonical root below is taken and before any entry
        // is written into it.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "无法创建目录：" + dir);
            return false;
        }
        HttpURLConnection conn = null;
        ZipInputStream zis = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(Config.MAX_CONN_TIMEOUT);
            conn.setReadTimeout(Config.MAX_READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            zis = new ZipInputStream(conn.getInputStream());
            // The trailing separator makes the prefix test exact. With the root "/a/db/", a
            // sibling path "/a/db2/x" fails startsWith, whereas "/a/db" without the separator
            // would let it pass.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // 不解压到目录之外
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // ZipInputStream ends the stream at the current entry's end, so writeEntry
                    // copies only this entry; closeEntry then moves on to the next one.
                    writeEntry(zis, target);
                }
                zis.closeEntry();
            }
        } catch (IOException e) {
            // Errors are only logged. The check after the finally block decides the result, so a
            // database file written before the error still counts as success.
            Log.w(TAG, "码表下载失败：" + url, e);
        } finally {
            IOUtils.closeQuietly(zis);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return db.exists() && db.length() > 0;
    }

    private static void writeEntry(InputStream is, File target) throws IOException {
        OutputStream os = null;
        boolean ok = false;
        try {
            os = new FileOutputStream(target);
            IOUtils.copy(is, os);
            os.flush();
            ok = true;
        } finally {
            IOUtils.closeQuietly(os);
            // A partly written file is deleted so that it cannot pass the non-empty check in
            // fileloading.
            if (!ok) {
                target.delete();
            }
        }
    }
}
