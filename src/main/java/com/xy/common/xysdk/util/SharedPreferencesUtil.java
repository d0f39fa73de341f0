/*
 * Both methods use the same private file and branch on the runtime class: setParam on the value,
 * getParam on the default. A key must therefore be read with a default of the type it was stored
 * with.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed SharedPreferences values; the type follows the value (or the default) passed in.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "xy_share_data";

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as text: null becomes "null" and a Double
            // 1.5 becomes "1.5".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but a later read in this process already sees
        // the new value.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads the key as a String. A key stored as another type makes
        // getString throw ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
