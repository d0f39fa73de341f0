/*
 * Calls back synchronously, before requestOaid returns, always with an empty OAID.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

/**
 * OAID lookup. No OAID provider (MSA SDK or vendor service) is in this build, so the answer is "".
 */
public class OaidUtil {

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static void requestOaid(Activity activity, OaidCallback callback) {
        callback.onOaid("");
    }
}
