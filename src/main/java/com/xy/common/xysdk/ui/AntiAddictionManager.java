/*
 * Lazily created single instance that routes the real-name result of a payment. It clears the pay
 * flags, then either shows the anti-addiction dialog or reopens the payment container.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 充值时实名（antiAddictionType 3）完成后：有登录时段或累计时长限制时弹防沉迷提示，
 * 否则回到支付页继续支付。
 */
public class AntiAddictionManager {

    private static AntiAddictionManager instance;

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    public void handleRealNameResult(RealNameStatus status, Activity payActivity) {
        // Both flags are cleared before the branch, so they are false on either path.
        StringUtils.ispayAntiAddiction = false;
        StringUtils.isPayAction = false;
        // Either limit alone is enough: loginLimit 0 with timeLimit 1 shows the dialog, and
        // payment resumes only when both are 0.
        if (status.loginLimit == 1 || status.timeLimit == 1) {
            // As the login branches of the real-name screens, with logintype 3 (pay).
            XYLoginCenter.instance().AntiAddictionDialog(payActivity != null ? payActivity : StringUtils.gameActivity,
                    status.antiAddictionLoginType, 3, status.loginLimit, status.timeLimit, status.unsmzLimitLogin);
        } else {
            XYPayDialogActivity.showContainer();
        }
    }
}
