/*
 * Two string fields: a send switch and the amount to send.
 */
package com.xy.common.xysdk.data;

/**
 * 渠道支付上报：is_send 为 "1" 时按 send_money 上报
 */
public class QdFakePay {

    public String is_send;

    public String send_money;
}
