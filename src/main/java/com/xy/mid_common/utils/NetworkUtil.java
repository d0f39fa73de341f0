/*
 * Turns a plain query into an encrypted GET URL. The query is encrypted with a fresh random IV
 * text, and both go onto the URL as the o and t parameters.
 */
package com.xy.mid_common.utils;

import android.app.Activity;

import com.xy.common.xysdk.util.CryptoUtils;

import java.net.URLEncoder;
import java.util.UUID;

public class NetworkUtil {
    /**
     * Returns the GET URL for {@code url} carrying the query encrypted with {@code key}:
     * {@code o} the cipher text, {@code t} the random text its IV is made from. The builder is left as it is.
     */
    public static String AESencryption(Activity activity, StringBuilder params, String url, String key) {
        // Removing the dashes leaves 32 hex characters; the first 16 become this request's IV
        // text.
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        try {
            String o = CryptoUtils.encrypt(params.toString(), key, t);
            // A URL that already has a query gets &, otherwise ?; only the cipher text needs
            // URL-encoding, since t is plain hex.
            return url + (url.contains("?") ? "&" : "?") + "o=" + URLEncoder.encode(o, "UTF-8") + "&t=" + t;
        } catch (Exception e) {
            LogUtil.e("AESencryption " + e);
            // On any failure the bare URL is returned without parameters.
            return url;
        }
    }
}
