/*
 * Old local account pair; its public fields can still change after construction.
 */
package com.xy.common.xysdk.data;

/**
 * 旧版本地账号
 */
public class XYAccount {

    public String account;

    public String password;

    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
