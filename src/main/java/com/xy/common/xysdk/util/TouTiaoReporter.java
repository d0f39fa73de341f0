/*
 * Static hooks for Ocean Engine conversion events: init, the activity's resume and pause, login
 * preparation, login, level and pay. Each call only writes a debug log line with its arguments and
 * keeps no state, so the order of calls changes nothing.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

/**
 * Ocean Engine (头条) conversion events. Its SDK is not in this build, so the events are logged.
 */
public class TouTiaoReporter {

    public static void init(Activity activity, String appId, String channel) {
        Logger.debug("toutiao init " + appId + " " + channel);
    }

    public static void onResume(Activity activity) {
        Logger.debug("toutiao onResume");
    }

    public static void onPause(Activity activity) {
        Logger.debug("toutiao onPause");
    }

    public static void prepareLogin() {
        Logger.debug("toutiao prepareLogin");
    }

    public static void reportLogin(String uid) {
        Logger.debug("toutiao reportLogin " + uid);
    }

    public static void reportLevel(Activity activity, String uid, String level) {
        Logger.debug("toutiao reportLevel " + uid + " " + level);
    }

    /**
     * The amount is a string and is logged exactly as given, with no parsing.
     */
    public static void reportPay(String money) {
        Logger.debug("toutiao reportPay " + money);
    }
}
