/*
 * Encrypts UTF-8 text with the given key through DESede.encryptAndBase64; a null value throws
 * NullPointerException at getBytes.
 */
package cn.mellerex.wepi.mclient.utils.security;

import cn.mellerex.wepi.mclient.utils.DESede;

import java.nio.charset.Charset;

/**
 * 3DES加密文本（SI密码框）
 */
public class DES3 {

    /**
     * 用 key 对 UTF-8 文本做3DES加密（同 DESede），返回Base64文本；失败时为null
     */
    public static String encode(String key, String value) {
        return DESede.encryptAndBase64(key, value.getBytes(Charset.forName("UTF-8")));
    }
}
