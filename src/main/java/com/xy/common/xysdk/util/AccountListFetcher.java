package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xy.common.xysdk.Interface.AccountListCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's list of logged-in accounts: a JSON array of {account, loginTime, token, uid, type}
 * kept in SharedPreferences.
 */
public class AccountListFetcher {

    private static final String FILE_NAME = "xy_account_list";

    private static final String KEY_ACCOUNTS = "accounts";

    public static void fetchAccounts(Activity activity, AccountListCallback callback) {
        try {
            callback.onSuccess(load(activity).toString());
        } catch (JSONException e) {
            callback.onFail(-1, e.getMessage());
        }
    }

    public static void fetchAccountList(Activity activity, AccountListCallback callback) {
        fetchAccounts(activity, callback);
    }

    /** Records a completed login: the account's entry is replaced with the new token and time. */
    public static void syncLoginInfo(Activity activity, String uid, String token, String account, String type) {
        try {
            JSONArray accounts = remove(load(activity), account);
            JSONObject entry = new JSONObject();
            entry.put("account", account);
            entry.put("loginTime", System.currentTimeMillis());
            entry.put("token", token);
            entry.put("uid", uid);
            entry.put("type", type);
            accounts.put(entry);
            save(activity, accounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetch(Activity activity, String uid, String token, String account, String type) {
        syncLoginInfo(activity, uid, token, account, type);
    }

    public static void deleteAccount(Activity activity, String account) {
        try {
            save(activity, remove(load(activity), account));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONArray load(Context context) throws JSONException {
        return new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
    }

    private static void save(Context context, JSONArray accounts) {
        prefs(context).edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
    }

    private static JSONArray remove(JSONArray accounts, String account) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject entry = accounts.getJSONObject(i);
            if (!entry.optString("account").equals(account)) {
                kept.put(entry);
            }
        }
        return kept;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
