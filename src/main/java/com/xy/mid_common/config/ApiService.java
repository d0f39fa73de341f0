/*
 * Holds the server endpoint prefixes and request key as mutable static strings, so other code can
 * replace them at run time.
 */
package com.xy.mid_common.config;

/**
 * Fusion-server URL prefixes (the channel ids and game flag are appended) and the request key.
 */
public class ApiService {
    public static String loginVerify = "https://api.xy.example/fusion/loginVerify/";
    public static String fasdkloginVerify = "https://api.xy.example/fusion/fasdkLoginVerify/";
    public static String funsion_aesKey = "xy-fusion-aes-key";
}
