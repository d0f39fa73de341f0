/*
 * Writes the user id to the private "xy_uid_tracker" preferences under "uid", overwriting the
 * previous one.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the last logged-in user id for statistics.
 */
public class UidTracker {

    private static Context appContext;

    private static boolean debug;

    public static void init(Activity activity, boolean isDebug) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold the activity.
        appContext = activity.getApplicationContext();
        debug = isDebug;
    }

    public static void track(String uid) {
        if (debug) {
            Logger.debug("UidTracker track " + uid);
        }
        // Before init, appContext is null and track only logs, saving nothing.
        if (appContext != null) {
            appContext.getSharedPreferences("xy_uid_tracker", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
        }
    }
}
