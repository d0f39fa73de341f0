/*
 * Debounces taps process-wide with one shared timestamp.
 */
package com.xy.mid_common.utils;

import android.os.SystemClock;

public class XyUtil {
    /**
     * Starting at -1000 lets the first call pass: at 5000 ms a call passes, at 5600 ms it counts
     * as fast and lastClick stays 5000, and at 6000 ms it passes again.
     */
    private static long lastClick = -1000;

    /** True for a second call within a second of the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 1000) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
