/*
 * Every method, whether a lifecycle hook or an event, only writes one debug line with its
 * arguments through Logger. No state is kept and nothing leaves the device, so the calls may come
 * in any order.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

/**
 * Kuaishou conversion events. The Kuaishou report SDK is not in this build (TurboHelper only reads
 * the sub-package channel), so the events are logged.
 */
public class KuaishouReporter {

    public static void init(Activity activity, String appId, String appName) {
        Logger.debug("kuaishou init " + appId + " " + appName);
    }

    public static void onResume(Activity activity) {
        Logger.debug("kuaishou onResume");
    }

    public static void onPause(Activity activity) {
        Logger.debug("kuaishou onPause");
    }

    public static void reportLogin() {
        Logger.debug("kuaishou reportLogin");
    }

    public static void reportCreateRole(String roleName) {
        Logger.debug("kuaishou reportCreateRole " + roleName);
    }

    public static void reportLevel(int level) {
        Logger.debug("kuaishou reportLevel " + level);
    }

    public static void reportPay(String money) {
        // The money text is logged as it arrives, with no conversion.
        Logger.debug("kuaishou reportPay " + money);
    }
}
