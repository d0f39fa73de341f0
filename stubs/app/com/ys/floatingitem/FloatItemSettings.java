// Stand-in for the float-ball library's global settings (com.ys.floatingitem.FloatItemSettings).
package com.ys.floatingitem;

import android.content.Context;

public class FloatItemSettings {
    public static boolean isInitialized;
    public static boolean isExpanded;
    public static boolean useFloat2;
    public static boolean hasMoreItems;
    public static int lastX;
    public static int lastY;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
