/*
 * Payment report switch and amounts. is_send() needs exactly "1", while the two amount checks
 * accept any non-empty string.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * 充值上报（paySend）
 */
public class XY2PaySend {

    public String is_send;

    public String send_money;

    public String pay_money;

    public boolean is_send() {
        return "1".equals(is_send);
    }

    public boolean issend_money() {
        return !TextUtils.isEmpty(send_money);
    }

    public boolean is_pay_money() {
        return !TextUtils.isEmpty(pay_money);
    }
}
