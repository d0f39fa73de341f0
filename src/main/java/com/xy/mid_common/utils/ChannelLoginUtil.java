/*
 * Verifies a channel login by sending the caller's query, encrypted with
 * NetworkUtil.AESencryption, to one of two server endpoints, and reports the outcome to a
 * LoginVerifyCallback. The endpoint depends on which XyConfig init flag is set. With isInit, the
 * reply already carries a LoginUserInfo. With only isFaInit, the reply carries an EData payload
 * that is AES-decrypted and parsed with Gson into a LoginUserInfo. A rejected reply, a decrypt
 * failure or no init ends in onFail(-1), and a transport error ends in onFail(-2).
 */
package com.xy.mid_common.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.mid_common.bean.EData;
import com.xy.mid_common.bean.LoginUserInfo;
import com.xy.mid_common.bean.XYCommonResp;
import com.xy.mid_common.callback.LoginVerifyCallback;
import com.xy.mid_common.config.ApiService;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.XyConfig;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class ChannelLoginUtil {
    /**
     * ysChannelId becomes a path segment and json holds the query to encrypt. The callback fires
     * later from the network callbacks, except when neither flag is set, where onFail runs before
     * this method returns.
     */
    public static void loginVerify(final Activity context, final String ysChannelId, final StringBuilder json, final LoginVerifyCallback callback) {
        String url;
        // isInit is checked first, so the first endpoint wins when both flags are set. Its path
        // puts XyConfig.gameFlag between the channel id and ChannelConfig.xyChannelId.
        if (XyConfig.isInit) {
            url = NetworkUtil.AESencryption(context, json, ApiService.loginVerify+ysChannelId+"/"+ XyConfig.gameFlag + "/" + ChannelConfig.xyChannelId, ApiService.funsion_aesKey);
            Soul.loopGet(url).execute(new JsonCallback<XYCommonResp<LoginUserInfo>>(new TypeToken<XYCommonResp<LoginUserInfo>>() {
            }) {
                @Override
                public void onSuccess(Response<XYCommonResp<LoginUserInfo>> response) {
                    // The body's success flag, not the HTTP status, decides the outcome. A failure
                    // message is only logged, and the callback gets an empty message.
                    if (response.body().isSuccess()) {
                        LoginUserInfo userInfo = response.body().result;
                        callback.onSuccess(userInfo);
                    } else {
                        LogUtil.e("==== result fail :" + response.body().msg);
                        callback.onFail(-1,"");
                    }
                }
                @Override
                public void onError(Response<XYCommonResp<LoginUserInfo>> response) {
                    // The super call keeps JsonCallback's own error handling before the error is
                    // reported as -2.
                    super.onError(response);
                    callback.onFail(-2,"");
                }
            });
        } else if (XyConfig.isFaInit) {
            // The same encrypted query goes to the second endpoint, whose path is only the channel
            // id then xyChannelId.
            url = NetworkUtil.AESencryption(context, json, ApiService.fasdkloginVerify  + ysChannelId + "/" + ChannelConfig.xyChannelId, ApiService.funsion_aesKey);
            //请求地址
            Soul.loopGet(url).execute(new JsonCallback<XYCommonResp<EData>>(new TypeToken<XYCommonResp<EData>>() {
            }) {
                @Override
                public void onSuccess(Response<XYCommonResp<EData>> response) {
                    LogUtil.e("==== result onSuccess :" + response.body());
                    if (response.body().isSuccess()) {
                        EData data = response.body().result;
                        String content = null;
                        // Decryption uses XyConfig.verify_KEY, not ApiService.funsion_aesKey,
                        // which encrypted the request. On an exception the return ends the handler
                        // after onFail(-1), so nothing is parsed.
                        try {
                            //b64密文 t偏移量
                            content = AesUtil.Decrypt(data.o, XyConfig.verify_KEY, data.t);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(-1, "");
                            return;
                        }
                        // The decrypted text is JSON that Gson maps onto LoginUserInfo before
                        // callback.onSuccess is called.
                        LogUtil.e("====loginUserInfo" + content);
                        //需要自勉强转对象
                        LoginUserInfo userInfo = new Gson().fromJson(content,LoginUserInfo.class);
                        //登录通知
                        callback.onSuccess(userInfo);
                    } else {
                        callback.onFail(-1,"");
                    }
                }
                @Override
                public void onError(Response<XYCommonResp<EData>> response) {
                    super.onError(response);
                    callback.onFail(-2,"");
                }
            });
        } else {
            // With neither flag set no request is made; url is set to empty so the final log has a
            // value.
            url="";
            callback.onFail(-1, "");
        }
        // Runs on every call, logging the encrypted request URL or the empty string.
        LogUtil.e(" loginVerify:" + url);
    }

}
