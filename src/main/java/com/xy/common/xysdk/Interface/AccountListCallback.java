/*
 * Reports success with a data string, or failure with a numeric code and a message.
 */
package com.xy.common.xysdk.Interface;

/**
 * 账号列表拉取 / 权限申请的结果
 */
public interface AccountListCallback {

    void onSuccess(String data);

    void onFail(int code, String msg);
}
