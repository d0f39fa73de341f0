/*
 * Shows short toasts through one static slot, so each new message first cancels the one still on
 * screen. Every overload ends in show(Context, String, int), and the overloads without a type pass
 * 1.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示：type 1 提示，2 错误，3 成功；同一时间只显示一条
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String msg, int type) {
        cancelToast();
        // Uses the application context so the static field doesn't keep an activity alive.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String msg, int type) {
        show(context, msg, type);
    }

    public static void showWithType(Activity activity, String msg, int type) {
        show(activity, msg, type);
    }

    public static void showStyled(Context context, String msg, int type) {
        show(context, msg, type);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, 1);
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showAlert(Context context, String msg) {
        showToast(context, msg);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Cleared so that a second cancel does nothing.
            toast = null;
        }
    }

    public static void cancel() {
        cancelToast();
    }

    public static void cancel(Activity activity) {
        cancelToast();
    }
}
