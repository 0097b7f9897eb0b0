/*
 * Hashes strings with MessageDigest, MD5 or "SHA", and returns the digest as lower-case hex. Each
 * public method ends in encrypt, which returns null for null input or when the algorithm or
 * charset is unavailable.
 */
package will.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    public static String md5(final String val) {

        String result = null;
        // Null or empty input gives null, not the hash of an empty string; any other input is
        // hashed as UTF-8.
        if (val != null && val.length() > 0) {
            result = md5Encrypt(val, "UTF-8");
        }
        return result;
    }

    /**
     * 加密字符串
     * 
     * @param str
     *            调用方法时传入，需要加密的字符串，String
     * @return String 加密后的字符串
     */
    public static String md5Encrypt(final String str, String charset) {
        return encrypt(str, charset, "md5");
    }

    /**
     * 加密字符串
     * 
     * @param str
     *            调用方法时传入，需要加密的字符串，String
     * @return String 加密后的字符串
     */
    public static String md5Encrypt(final String str) {
        // A null charset makes encrypt use the platform default encoding.
        return md5Encrypt(str, null);
    }

    /**
     * 加密字符串
     * 
     * @param str
     *            调用方法时传入，需要加密的字符串，String
     * @return String 加密后的字符串
     */
    public static String shaEncrypt(final String str, String charset) {
        // "SHA" is the standard Java name for SHA-1, so the result is 40 hex characters.
        return encrypt(str, charset, "SHA");
    }

    /**
     * 加密字符串
     * 
     * @param str
     *            调用方法时传入，需要加密的字符串，String
     * @return String 加密后的字符串
     */
    public static String shaEncrypt(final String str) {
        return shaEncrypt(str, null);
    }

    /**
     * 加密字符串
     * 
     * @param str
     *            调用方法时传入，需要加密的字符串，String
     * @return String 加密后的字符串
     */
    private static String encrypt(final String str, String charset, String algorithm) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (charset != null) {
                md.update(str.getBytes(charset));
            } else {
                md.update(str.getBytes());
            }
            byte[] bt = md.digest();
            String s = "";
            // Each byte is masked to 0 to 255 and padded to two digits: 0x0A becomes "0a" and -1
            // becomes "ff". MD5 gives 32 characters.
            for (byte element : bt) {
                String tmp = Integer.toHexString(element & 0XFF);
                if (tmp.length() == 1) {
                    s += "0";
                }
                s += tmp;
            }
            return s;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above has been printed.
        return null;
    }

}
