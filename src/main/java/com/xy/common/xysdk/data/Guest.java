/*
 * Guest credentials; isReg is true only when isreg is exactly "1".
 */
package com.xy.common.xysdk.data;

/**
 * 游客账号
 */
public class Guest {

    public String guestName;

    public String guestPass;

    public String isreg;

    public boolean isReg() {
        return "1".equals(isreg);
    }
}
