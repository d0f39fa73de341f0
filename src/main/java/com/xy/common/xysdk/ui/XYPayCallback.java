/*
 * Called at most once per pay screen; the onPayFail codes follow XYPayDialogActivity.payFail.
 */
package com.xy.common.xysdk.ui;

/**
 * 支付结果回调（XYPayDialogActivity）
 */
public interface XYPayCallback {

    void onPaySuccess(String orderNo);

    void onPayFail(int code, String msg);
}
