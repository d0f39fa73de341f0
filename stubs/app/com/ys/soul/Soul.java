// Stand-in for the in-house "soul" HTTP library (com.ys.soul) entry point; the engine is request.GetRequest (OkHttp 4).
package com.ys.soul;

import android.app.Application;
import android.util.Log;

import com.ys.soul.request.GetRequest;

public final class Soul {
    private static boolean lit;

    private Soul() {
    }

    /** 初始化；可重复调用（客户端在第一次请求时建立）。 */
    public static synchronized void litBonfire(Application application, boolean debug) {
        if (!lit) {
            lit = true;
            Log.d("Soul", "litBonfire debug=" + debug);
        }
    }

    public static String getUserAgent(Application application) {
        return System.getProperty("http.agent", "okhttp/4.12.0");
    }

    public static GetRequest loopGet(String url) {
        return new GetRequest(url);
    }
}
