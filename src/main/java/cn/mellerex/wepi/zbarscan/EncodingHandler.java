/*
 * Builds a square QR code bitmap. The input text is UTF-8 encoded, then Base64 encoded, and the
 * result is written into the code; each module of the zxing bit matrix is copied to an opaque
 * black or white ARGB pixel.
 */
package cn.mellerex.wepi.zbarscan;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public final class EncodingHandler {

    /**
     * Full-alpha ARGB values, so the bitmap has no transparent pixels.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * 根据字符串生成正方形二维码图片。码中是内容的 Base64（UTF-8），扫描后的名片页
     * （ZxingUserDetailActivity、ZxingCompanyDetailActivity）先按 Base64 解码。
     *
     * @param str            二维码内容
     * @param widthAndHeight 图片边长（像素）
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A quiet zone of one module around the code instead of the writer's default.
        hints.put(EncodeHintType.MARGIN, 1);
        // 名片页按 Base64 读取扫描内容（ZxingCompanyDetailActivity、ZxingUserDetailActivity），故以 Base64 写入
        String text = cn.mellerex.wepi.mclient.utils.Base64.encodeString(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The size is read back from the matrix rather than taken from widthAndHeight, so the
        // pixel array always matches the matrix the writer returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row; the pixel at (x, y) is at y * width + x.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride of width matches the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
