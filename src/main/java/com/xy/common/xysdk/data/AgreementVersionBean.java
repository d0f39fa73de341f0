/*
 * Carries one string field telling whether a newer agreement must be shown.
 */
package com.xy.common.xysdk.data;

/**
 * 协议版本检查：is_tan 为 "1" 时需要弹出新协议
 */
public class AgreementVersionBean {

    public String is_tan;
}
