/*
 * Triple DES helpers. encryptMode and decryptMode share doFinal, which builds a 24-byte key from
 * the key string, runs the cipher once over the whole input, and logs and returns null on any
 * failure. encryptAndBase64 turns the ciphertext into Base64 text.
 */
package cn.mellerex.wepi.mclient.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密
 * <p>
 * The key is the UTF-8 bytes of the key string, cut or zero-filled to 24 bytes.
 */
public class DESede {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    /**
     * 加密并转为Base64文本
     *
     * @return Base64文本；加密失败时为null
     */
    public static String encryptAndBase64(String key, byte[] src) {
        byte[] encrypted = encryptMode(key, src);
        // A failed encryption stays null instead of being encoded.
        return encrypted == null ? null : Base64.encodeString(encrypted);
    }

    /**
     * 解密
     *
     * @return 明文；解密失败时为null
     */
    public static byte[] decryptMode(String key, byte[] src) {
        return doFinal(Cipher.DECRYPT_MODE, key, src);
    }

    static byte[] encryptMode(String key, byte[] src) {
        return doFinal(Cipher.ENCRYPT_MODE, key, src);
    }

    private static byte[] doFinal(int mode, String key, byte[] src) {
        try {
            // A new Cipher is created on each call, and no cipher state is kept between calls.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(keyBytes(key), ALGORITHM));
            return cipher.doFinal(src);
        } catch (Exception e) {
            // A wrong key or corrupt ciphertext surfaces here on decrypt as a padding or
            // block-size exception and returns null.
            MyLog.error(DESede.class, "DESede " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " error", e);
            return null;
        }
    }

    private static byte[] keyBytes(String key) {
        // A null key throws here, inside doFinal's try block, so it also ends as a null result.
        byte[] raw = key.getBytes(Charset.forName("UTF-8"));
        byte[] k = new byte[24];
        // A 30-byte key string keeps its first 24 bytes; a 10-byte key string is followed by 14
        // zero bytes.
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, k.length));
        return k;
    }
}
