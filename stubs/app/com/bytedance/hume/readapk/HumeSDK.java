// Stand-in for the ByteDance Hume APK-channel reader (HumeSDK): a fresh install carries no channel.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

public class HumeSDK {

    public static String getChannel(Context context) {
        Log.i("HumeSDK", "getChannel: none");
        return "";
    }
}
