/*
 * Process-wide static settings: the login and pay switches start at "1", isInit and isFaInit start
 * false, and every field can be rewritten by any caller.
 */
package com.xy.mid_common.config;

/**
 * Game build config (written by MyApp) and the remote switches of the fusion layer.
 */
public class XyConfig {
    public static String gameId = "";
    public static String gameFlag = "";
    public static boolean isInit;
    public static boolean isFaInit;
    public static String payPackageName = "";
    /** "0" blocks login / pay with a toast. */
    public static String is_login = "1";
    public static String is_pay = "1";
    /** Key of the encrypted login-verify reply (EData). */
    public static String verify_KEY = "xy-verify-key";
}
