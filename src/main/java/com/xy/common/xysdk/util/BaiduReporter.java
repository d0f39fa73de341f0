/*
 * Keeps a fixed set of report entry points for callers. Every method only writes its arguments to
 * the debug log through Logger and sends nothing.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.content.Context;

/**
 * Baidu OCPC conversion reports. The Baidu SDK is not in this build, so the events are logged.
 */
public class BaiduReporter {

    public static void init(Application application, Long appId, String appName) {
        // appId is a boxed Long, so a null id is printed as "null" instead of failing.
        Logger.debug("baidu init " + appId + " " + appName);
    }

    public static void start() {
        Logger.debug("baidu start");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("baidu onRequestPermissionsResult " + requestCode);
    }

    public static void reportLogin(String from, Context context) {
        Logger.debug("baidu reportLogin " + from);
    }

    public static void reportPay(String cents, Context context, String time, String money, String from, String payMoney, boolean sameMoney) {
        // All seven values, including the cents text and the sameMoney flag, go into one log line
        // in parameter order.
        Logger.debug("baidu reportPay " + cents + " " + time + " " + money + " " + from + " " + payMoney + " " + sameMoney);
    }
}
