/*
 * Static bitmap and file helpers. They cover choosing a contact's avatar background from a phone
 * number's last digit, looking up a media-store path, checking a PNG header, decoding, saving,
 * thumbnailing, rounding corners and moving files. The decoders first read only the bounds and
 * pick a power-of-two inSampleSize before the real decode; resizeImage then scales to the exact
 * limit. An intermediate bitmap is recycled only when a different one replaced it.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.mellerex.wepi.R;

/**
 * 图片工具类
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** 压缩后图片的最长边，单位像素 */
    private static final int MAX_IMAGE_SIDE = 1280;

    /** 保存JPEG时的质量 */
    private static final int JPEG_QUALITY = 80;

    /**
     * 联系人头像背景，下标为手机号末位数字（0-9）：1、2，3、4，5、6，7、8各用一种，9和0各用一种
     */
    private static final int[] HEADER_BG_RES = {
            R.drawable.bg_contact_header_6,
            R.drawable.bg_contact_header_2, R.drawable.bg_contact_header_2,
            R.drawable.bg_contact_header_3, R.drawable.bg_contact_header_3,
            R.drawable.bg_contact_header_4, R.drawable.bg_contact_header_4,
            R.drawable.bg_contact_header_5, R.drawable.bg_contact_header_5,
            R.drawable.bg_contact_header_1,
    };

    /** 与HEADER_BG_RES对应的颜色 */
    private static final int[] HEADER_BG_COLOR = {
            Color.rgb(240, 102, 91),
            Color.rgb(205, 151, 227), Color.rgb(205, 151, 227),
            Color.rgb(240, 168, 91), Color.rgb(240, 168, 91),
            Color.rgb(133, 208, 113), Color.rgb(133, 208, 113),
            Color.rgb(109, 184, 236), Color.rgb(109, 184, 236),
            Color.rgb(113, 208, 182),
    };

    /** 不是0-9时（如没有手机号）使用的下标 */
    private static final int HEADER_DEFAULT_INDEX = 3;

    /**
     * 按手机号末位数字（0-9）取头像背景，其他值使用默认背景
     */
    public static int calcHeaderBgResId(int lastDigit) {
        // Negative values and values of 10 or more fall back to index 3 instead of throwing.
        return HEADER_BG_RES[lastDigit >= 0 && lastDigit <= 9 ? lastDigit : HEADER_DEFAULT_INDEX];
    }

    /**
     * 按手机号最后一位取头像背景，如 "13800000005" 按5取
     */
    public static int calcHeaderBgResId(String phone) {
        if (phone == null || phone.length() == 0) {
            return calcHeaderBgResId(-1);
        }
        // Subtracts '0' from the last character. '7' gives 7. '+' gives -5 and 'X' gives 40, so
        // both take the default.
        return calcHeaderBgResId(phone.charAt(phone.length() - 1) - '0');
    }

    /**
     * 按手机号末位数字（数值0-9，不是字符'0'-'9'）取头像背景颜色
     */
    public static int calcHeaderBgColor(char lastDigit) {
        // char is unsigned, so only the upper bound is tested. Passing the character '5' (value
        // 53) instead of 5 silently gives the default colour.
        return HEADER_BG_COLOR[lastDigit <= 9 ? lastDigit : HEADER_DEFAULT_INDEX];
    }

    /**
     * 相册选中图片的文件路径（媒体库DATA列的第一行），查不到时为null
     */
    public static String pickedImagePath(ContentResolver resolver, Uri image) {
        String[] filePathColumns = { MediaStore.Images.Media.DATA };
        // A null cursor, an empty result or a missing DATA column all leave the result null. A
        // cursor that was returned is always closed.
        Cursor c = resolver.query(image, filePathColumns, null, null, null);
        String picturePath = null;
        if (c != null) {
            try {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (c.moveToFirst() && columnIndex >= 0) {
                    picturePath = c.getString(columnIndex);
                }
            } finally {
                c.close();
            }
        }
        return picturePath;
    }

    /**
     * 文件头是否为PNG
     */
    public static boolean isPngFile(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] head = new byte[4];
            // Compares the first four bytes with the start of the PNG signature. A missing or
            // unreadable file, or a read of fewer than four bytes, gives false.
            return is.read(head) == 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 读取图片并缩小到最长边不超过1280像素；isPng为true时保留透明通道
     */
    public static Bitmap resizeImage(String path, boolean isPng) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated. If the file cannot be decoded, the sizes are
        // not positive, so the loop below never runs and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving would still leave at least 1280 pixels.
        // For a 5000-pixel side, 5000/2=2500 passes and 5000/4=1250 fails, so inSampleSize ends at
        // 2.
        while (side / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // ARGB_8888 keeps PNG transparency; other images decode as RGB_565, which uses half the
        // memory and has no alpha.
        options.inPreferredConfig = isPng ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Power-of-two sampling only gets close to the limit, so this exact pass finishes the job.
        // In the example, about 2500x1500 scales by 1280/2500=0.512 to 1280x768. Math.max(1, …)
        // keeps very thin images from rounding to zero pixels.
        if (side > MAX_IMAGE_SIDE) {
            float scale = (float) MAX_IMAGE_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object; recycling it then would break the
            // bitmap being returned.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 以JPEG保存到dir/fileName
     */
    public static boolean saveBitmap2Sd(Bitmap bitmap, String dir, String fileName) {
        return saveBitmap2Sd(bitmap, dir, fileName, false);
    }

    /**
     * 保存到dir/fileName，isPng为true时存为PNG，否则存为JPEG
     */
    public static boolean saveBitmap2Sd(Bitmap bitmap, String dir, String fileName, boolean isPng) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(new File(folder, fileName));
            boolean ok = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    isPng ? 100 : JPEG_QUALITY, os);
            os.flush();
            // Returns the encoder's own result, so a failed compress is reported even when no
            // exception was thrown.
            return ok;
        } catch (IOException e) {
            Log.w(TAG, "保存图片失败：" + dir + fileName, e);
            return false;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 生成width×height的缩略图（居中裁剪），失败返回null
     */
    public static Bitmap createBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size only cuts memory use. The exact width×height comes from
        // extractThumbnail, which scales and centre-crops.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }

    /**
     * 按目标尺寸采样解码图片数据；目标宽高不大于0时按原尺寸解码
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // data must not be null, because data.length is read before decoding.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the request. For
     * 4000x3000 to 400x300, the halves are 2000 and 1500. The loop passes at 1, 2 and 4, stops at
     * 8 where 250<400, and returns 8, giving a 500x375 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 圆角图片，pixels为圆角半径
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clearing to transparent keeps the corners outside the rounded mask see-through in the
        // ARGB_8888 output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the source pixels only where the black rounded rectangle was drawn, which
        // cuts off the corners. The input bitmap is not recycled, so the caller still owns it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 重命名（移动）文件，成功返回true
     */
    public static boolean renamefile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        // A path renamed to itself returns false. Parent directories are created first, because
        // renameTo does not create them.
        if (!oldFile.exists() || oldPath.equals(newPath)) {
            return false;
        }
        File newFile = new File(newPath);
        File parent = newFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return oldFile.renameTo(newFile);
    }
}
