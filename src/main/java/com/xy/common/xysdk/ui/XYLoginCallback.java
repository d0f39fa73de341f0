/*
 * Implemented by the game; all five methods return nothing, and only onLoginSuccess receives the
 * user object.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * 登录结果回调（XYLoginCenter.callback），以及悬浮球用户中心的“首页”“刷新”
 */
public interface XYLoginCallback {

    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginError(String msg);

    void onLogout();

    void indexWeb();

    void refresh();
}
