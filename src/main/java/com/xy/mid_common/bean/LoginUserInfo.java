/*
 * Plain holder of the id, token and login time a server check returns.
 */
package com.xy.mid_common.bean;

/**
 * User verified by the fusion server.
 */
public class LoginUserInfo {
    public String id;
    public String token;
    public String loginTime;
}
