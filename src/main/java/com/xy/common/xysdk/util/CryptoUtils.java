/*
 * encrypt and decrypt share one cipher builder, so both directions derive key and IV the same way
 * from the two texts, and the same pair of texts always gives the same cipher.
 */
package com.xy.common.xysdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 of the SDK's protocol: the key is the MD5 of the key text, the IV the MD5 of the
 * second value (a time or a random text sent beside the cipher text), and the cipher text travels in Base64.
 */
public class CryptoUtils {

    public static String encrypt(String plain, String key, String time) throws Exception {
        // The plain text is encoded as UTF-8, and NO_WRAP keeps the Base64 output on one line, so
        // it fits in a single query value.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, time).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String o, String key, String t) throws Exception {
        // DEFAULT decoding accepts line breaks in the input. A wrong key, a wrong IV text or
        // truncated input makes doFinal throw, and the caller must catch it.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, t).doFinal(Base64.decode(o, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // An MD5 digest is 16 bytes, which gives an AES-128 key and exactly one 16-byte block of
        // IV.
        cipher.init(mode, new SecretKeySpec(md5.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(md5.digest(iv.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
