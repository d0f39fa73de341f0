// Stand-in for the Kuaishou ad-monitor payload reader (TurboHelper): a fresh install carries no channel.
package com.kwai.monitor.payload;

import android.content.Context;
import android.util.Log;

public class TurboHelper {

    public static String getChannel(Context context) {
        Log.i("TurboHelper", "getChannel: none");
        return "";
    }
}
