/*
 * Asks the server whether a login must pass phone verification first, and keeps the answer in one
 * shared instance for the follow-up screens. startRiskControl resets the stored state and sends an
 * encrypted check request. It then either calls onSuccess, or stores riskType and riskMobile and
 * calls onAction. The code-sending methods read riskAccount, riskType, riskPlat and riskMobile
 * from that same state. So they need a check to have run first, and each new check replaces the
 * state for every caller.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录风控：服务端判断本次登录是否要先做手机验证
 */
public class RiskControlManager {

    public interface RiskControlCallback {

        /**
         * @param action 0 给输入的手机号发验证码，1 让用户输入手机号，2 给已知手机号（getRiskMobile）发验证码后输入验证码
         */
        void onAction(int action);

        void onSuccess(String deviceId);

        void onFail(int code, String msg);
    }

    private static final String HOST = "https://www.sdkhost.example";

    /**
     * Created eagerly; all callers share the fields below through this one instance.
     */
    private static final RiskControlManager instance = new RiskControlManager();

    private String organization = "";

    private String appId = "";

    private String riskAccount = "";

    private String riskPlat = "";

    private String riskType = "";

    private String riskMobile = "";

    /**
     * Kept from the last startRiskControl so that requestVerify can reach it later. requestVerify
     * therefore needs a check to have started first.
     */
    private RiskControlCallback callback;

    public static RiskControlManager getInstance() {
        return instance;
    }

    /**
     * Stores organization and appId, which every later risk check appends to its request.
     */
    public void init(Context context, String organization, String appId, String publicKey) {
        this.organization = organization;
        this.appId = appId;
    }

    public void startRiskControl(Activity activity, String account, String password, String plat, int loginType,
                                 final RiskControlCallback callback) {
        this.callback = callback;
        riskAccount = account;
        riskPlat = plat;
        // Cleared before the request so a failed or PASS result never leaves the previous login's
        // type or mobile behind.
        riskType = "";
        riskMobile = "";
        // The raw parameters, each with a leading ampersand, go to AESencryption together with the
        // endpoint, which builds the request URL.
        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&plat=" + plat);
        params.append("&type=" + loginType);
        params.append("&organization=" + organization);
        params.append("&appid=" + appId);
        Soul.loopGet(StringUtils.AESencryption(activity, params, HOST + "/sdkv3/risk/check"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // A non-zero errNo ends here with the server's message and leaves riskType
                        // and riskMobile empty.
                        if (!resp.isSuccess()) {
                            callback.onFail(-1, resp.msg);
                            return;
                        }
                        try {
                            JSONObject info = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                            // A riskLevel of PASS needs no verification, and onSuccess receives
                            // the device id from StringUtils.imei.
                            if ("PASS".equals(info.optString("riskLevel"))) {
                                callback.onSuccess(StringUtils.imei);
                                return;
                            }
                            riskType = info.optString("riskType");
                            riskMobile = info.optString("mobile");
                            // riskType "3" maps to action 2, where the code goes to the stored
                            // mobile and the user only enters it. Any other type maps to action 1,
                            // where the user enters a number first. Action 0 never comes from
                            // here; only requestVerify sends it.
                            callback.onAction("3".equals(riskType) ? 2 : 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Decrypted text that isn't a JSON object reports code -1 with an
                            // empty message.
                            callback.onFail(-1, "");
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        // Request failures pass the HTTP code and message straight through to the
                        // callback.
                        callback.onFail(response.code(), response.message());
                    }
                });
    }

    public void startCheck(Activity activity, String account, String password, String plat, int loginType,
                           RiskControlCallback callback) {
        startRiskControl(activity, account, password, plat, loginType, callback);
    }

    /**
     * 给 phone 发风控验证码
     */
    public void sendRiskCode(Activity activity, String phone, XYJsonCallback<XYCommonResp<EncryptedPayload>> jsonCallback) {
        StringBuilder params = new StringBuilder();
        params.append("&mobile=" + phone);
        params.append("&account=" + riskAccount);
        params.append("&type=" + riskType);
        params.append("&plat=" + riskPlat);
        // The caller's callback receives the raw encrypted reply and must decrypt it itself.
        Soul.loopGet(StringUtils.AESencryption(activity, params, HOST + "/sdkv3/risk/sendCode")).execute(jsonCallback);
    }

    /**
     * 给服务端已知的手机号发风控验证码
     */
    public void checkRiskCode(Activity activity, XYJsonCallback<XYCommonResp<EncryptedPayload>> jsonCallback) {
        // Uses the mobile saved by the last check, which is empty when the server returned none.
        sendRiskCode(activity, riskMobile, jsonCallback);
    }

    public void prepareVerify(Activity activity, XYJsonCallback<XYCommonResp<EncryptedPayload>> jsonCallback) {
        checkRiskCode(activity, jsonCallback);
    }

    /**
     * 手机号已输入（或要重发）：让发起方给它发验证码
     */
    public void requestVerify(Activity activity) {
        // Only forwards action 0 to the callback saved by the last startRiskControl; no request is
        // sent here.
        callback.onAction(0);
    }

    public void reportRisk(String event, String viewId, String extra) {
        // Writes the event to the debug log only; nothing goes over the network.
        Log.d("RiskControl", event + " " + viewId + " " + extra);
    }

    public String getRiskType() {
        return riskType;
    }

    public String getRiskMobile() {
        return riskMobile;
    }

    public String getRiskAccount() {
        return riskAccount;
    }
}
