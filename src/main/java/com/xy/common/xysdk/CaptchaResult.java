/*
 * Holds the status string of a slider captcha check as one public field.
 */
package com.xy.common.xysdk;

/**
 * 滑动验证码校验结果，status 为 "PASS" 时通过
 */
public class CaptchaResult {

    public String status;
}
