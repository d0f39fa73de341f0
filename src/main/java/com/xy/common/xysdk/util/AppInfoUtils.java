/*
 * Reads the host app's package name and its versionName from the PackageManager.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static String getPackageName(Application application) {
        return application.getPackageName();
    }

    public static String getPackageVersion(Application application) throws PackageManager.NameNotFoundException {
        // versionName is null when the manifest sets none, and callers must handle the checked
        // NameNotFoundException.
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
    }
}
