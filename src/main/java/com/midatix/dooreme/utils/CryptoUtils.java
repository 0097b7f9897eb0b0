/*
 * Turns a string into a Base64 token. The MD5 digest of the input is mixed with the digest of
 * "uid" and spread to twice its length. It is then DES-encrypted under a key chosen at random from
 * a table, and the masked key index is appended. Because the key is random, the same input can
 * give different tokens. One lazily created instance holds the digest, cipher, key table and
 * random generator for every call.
 */
package com.midatix.dooreme.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static CryptoUtils instance;

    /**
     * A null input yields the empty string without creating the instance.
     */
    public static String encrypt(String input) {
        if (input != null) {
            if (instance == null) {
                instance = new CryptoUtils();
            }

            // Base64.DEFAULT wraps long output and ends it with a line break.
            return Base64.encodeToString(instance.compoundEncrypt(input), Base64.DEFAULT);
        } else {
            return "";
        }
    }

    // Base64-encoded DES keys
    private static String[] encodedKeys = new String[] { "DES_KEY_PLACEHOLDER_01", "DES_KEY_PLACEHOLDER_02",
            "DES_KEY_PLACEHOLDER_03", "DES_KEY_PLACEHOLDER_04", "DES_KEY_PLACEHOLDER_05", "DES_KEY_PLACEHOLDER_06",
            "DES_KEY_PLACEHOLDER_07", "DES_KEY_PLACEHOLDER_08", "DES_KEY_PLACEHOLDER_09", "DES_KEY_PLACEHOLDER_10",
            "DES_KEY_PLACEHOLDER_11", "DES_KEY_PLACEHOLDER_12", "DES_KEY_PLACEHOLDER_13", "DES_KEY_PLACEHOLDER_14",
            "DES_KEY_PLACEHOLDER_15", "DES_KEY_PLACEHOLDER_16", "DES_KEY_PLACEHOLDER_17", "DES_KEY_PLACEHOLDER_18",
            "DES_KEY_PLACEHOLDER_19", "DES_KEY_PLACEHOLDER_20", "DES_KEY_PLACEHOLDER_21", "DES_KEY_PLACEHOLDER_22",
            "DES_KEY_PLACEHOLDER_23", "DES_KEY_PLACEHOLDER_24", "DES_KEY_PLACEHOLDER_25", "DES_KEY_PLACEHOLDER_26",
            "DES_KEY_PLACEHOLDER_27", "DES_KEY_PLACEHOLDER_28", "DES_KEY_PLACEHOLDER_29", "DES_KEY_PLACEHOLDER_30",
            "DES_KEY_PLACEHOLDER_31", "DES_KEY_PLACEHOLDER_32", "DES_KEY_PLACEHOLDER_33", "DES_KEY_PLACEHOLDER_34",
            "DES_KEY_PLACEHOLDER_35", "DES_KEY_PLACEHOLDER_36", "DES_KEY_PLACEHOLDER_37", "DES_KEY_PLACEHOLDER_38",
            "DES_KEY_PLACEHOLDER_39", "DES_KEY_PLACEHOLDER_40", "DES_KEY_PLACEHOLDER_41", "DES_KEY_PLACEHOLDER_42",
            "DES_KEY_PLACEHOLDER_43", "DES_KEY_PLACEHOLDER_44", "DES_KEY_PLACEHOLDER_45", "DES_KEY_PLACEHOLDER_46",
            "DES_KEY_PLACEHOLDER_47", "DES_KEY_PLACEHOLDER_48", "DES_KEY_PLACEHOLDER_49", "DES_KEY_PLACEHOLDER_50",
            "DES_KEY_PLACEHOLDER_51", "DES_KEY_PLACEHOLDER_52", "DES_KEY_PLACEHOLDER_53", "DES_KEY_PLACEHOLDER_54",
            "DES_KEY_PLACEHOLDER_55", "DES_KEY_PLACEHOLDER_56", "DES_KEY_PLACEHOLDER_57", "DES_KEY_PLACEHOLDER_58",
            "DES_KEY_PLACEHOLDER_59", "DES_KEY_PLACEHOLDER_60", "DES_KEY_PLACEHOLDER_61", "DES_KEY_PLACEHOLDER_62",
            "DES_KEY_PLACEHOLDER_63", "DES_KEY_PLACEHOLDER_64" };

    private MessageDigest digest;
    private Random random = new Random();
    private SecretKey[] keys;
    private Cipher cipher;

    /**
     * Decodes every table entry into a DES key. A missing algorithm or padding is printed and
     * leaves the affected fields null.
     */
    public CryptoUtils() {
        try {
            digest = MessageDigest.getInstance("MD5");

            keys = new SecretKey[encodedKeys.length];
            for (int i = 0; i < keys.length; i++) {
                byte[] data = decodeBase64(encodedKeys[i]);
                keys[i] = new SecretKeySpec(data, 0, data.length, "DES");
            }

            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each digest byte is XORed with the salt digest read in reverse, and the nibbles are
     * interleaved into two output bytes. Example: digest byte 0xAB with salt byte 0x0F gives xt
     * 0xA4. The output is 0xA4 (low nibble of xt, high nibble of the digest byte) followed by 0xAB
     * (high nibble of xt, low nibble of the digest byte).
     */
    private byte[] compoundEncrypt(String content) {
        byte[] md5 = md5Bytes(content);
        byte[] salt = md5Bytes("uid");
        int len = md5.length;
        // MD5 gives 16 bytes, so this buffer holds 32.
        byte[] md5x2 = new byte[len << 1];
        byte xt;

        // interleave the nibbles of the digest with those of the salted digest
        for (int i = 0; i < len; i++) {
            xt = (byte) (md5[i] ^ salt[len - i - 1]);
            md5x2[i << 1] = (byte) ((xt & 0x0F) | (md5[i] & 0xF0));
            md5x2[(i << 1) + 1] = (byte) ((xt & 0xF0) | (md5[i] & 0x0F));
        }

        // Any index from 0 to keys.length - 1 is equally likely.
        int keyIndex = random.nextInt(keys.length);

        byte[] md5e = encryptBytes(md5x2, keys[keyIndex]);

        // the chosen key index is appended, masked with a byte of the ciphertext
        keyIndex ^= md5e[3];

        byte[] finalBytes = new byte[md5e.length + 1];

        System.arraycopy(md5e, 0, finalBytes, 0, md5e.length);

        // The byte cast keeps the low 8 bits, so the index is the last byte XORed with ciphertext
        // byte 3. For example, index 5 with ciphertext byte 0x30 is stored as 0x35.
        finalBytes[md5e.length] = (byte) keyIndex;

        return finalBytes;
    }

    /**
     * The shared cipher is re-initialised on every call. Any failure returns an empty array.
     */
    private byte[] encryptBytes(byte[] input, Key key) {

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Undecodable text yields an empty array rather than an exception.
     */
    private static byte[] decodeBase64(String encoded) {

        try {
            return Base64.decode(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * String.getBytes() uses the platform default charset.
     */
    private byte[] md5Bytes(String data) {
        return digest.digest(data.getBytes());
    }
}
