/*
 * Holds one login record as a mutable bean. The no-argument constructor and the setters let it be
 * filled field by field. The second constructor sets the six core fields in one call.
 */
package com.xy.common.xysdk;

/**
 * 本地历史账号 / 服务端账号列表中的一条登录记录
 */
public class AccountInfo {

    private String account;

    private String password;

    private long loginTime;

    private String uid;

    private String token;

    /**
     * "0" 账号密码登录，其他为手机号登录
     */
    private String type;

    private String autoToken;

    /**
     * Every new record starts with "0" here, whichever constructor built it, until setShareToken
     * replaces it.
     */
    private String shareToken = "0";

    private String status;

    private String cloudFlag;

    public AccountInfo() {
    }

    /**
     * Sets only account, password, loginTime, uid, token and type. autoToken, status and cloudFlag
     * stay null, and shareToken keeps its "0" default.
     */
    public AccountInfo(String account, String password, long loginTime, String uid, String token, String type) {
        this.account = account;
        this.password = password;
        this.loginTime = loginTime;
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the same value as getUid, so code that uses either name reads the uid field.
     */
    public String getId() {
        return getUid();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCloudFlag(String cloudFlag) {
        this.cloudFlag = cloudFlag;
    }
}
