// Stand-in for the NetEase QuickLogin prefetch listener.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String msg);
}
