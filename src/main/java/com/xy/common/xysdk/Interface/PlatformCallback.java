/*
 * Lets the platform picker report which id the login should use.
 */
package com.xy.common.xysdk.Interface;

/**
 * 平台选择：微信（使用小游戏 openid）或其他（使用用户 id）
 */
public interface PlatformCallback {

    void onOpenidChosen();

    void onUserIdChosen();
}
