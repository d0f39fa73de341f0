/*
 * Encrypts praise requests and decrypts their replies with one shared static key. The reply's t
 * text serves as the IV source, matching how encryptParams sends its own t.
 */
package com.xy.praise;

import com.xy.common.xysdk.util.CryptoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Encryption of the praise requests and replies.
 */
public class CryptUtil {
    public static String key = "xy-praise-aes-key";

    /** The query encrypted: {"o": cipher text, "t": the random text its IV is made from}. */
    public static Map<String, String> encryptParams(StringBuilder params) {
        Map<String, String> map = new HashMap<>();
        // 16 hex characters from a random UUID, new for each request.
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        try {
            map.put("o", CryptoUtils.encrypt(params.toString(), key, t));
            map.put("t", t);
        } catch (Exception e) {
            // If encryption fails, the map comes back empty, with neither o nor t.
            e.printStackTrace();
        }
        return map;
    }

    public static String decrypt(String o, String t) throws Exception {
        return CryptoUtils.decrypt(o, key, t);
    }
}
