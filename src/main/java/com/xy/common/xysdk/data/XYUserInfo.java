/*
 * Plain holder for the signed-in account. Every flag is kept as a string, and the helper methods
 * test it by exact, case-sensitive string equality.
 */
package com.xy.common.xysdk.data;

/**
 * 当前登录用户
 */
public class XYUserInfo {

    public String id;

    public String token;

    public String autotoken;

    public String account;

    public String password;

    public String uname;

    public String nickName;

    public String headImgUrl;

    public String sex;

    public String loginTime;

    public String mobile;

    /**
     * "0" 账号，"1" 手机号，"3" 不记入历史账号
     */
    public String type;

    public String isreg;

    /**
     * "0" 无需二次验证
     */
    public String status;

    public String verifyId;

    /**
     * 投放渠道
     */
    public String from;

    public String ischild;

    public String bangWx;

    public String gameOpenId;

    /**
     * True only for exactly "1"; null, "0" or any other value reads as not registered.
     */
    public boolean isRegistered() {
        return "1".equals(isreg);
    }

    /**
     * Each channel check calls equals on the literal, so a null from yields false from all of them
     * instead of throwing.
     */
    public boolean isUC() {
        return "uc".equals(from);
    }

    public boolean isTouTiao() {
        return "toutiao".equals(from);
    }

    public boolean isKuaiShou() {
        return "kuaishou".equals(from);
    }

    public boolean isBaidu() {
        return "baidu".equals(from);
    }

    public boolean isBaidusoso() {
        return "baidusoso".equals(from);
    }
}
