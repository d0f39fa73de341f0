/*
 * Writes error-level log lines under the fixed tag "XYSDK", which tests read back by that tag.
 */
package com.xy.mid_common.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("XYSDK", msg);
    }
}
