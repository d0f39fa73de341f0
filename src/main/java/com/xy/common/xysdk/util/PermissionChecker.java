/*
 * A single shared instance answers whether READ_PHONE_STATE is held.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** Whether the phone-state permission is held. */
    public boolean isPermissionGranted(Activity activity) {
        // Below Android 6.0 (API 23) permissions are granted at install, so the result is true
        // without a runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
