/*
 * Each method reports one way the exit dialog can end: the user confirmed leaving or cancelled it.
 */
package com.xy.common.xysdk.ui;

/**
 * 退出游戏弹窗的结果（DeviceUtils.showExitDialog）
 */
public interface XYExitCallback {

    void onExitSuccess();

    void onExitCancel();
}
