/*
 * Plain holder that XYSdk's login callback fills from the SDK's user before handing it to the
 * game.
 */
package com.xy.mid_common.bean;

/**
 * User handed to the game on login.
 */
public class XYUserInfo {
    public String id;
    public String token;
    public String loginTime;
}
