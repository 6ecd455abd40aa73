/*
 * Static helpers for a temporary thumbnail folder on external storage. subFileName maps a video
 * path to a PNG path inside that folder, and createVideoFile renders the video's micro thumbnail
 * to that PNG only if it does not exist yet. The delete methods remove the folder recursively.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MultimediaContentsTool {

    private static String folderPath = Environment
            .getExternalStorageDirectory().getPath() + "/wepi_multimedia_temp/";

    /**
     * Takes the last path segment up to its first dot, e.g. /sdcard/DCIM/clip.v1.mp4 gives clip,
     * and returns the folder path plus clip.png; it also creates the folder if it is missing, so
     * the later write has a target.
     */
    public static String subFileName(String filePath) {
        String baseName = filePath.split("/")[filePath.split("/").length - 1]
                .split("\\.")[0];
        File dst = new File(folderPath);
        if (!dst.exists()) {
            dst.mkdirs();
        }
        // temp路径
        return folderPath + baseName + ".png";
    }

    public static Bitmap getVideoBit(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    public static boolean createVideoFile(String thePath, String fileName) {
        boolean ifCreateSuccess = false;
        File file = new File(fileName);
        // An existing file counts as success without being rebuilt, so each thumbnail name is
        // rendered only once.
        if (file.exists()) {
            ifCreateSuccess = true;
            return ifCreateSuccess;
        }
        Bitmap bit = getVideoBit(thePath);
        if (bit != null) {
            try {
                OutputStream out = new FileOutputStream(fileName);
                boolean compressed;
                try {
                    // PNG is lossless, so the quality of 100 has no effect; the method returns the
                    // compress outcome, and a null thumbnail or a write error leaves false.
                    compressed = bit.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                ifCreateSuccess = compressed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ifCreateSuccess;
    }

    /**
     * Works depth-first, deleting children before their directory because File.delete fails on a
     * non-empty directory; a path that does not exist is ignored.
     */
    public static void deleFolder(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleFolder(childFiles[i]);
            }
            file.delete();
        }
    }

    public static void deleVoideFolder() {
        File file = new File(folderPath);
        deleFolder(file);
    }
}
