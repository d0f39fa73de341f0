// Stand-in for the float-ball library's overlay permission check (com.ys.floatingitem.FloatPermission).
package com.ys.floatingitem;

import android.content.Context;
import android.provider.Settings;

public class FloatPermission {

    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
