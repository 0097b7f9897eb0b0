/*
 * DES-encrypts a string in ECB mode with PKCS5 padding and returns the ciphertext as Base64 text.
 * main runs a round trip: it encrypts a sample string with DES_KEY_DEFAULT, then decrypts it with
 * the same key and cipher settings.
 */
package com.talletia.feedback.sdk;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 提供基于DES对称密钥的加解操作
 * <br>Class name: DESCodec
 */
public class DESCodec {

    /**
     * DES算法密钥
     */
    private static final String DES_KEY_DEFAULT = "DES_KEY_PLACEHOLDER";
    /**
     * The key is built from the password bytes. DESKeySpec reads only the first 8 bytes and throws
     * InvalidKeyException when fewer are given, so passwords that share those 8 bytes give the
     * same key.
     */
    public static String encrypt(String source, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Key key = createDesKey(password.getBytes());
        Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        desCipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding always adds 1 to 8 bytes, so 12 input bytes give 16 and 16 give 24.
        // getBytes uses the platform default charset, which the decrypting side must match.
        byte[] result = desCipher.doFinal(source.getBytes());
        // Base64Codec.encode ignores the flags argument and always uses NO_WRAP | URL_SAFE.
        return new String(Base64Codec.encode(result, Base64.NO_WRAP | Base64.URL_SAFE));
    }

    private static Key createDesKey(byte[] desKeyArray)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        // 构建key
        DESKeySpec desKeySpec = new DESKeySpec(desKeyArray);
        // 密钥工程
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 得到密钥
        return keyFactory.generateSecret(desKeySpec);
    }

    public static void main(String[] args) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        final String source = "岂向苍天";
        System.out.println("原文: " + source);
        final String desKey = DES_KEY_DEFAULT;
        System.out.println("密钥: " + "DES_KEY_PLACEHOLDER size="
                + desKey.getBytes().length);
        String encrypted = DESCodec.encrypt(source, desKey);
        System.out.println("加密: " + encrypted);
        Key key = createDesKey(desKey.getBytes());
        Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        desCipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = desCipher.doFinal(Base64Codec.decode(encrypted, Base64.NO_WRAP | Base64.URL_SAFE));
        String decrypted = new String(result);
        System.out.println("解密: " + decrypted);
    }

}
