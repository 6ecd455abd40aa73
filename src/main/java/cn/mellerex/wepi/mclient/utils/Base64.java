/*
 * Thin wrappers around android.util.Base64. Encoding always produces a single line. Decoding uses
 * the default flags, so line breaks in the input are accepted. decodeString reads the decoded
 * bytes as UTF-8 text.
 */
package cn.mellerex.wepi.mclient.utils;

import java.nio.charset.Charset;

/**
 * Base64编解码（报文内容、消息文本），字符串按 UTF-8 处理
 */
public class Base64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 编码为一行Base64文本（不换行）
     */
    public static String encodeString(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * 同 encodeString
     */
    public static String encodeBytes(byte[] data) {
        return encodeString(data);
    }

    /**
     * 解码Base64文本，忽略其中的换行等空白
     *
     * @throws IllegalArgumentException 文本不是Base64
     */
    public static byte[] decode(String base64) {
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }

    /**
     * 解码Base64文本并按 UTF-8 转为字符串
     *
     * @throws IllegalArgumentException 文本不是Base64
     */
    public static String decodeString(String base64) {
        // Byte sequences that are not valid UTF-8 become replacement characters rather than
        // raising an exception.
        return new String(decode(base64), UTF8);
    }
}
