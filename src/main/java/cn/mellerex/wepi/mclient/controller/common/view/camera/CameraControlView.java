/*
 * Two static helpers for taking photos. startCamera creates the parent directories and launches
 * the system camera with an output file Uri, so the full-size photo is written to imagePath; the
 * result arrives in the activity's onActivityResult under the given request code. saveInfoToDb
 * then inserts that file into the MediaStore images table so it appears in gallery apps.
 */
package cn.mellerex.wepi.mclient.controller.common.view.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.File;

/**
 * 拍照：调用系统相机把照片存到指定路径，拍完后可把照片登记到系统图库
 */
public class CameraControlView {

    /**
     * 打开系统相机
     *
     * @param activity    结果返回到该界面的 onActivityResult
     * @param requestCode 请求码
     * @param imagePath   照片保存的路径及文件名
     */
    public static void startCamera(Activity activity, int requestCode, String imagePath) {
        File file = new File(imagePath);
        File dir = file.getParentFile();
        // Missing parent directories are created so the camera app has a place to write the file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the image to this Uri instead of returning a small
        // bitmap in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 把拍好的照片登记到系统图库（在 onActivityResult 中调用）
     */
    public static void saveInfoToDb(String imagePath, Context context) {
        File file = new File(imagePath);
        // Nothing is inserted when no photo file exists, for example when the capture was
        // cancelled.
        if (!file.exists()) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The MIME type is always recorded as JPEG.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MyLog.error(CameraControlView.class, "save image to gallery", e);
        }
    }
}
