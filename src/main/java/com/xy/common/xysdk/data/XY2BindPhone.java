/*
 * Decrypted reply of the phone and code flows: status, verifyId, credentials, login flag and
 * access token.
 */
package com.xy.common.xysdk.data;

/**
 * 绑定手机 / 注册 / 验证码等接口的解密结果；status "0" 为无需二次验证
 */
public class XY2BindPhone {

    public String status;

    public String verifyId;

    public String account;

    public String password;

    public String islogin;

    public String access_token;
}
