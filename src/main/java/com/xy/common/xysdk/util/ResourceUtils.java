/*
 * All three methods resolve a resource id by type and name in the host app's package; the result
 * is 0 when nothing matches.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class.
 */
public class ResourceUtils {

    public static int getResId(Context context, String type, String name) {
        // These methods take type before name, while the framework takes name first, so the
        // arguments are swapped here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }
}
