/*
 * Reads two device identifiers: the ANDROID_ID from the system settings, and the wlan0 MAC address
 * found by walking the network interfaces.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

public class PhoneInfo {

    /** The device id: ANDROID_ID (apps can no longer read the IMEI). */
    public static String getPhoneId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The wlan0 hardware address, "" when there is none. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Skips interfaces not named wlan0 (compared ignoring case) and those without a
                // hardware address; the first match returns.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, and the last colon
                    // is then removed, so bytes 0x02 0xAB give "02:AB".
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any error, including a null interface list reaching Collections.list, ends in "".
            e.printStackTrace();
        }
        return "";
    }
}
