/*
 * Sends encrypted GET requests to the account endpoint. Each public method picks an action name
 * and builds query text, and send encrypts it (with the device imei appended), runs the request
 * and decrypts a successful payload. Only fetchAccounts passes a callback. The sync and delete
 * calls pass none, so their replies and failures reach no caller.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 * The server's list of the accounts logged in on this device (the request's imei): a JSON array of
 * {account, loginTime, token, uid, type}. The callers merge it into the local history (AccountHistoryLoader).
 */
public class AccountListFetcher {

    /**
     * send appends the action name straight after this base, and the trailing slash separates the
     * two.
     */
    private static final String URL = "https://api.gamesdk.example/sdkv3/account/";

    /** onSuccess gets the list's JSON text; onFail(-1, msg) on a refusal, (HTTP code, message) on a failure. */
    public static void fetchAccounts(Activity activity, AccountListCallback callback) {
        // The builder is empty, so after AESencryption appends the imei, that imei is the only
        // parameter sent.
        send(activity, "accountList", new StringBuilder(), callback);
    }

    /**
     * Same call as fetchAccounts.
     */
    public static void fetchAccountList(Activity activity, AccountListCallback callback) {
        fetchAccounts(activity, callback);
    }

    /** Records a completed login in the server's list: the account's entry gets the new token and time. */
    public static void syncLoginInfo(Activity activity, String uid, String token, String account, String type) {
        // Builds text such as "&uid=42&token=abc&account=u1&type=1". The whole text is then
        // encrypted, so no field appears in the plain URL.
        send(activity, "syncLoginInfo", new StringBuilder().append("&uid=" + uid).append("&token=" + token)
                .append("&account=" + account).append("&type=" + type), null);
    }

    /**
     * Forwards its arguments unchanged to syncLoginInfo.
     */
    public static void fetch(Activity activity, String uid, String token, String account, String type) {
        syncLoginInfo(activity, uid, token, account, type);
    }

    public static void deleteAccount(Activity activity, String account) {
        // Passes no callback, so the outcome of the deletion is not reported.
        send(activity, "deleteAccount", new StringBuilder().append("&account=" + account), null);
    }

    private static void send(Activity activity, String path, StringBuilder params, final AccountListCallback callback) {
        // The URL carries o and t. The JsonCallback parses the reply body as an XYCommonResp
        // wrapping an EncryptedPayload.
        Soul.loopGet(StringUtils.AESencryption(activity, params, URL + path))
                .execute(new JsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // The null check comes after parsing, so calls without a callback still
                        // complete the request and simply drop the reply.
                        if (callback == null) {
                            return;
                        }
                        if (resp.isSuccess()) {
                            // result.key serves as the t text for decryption. AESdecrypt yields
                            // null for an unreadable payload, and that null reaches onSuccess as
                            // is.
                            callback.onSuccess(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                        } else {
                            // A refusal by the server reports -1 with the server's msg, which
                            // keeps it apart from the HTTP codes sent from onError.
                            callback.onFail(-1, resp.msg);
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        // The base handler runs before the caller's onFail is called.
                        super.onError(response);
                        if (callback != null) {
                            callback.onFail(response.code(), response.message());
                        }
                    }
                });
    }
}
