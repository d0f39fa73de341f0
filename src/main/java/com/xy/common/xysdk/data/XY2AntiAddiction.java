/*
 * Anti-addiction state as integers: user type, online time and the limit flags.
 */
package com.xy.common.xysdk.data;

/**
 * 防沉迷状态（getfcmstatus）
 */
public class XY2AntiAddiction {

    public int usertype;

    public int unsmz_limit_login;

    public int onlineTimeMi;

    public int spec_limit;

    public int accum_limit;
}
