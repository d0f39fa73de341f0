/*
 * Lazily created single instance whose handle call passes both arguments unchanged to
 * AntiAddictionManager, so both entry points behave the same.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.RealNameStatus;

/**
 * 旧实名页（XYRealNameActivity）用的名字，与 AntiAddictionManager.handleRealNameResult 同一件事
 */
public class PayAntiAddictionHandler {

    private static PayAntiAddictionHandler instance;

    public static PayAntiAddictionHandler getInstance() {
        if (instance == null) {
            instance = new PayAntiAddictionHandler();
        }
        return instance;
    }

    public void handle(RealNameStatus status, Activity payActivity) {
        AntiAddictionManager.getInstance().handleRealNameResult(status, payActivity);
    }
}
