/*
 * Computes MD5 and SHA-1 digests of byte arrays or UTF-8 strings and returns them as hex text
 * through HexUtils. Each digester is created once in the static block and shared by all callers,
 * and the synchronized static methods serialize every use of that state.
 */
package cn.mellerex.wepi.mclient.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * <p>
 * MD5加密算法
 * </p>
 */
public class MD5 {

    /**
     * 信息摘要名称：MD5。
     */
    private static final String _MD5 = "MD5";

    /**
     * 信息摘要名称：SHA-1。
     */
    private static final String _SHA = "SHA-1";

    /**
     * One shared SHA-1 instance serves every caller; MessageDigest keeps internal state, so
     * calls are serialized on the class lock.
     */
    private static MessageDigest shaDigester = null;

    private static MessageDigest md5Digester = null;

    static {
        // Both lookups share one try, so if SHA-1 is not found, MD5 is never looked up and both
        // fields stay null.
        try {
            shaDigester = MessageDigest.getInstance(_SHA);
            md5Digester = MessageDigest.getInstance(_MD5);
        } catch (NoSuchAlgorithmException ex) {
            System.err.println("未找到SHA-1算法，请检查JDK配置:" + ex);
        }
    }

    public static synchronized String digestBySha(byte[] buf) 
    {
        // digest() also resets the digester, so each call starts from an empty state.
        byte[] tem = shaDigester.digest(buf);
        return HexUtils.toHexString(tem);
    }

    public static synchronized String digestByMd5(byte[] buf) {
        byte[] tem = md5Digester.digest(buf);
        return HexUtils.toHexString(tem);
    }

    public static synchronized String digestByMd5(String data) 
    {
        byte[] tem = null;
        try {
            // If the encoding is rejected, the error is only printed and tem stays null when it
            // reaches HexUtils.
            tem = md5Digester.digest(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return HexUtils.toHexString(tem);
    }

}
