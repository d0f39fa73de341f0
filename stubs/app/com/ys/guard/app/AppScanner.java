// Stand-in for the guard app-scanner library (com.ys.guard.app): init fetches the black list, scan looks for its packages among the installed ones.
package com.ys.guard.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppScanner {
    private static final AppScanner INSTANCE = new AppScanner();

    /** The black list: package → app name, from the reply {result: [{name, package}, ...]}. */
    private final Map<String, String> blackList = new ConcurrentHashMap<>();
    private volatile String resultName = "";
    private volatile String resultPkg = "";

    public static AppScanner instance() {
        return INSTANCE;
    }

    public void init(Activity activity, boolean enabled, String blackListUrl) {
        if (!enabled) {
            return;
        }
        Soul.loopGet(blackListUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONArray list = new JSONObject(response.body()).getJSONArray("result");
                    for (int i = 0; i < list.length(); i++) {
                        blackList.put(list.getJSONObject(i).getString("package"), list.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {
                    Log.w("AppScanner", "black list: " + e);
                }
            }
        });
    }

    /** True when a black-listed package is installed; its name and package are then the result. */
    public boolean scan(Context context) {
        for (Map.Entry<String, String> app : blackList.entrySet()) {
            try {
                context.getPackageManager().getPackageInfo(app.getKey(), 0);
                resultName = app.getValue();
                resultPkg = app.getKey();
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public String getResultName() {
        return resultName;
    }

    public String getResultPkg() {
        return resultPkg;
    }
}
