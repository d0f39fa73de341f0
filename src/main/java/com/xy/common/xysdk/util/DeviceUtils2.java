package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Package values from the manifest's application meta-data: XY_APPID, XY_AID, XY_CHANNEL_LOCK, XY_ID, XY_ADS.
 */
public class DeviceUtils2 {

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_APPID", "");
    }

    public static String getAid(Application application) throws PackageManager.NameNotFoundException {
        return getMetaData(application, "XY_AID", "0");
    }

    /** "TT" / "KS" when the package is locked to a channel, "" otherwise. */
    public static String getChannelLock(Application application) throws PackageManager.NameNotFoundException {
        return getMetaData(application, "XY_CHANNEL_LOCK", "");
    }

    public static String getMetaParam(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_ID", "");
    }

    public static String getAds(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_ADS", "");
    }

    public static void init(Activity activity) {
        Logger.debug("device " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " package " + activity.getPackageName());
    }

    // aapt stores a numeric value as an Integer, so the value is read as an Object.
    private static String getMetaData(Context context, String key, String defaultValue) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
