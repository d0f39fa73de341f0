/*
 * Static hooks for UC conversion events: init with the application, start, exit, login, role
 * creation and pay. Each only logs a debug line with its arguments, and nothing is stored, so any
 * call order behaves the same.
 */
package com.xy.common.xysdk.util;

import android.app.Application;

/**
 * UC (Alibaba) conversion events. Its SDK is not in this build, so the events are logged.
 */
public class UcReporter {

    public static void init(Application application, String appId, String appName) {
        Logger.debug("uc init " + appId + " " + appName);
    }

    public static void start() {
        Logger.debug("uc start");
    }

    public static void onExit() {
        Logger.debug("uc onExit");
    }

    public static void reportLogin() {
        Logger.debug("uc reportLogin");
    }

    public static void reportCreateRole(String uid) {
        Logger.debug("uc reportCreateRole " + uid);
    }

    public static void reportPay(String money) {
        Logger.debug("uc reportPay " + money);
    }
}
