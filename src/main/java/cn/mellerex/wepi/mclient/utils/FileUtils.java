/*
 * Assorted file helpers: making a file with its parent directories, decoding a local bitmap,
 * reading sizes and MIME types, pulling a file name out of a URL, turning an upload token into a
 * download URL, and handing a video or image to the system player or gallery. The methods share no
 * state and each can be called on its own.
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import cn.mellerex.wepi.mclient.constant.Config;

/**
 * 文件工具类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** getFileSize的单位：字节 */
    private static final int SIZE_B = 0;
    /** getFileSize的单位：KB */
    private static final int SIZE_KB = 1;
    /** getFileSize的单位：MB */
    private static final int SIZE_MB = 2;

    /**
     * SD卡是否可用
     */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建文件（含上级目录），已存在时不做改动
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                // The boolean from createNewFile is not checked, so the returned File may not
                // exist if creation did not happen; an IOException is only logged.
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.w(TAG, "创建文件失败：" + path, e);
        }
        return file;
    }

    /**
     * 读取本地图片，失败返回null
     */
    public static Bitmap getDiskBitmap(String path) {
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        try {
            // decodeFile returns null for data it cannot decode, and a very large image can raise
            // OutOfMemoryError, which is caught below.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "图片过大：" + path, e);
            return null;
        }
    }

    /**
     * 文件大小（KB）
     */
    public static long getFileSize(File file) {
        return getFileSize(file, SIZE_KB);
    }

    /**
     * 文件大小，unit：0字节，1KB，2MB；文件不存在时为0
     */
    public static long getFileSize(File file, int unit) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long size = file.length();
        switch (unit) {
            case SIZE_KB:
                // Integer division truncates: 1536 bytes gives 1 KB, and anything under 1024 bytes
                // gives 0.
                return size / 1024;
            case SIZE_MB:
                return size / (1024 * 1024);
            case SIZE_B:
            default:
                return size;
        }
    }

    /**
     * 按扩展名取MIME类型，未知时为任意类型
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            // Lowercased so "PNG" and "png" look up the same entry.
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * 下载地址中的文件名（最后一段路径，不含参数），如 "http://host/a/b.mp4?x=1" 得到 "b.mp4"
     */
    public static String getDownfileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url.trim();
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int hash = path.indexOf('#');
        // Whichever of '?' or '#' comes first ends the path: "a/b.jpg#x?y" is cut at '#', giving
        // "b.jpg".
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        path = path.substring(0, end);
        // lastIndexOf returns -1 when there is no slash, so the whole trimmed text is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 由上传文件服务器返回的token得到图片下载地址；已是完整地址（http/https）时原样返回
     */
    public static String getWepiImageDownloadUrl(String token) {
        if (StringUtils.isEmpty(token)) {
            return "";
        }
        String value = token.trim();
        if (value.toLowerCase(Locale.US).startsWith("http://") || value.toLowerCase(Locale.US).startsWith("https://")) {
            return value;
        }
        // A trailing slash is added only when FILE_SERVER lacks one, so the joined URL never has a
        // doubled or missing slash.
        String server = Config.FILE_SERVER.endsWith("/") ? Config.FILE_SERVER : Config.FILE_SERVER + "/";
        return server + "file/download?token=" + value;
    }

    /**
     * 用系统播放器播放本地视频
     */
    public static void playVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task of its own, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 把图片加入系统相册，成功返回true
     */
    @SuppressWarnings("deprecation")
    public static boolean addFileToAlbum(Context context, File file, String name) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            // insertImage copies the image into the MediaStore with name as both title and
            // description; it returns null when the insert fails, which maps to false.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), name, name);
            return uri != null;
        } catch (Exception e) {
            Log.w(TAG, "保存到相册失败：" + file, e);
            return false;
        }
    }
}
