/*
 * Returns the MD5 of a text's UTF-8 bytes as 32 lowercase hex digits.
 */
package com.xy.common.xysdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints signed bytes unsigned: 10 gives "0a" and -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure yields an empty string instead of an exception.
            return "";
        }
    }
}
