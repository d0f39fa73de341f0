/*
 * Holds the praise feature's endpoint addresses as mutable static strings.
 */
package com.xy.praise;

/**
 * The praise endpoints.
 */
public class AntiAddictionManager {
    public static String praiseStateUrl = "https://api.xy.example/praise/state";
    public static String submitUrl = "https://api.xy.example/praise/submit";
    public static String channelUrlUrl = "https://api.xy.example/praise/channel";
}
