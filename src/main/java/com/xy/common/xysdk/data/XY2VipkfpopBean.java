/*
 * Each switch is a string, so a missing key arrives as null rather than "0".
 */
package com.xy.common.xysdk.data;

/**
 * VIP 客服：vip_kfchat_pop_status / clickFloatingBall 为 "1" 时打开 VIP 页，vip_kfchat_ball 为 "0" 时隐藏入口
 */
public class XY2VipkfpopBean {

    public String vip_kfchat_pop_status;

    public String clickFloatingBall;

    public String vip_kfchat_ball;
}
