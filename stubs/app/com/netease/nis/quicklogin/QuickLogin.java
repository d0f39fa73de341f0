// Stand-in for the NetEase Yidun one-click sign-in SDK (QuickLogin): answers like a device with one SIM.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    /** The masked number of the SIM this stand-in pretends to have. */
    public static final String MASKED_NUMBER = "138****0000";

    private static final QuickLogin INSTANCE = new QuickLogin();

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        Log.i("QuickLogin", "init " + businessId);
    }

    public void setDebugMode(boolean debug) {
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberSuccess(token, MASKED_NUMBER);
            }
        });
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    /** No auth page: the user is taken to have agreed and tapped login. */
    public void onePass(final QuickLoginTokenListener listener) {
        final String token = UUID.randomUUID().toString();
        final String accessCode = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenSuccess(token, accessCode);
            }
        });
    }

    public void quitActivity() {
    }
}
