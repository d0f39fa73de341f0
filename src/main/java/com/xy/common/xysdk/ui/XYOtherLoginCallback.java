/*
 * Carries no data; it only tells the caller that the other login has completed.
 */
package com.xy.common.xysdk.ui;

/**
 * 其他设备 / PC 扫码已登录时的回调（LoginCheckTask）
 */
public interface XYOtherLoginCallback {

    void onLoginSuccess();
}
