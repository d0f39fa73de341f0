/*
 * Reads and writes two values in the private "xy_pay_record" preferences: the oaid string and an
 * integer flag. Writes use apply(), so the file is written in the background. getOaid returns ""
 * until an oaid has been saved.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserPayRecord {

    private static final String FILE_NAME = "xy_pay_record";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getOaid(Context context) {
        return prefs(context).getString("oaid", "");
    }

    public static void saveOaid(Activity activity, String oaid) {
        prefs(activity).edit().putString("oaid", oaid).apply();
    }

    public static void setFlag(Activity activity, int flag) {
        prefs(activity).edit().putInt("flag", flag).apply();
    }
}
