/*
 * Holds the decrypted real-name check result: status, account source, and the login and time-limit
 * flags.
 */
package com.xy.common.xysdk;

/**
 * 实名认证（userVerified）的解密结果
 */
public class RealNameStatus {

    public String status;

    /**
     * "reg" 表示新注册用户
     */
    public String source;

    public int unsmzLimitLogin;

    public int antiAddictionLoginType;

    /**
     * 1 = 登录时段限制
     */
    public int loginLimit;

    /**
     * 1 = 累计时长限制
     */
    public int timeLimit;
}
