/*
 * Keeps a channel name in a process-wide static field, empty until set.
 */
package com.xy.common.xysdk;

public class XYChannel {

    public static String channelName = "";
}
