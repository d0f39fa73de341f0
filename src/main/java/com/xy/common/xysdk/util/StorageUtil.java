/*
 * Keeps string values for the float page in its own private preferences file, apart from
 * xy_share_data, so clearAll erases only these entries.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the float web page (FloatActivity's JS bridge).
 */
public class StorageUtil {

    private static final String FILE_NAME = "xy_float_storage";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getData(Activity activity, String key) {
        // A missing key reads as "".
        return prefs(activity).getString(key, "");
    }

    public static void putData(Activity activity, String key, String value) {
        prefs(activity).edit().putString(key, value).apply();
    }

    public static void removeData(Activity activity, String key) {
        prefs(activity).edit().remove(key).apply();
    }

    public static void clearAll(Activity activity) {
        prefs(activity).edit().clear().apply();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        // Delegates to StringUtils, so the answer is whether the active network is connected.
        return StringUtils.isNetworkAvailable(activity);
    }
}
