/*
 * One shared instance compares Build's fingerprint, model, manufacturer, brand, device, product
 * and hardware texts against fixed emulator markers.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check from the Build fields.
 */
public class SimulatorDetector {

    private static final SimulatorDetector INSTANCE = new SimulatorDetector();

    public static SimulatorDetector getInstance() {
        return INSTANCE;
    }

    public boolean isSimulator(Context context, int flags) {
        // Any single match makes the result true, e.g. a fingerprint starting with "generic". The
        // brand and device rule needs both parts. All tests are case-sensitive prefix or substring
        // checks.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86");
    }
}
