// Stand-in for the NetEase QuickLogin onePass listener.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String ydToken, String accessCode);

    public abstract void onGetTokenError(String ydToken, String msg);

    public void onCancelGetToken() {
    }
}
