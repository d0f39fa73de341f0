// Stand-in for the NetEase Yidun one-click sign-in SDK (QuickLogin): answers like a device with one SIM.
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

    private Context context;
    private QuickLoginTokenListener tokenListener;
    /** The auth page while it is open. */
    Activity page;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        this.context = context.getApplicationContext();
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

    /** Opens the auth page (QuickLoginPage): its login button gives a token, its back icon cancels. */
    public void onePass(QuickLoginTokenListener listener) {
        tokenListener = listener;
        context.startActivity(new Intent(context, QuickLoginPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The user's answer on the auth page; the carrier's token needs a network. */
    void answer(boolean login) {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (login && network.getActiveNetworkInfo() == null) {
            tokenListener.onGetTokenError(null, "network unavailable");
        } else if (login) {
            tokenListener.onGetTokenSuccess(UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", ""));
        } else {
            tokenListener.onCancelGetToken();
        }
    }

    public void quitActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }
}
