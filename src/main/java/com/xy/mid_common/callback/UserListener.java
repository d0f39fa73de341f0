/*
 * Game-side listener for login success or failure, resume and logout events.
 */
package com.xy.mid_common.callback;

import com.xy.mid_common.bean.XYUserInfo;

public interface UserListener {
    void loginSuccess(XYUserInfo userInfo);

    void loginFail(int code, String msg);

    void resume();

    void logout();
}
