/*
 * Reports a success data string, or a failure code with a message.
 */
package com.xy.common.xysdk.Interface;

public interface PermissionCallback {

    void onSuccess(String data);

    void onFailure(int code, String msg);
}
