/*
 * Renders byte arrays as lowercase hex, two characters per byte, using a lookup table indexed by
 * nibble.
 */
package cn.mellerex.wepi.mclient.utils.security;

/**
 * 十六进制转换
 */
public class HexUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转成小写十六进制字符串，如 {0x0f, (byte) 0xa0} 得到 "0fa0"；null得到null
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0F mask is needed for negative bytes: (byte) 0xa0 is -96, and >> 4
            // sign-extends it to -6; masking gives 10, which indexes 'a'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
