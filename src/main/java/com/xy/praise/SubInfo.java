/*
 * Plain holder of the user, role, channel and game ids a praise submit sends.
 */
package com.xy.praise;

/**
 * What a praise submit sends.
 */
public class SubInfo {
    public String uid;
    public String token;
    public String userName;
    public String sid;
    public String roleId;
    public String channel;
    public String gameId;
    public String fgameId;
}
