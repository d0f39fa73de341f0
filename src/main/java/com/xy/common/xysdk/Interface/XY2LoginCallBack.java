/*
 * Gives the login result: a message string on success, nothing on failure.
 */
package com.xy.common.xysdk.Interface;

public interface XY2LoginCallBack {

    void success(String message);

    void fail();
}
