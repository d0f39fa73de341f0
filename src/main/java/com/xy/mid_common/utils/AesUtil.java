/*
 * Decrypts by handing the cipher text, key and IV text straight to CryptoUtils; any failure is
 * thrown on to the caller.
 */
package com.xy.mid_common.utils;

import com.xy.common.xysdk.util.CryptoUtils;

public class AesUtil {
    /** Decrypts a Base64 cipher text with the key and the IV text. */
    public static String Decrypt(String o, String key, String iv) throws Exception {
        return CryptoUtils.decrypt(o, key, iv);
    }
}
