/*
 * Keeps video thumbnails as PNG files in one folder on external storage. subFileName maps a video
 * path to its PNG path and creates the folder if needed. createVideoFile writes the PNG only when
 * it is missing, and deleVoideFolder removes the folder and everything under it.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MultimediaContentsTool
{
    private static String folderPath = Environment.getExternalStorageDirectory().getPath() + "/wepi_multimedia_temp/";

    public static String subFileName(String filePath) {
        // Keeps the last path segment up to its first dot, e.g. "/sdcard/DCIM/clip.mp4" becomes
        // "clip" and the result is folderPath + "clip.png".
        String path = (filePath.split("/")[(filePath.split("/")).length - 1].split("\\."))[0];
        File dst = new File(folderPath);
        if (!dst.exists()) {
            dst.mkdirs();
        }
        return folderPath + path + ".png";
    }

    public static Bitmap getVideoBit(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * Returns true at once when the PNG already exists, without regenerating it.
     */
    public static boolean createVideoFile(String thePath,String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            Bitmap bit = MultimediaContentsTool.getVideoBit(thePath);
            try {
                OutputStream stream = new FileOutputStream(fileName);
                try {
                    // Returns the result of compress, and the stream is closed in either case; any
                    // exception, including a null bitmap, ends in false.
                    return bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
            return true;
    }

    /**
     * Depth-first: children are deleted before their directory, since a directory can only be
     * deleted once it is empty.
     */
    public static void deleFolder(File file)
    {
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
        deleFolder(new File(folderPath));
    }
}
