// Stand-in for the game host's hot-update manager: downloads nothing, starts the game activity.
package com.mu.update;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class HotUpdateMgr {
    private static final HotUpdateMgr INSTANCE = new HotUpdateMgr();

    public static HotUpdateMgr getInstance() {
        return INSTANCE;
    }

    public void Init(Activity activity, Class<?> next, String versionUrl, boolean b) {
        Log.i("HotUpdateMgr", "Init " + versionUrl + " -> " + next.getName() + " (no update)");
        activity.startActivity(new Intent(activity, next));
        activity.finish();
    }
}
