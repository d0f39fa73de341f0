/*
 * Mutable order fields the game fills in; recharge reads them in its own order, using productName
 * twice and callbackUrl as the final argument.
 */
package com.xy.mid_common.config;

/**
 * An order the game hands to XYSdk.recharge.
 */
public class PayInfo {
    public String money;
    public String productId;
    public String productName;
    public String gameUid;
    public String orderId;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String callbackUrl;
    public String extra1;
    public String extra2;
}
