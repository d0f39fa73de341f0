// Stand-in for the guard app-scanner library (com.ys.guard.app): fetches no black list; nothing black-listed is installed here.
package com.ys.guard.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppScanner {
    private static final AppScanner INSTANCE = new AppScanner();

    public static AppScanner instance() {
        return INSTANCE;
    }

    public void init(Activity activity, boolean enabled, String blackListUrl) {
        Log.i("AppScanner", "init " + enabled + " " + blackListUrl);
    }

    public boolean scan(Context context) {
        return false;
    }

    public String getResultName() {
        return "";
    }

    public String getResultPkg() {
        return "";
    }
}
