/*
 * Offers login and pay report calls that only write their arguments to the debug log. Unlike the
 * other reporters' reportPay, this one takes no cents value.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * Channel-independent conversion reports, sent beside the per-channel reporters; logged.
 */
public class CommonReporter {

    public static void reportLogin(String from, Context context) {
        Logger.debug("common reportLogin " + from);
    }

    public static void reportPay(Context context, String time, String money, String from, String payMoney, boolean sameMoney) {
        Logger.debug("common reportPay " + time + " " + money + " " + from + " " + payMoney + " " + sameMoney);
    }
}
