/*
 * Static channel settings shared across the app; they hold empty strings, false and zero until
 * copied in, so code reading them earlier sees those defaults.
 */
package com.xy.mid_common.config;

/**
 * Channel build constants, copied from BuildConfig by MyApp.
 */
public class ChannelConfig {
    public static String appChannel = "";
    public static String cAppId = "";
    public static String cAppKey = "";
    public static String cAppSecret = "";
    public static String cAppPublKey = "";
    public static String xyChannelId = "";
    public static String productUnit = "";
    public static boolean huawei_fenbao;
    public static int screenOrientation;
}
