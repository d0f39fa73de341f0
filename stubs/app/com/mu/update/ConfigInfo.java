// Stand-in for the game host's hot-update config (com.mu.update.ConfigInfo): the game ids the splash sets.
package com.mu.update;

public class ConfigInfo {
    public static String SDKGameID = "";
    public static String Channel = "";
    public static String pId = "";
    public static boolean isDebugState = false;
}
