/*
 * Mini-game openid plus three integer flags for login, binding and play state.
 */
package com.xy.common.xysdk.data;

/**
 * 微信小游戏信息
 */
public class GameOpenid {

    public String openid;

    public int is_login;

    public int is_bind_openid;

    public int is_play;
}
