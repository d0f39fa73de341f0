/*
 * Writes messages at debug, info or verbose level, always under the tag xysdk.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "xysdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
