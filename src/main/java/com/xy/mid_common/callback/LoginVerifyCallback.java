/*
 * Receives the result of a login check: the verified user, or a failure code and message.
 */
package com.xy.mid_common.callback;

import com.xy.mid_common.bean.LoginUserInfo;

public interface LoginVerifyCallback {
    void onSuccess(LoginUserInfo userInfo);

    /** code -1: refused by the server, -2: network error. */
    void onFail(int code, String msg);
}
