/*
 * Stores and reads int values in xy_share_data through SharedPreferencesUtil; get returns the
 * Integer boxed as an Object.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class SpUtils {

    public static Object get(Context context, String key, int defaultValue) {
        return SharedPreferencesUtil.getParam(context, key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        SharedPreferencesUtil.setParam(context, key, value);
    }
}
