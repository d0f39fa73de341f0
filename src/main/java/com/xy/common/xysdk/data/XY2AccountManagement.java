/*
 * Server user status kept as strings: real-name fields, age status, phone bindings and several
 * yes/no flags, all exactly as sent.
 */
package com.xy.common.xysdk.data;

/**
 * 用户状态（getUserStatus）
 */
public class XY2AccountManagement {

    /**
     * "1" 已实名
     */
    public String isbang;

    public String realcard;

    public String realname;

    public String agestatus;

    public String pwdPhone;

    public String loginMobile;

    public String bindPhone;

    public String ismodify;

    public String isetpass;

    public String islogin;
}
