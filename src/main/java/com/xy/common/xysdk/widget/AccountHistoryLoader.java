/*
 * Keeps the device's login history as one JSON array string in the private "xy_account_history"
 * preferences. Every change reads the whole list with Gson, edits it in memory and writes it all
 * back. getAccounts builds a new list on each call, so callers can modify it without touching
 * storage.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号，最近登录的在前
 */
public class AccountHistoryLoader {

    private static final String FILE = "xy_account_history";

    private static final String KEY = "accounts";

    private final SharedPreferences preferences;

    public AccountHistoryLoader(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public List<AccountInfo> getAccounts() {
        // A missing key reads as "[]" and gives an empty list. The null check covers stored
        // content that Gson turns into null, such as "null".
        List<AccountInfo> list = new Gson().fromJson(preferences.getString(KEY, "[]"), new TypeToken<List<AccountInfo>>() {
        }.getType());
        return list == null ? new ArrayList<AccountInfo>() : list;
    }

    public List<AccountInfo> loadAccounts() {
        return getAccounts();
    }

    public List<AccountInfo> load() {
        return getAccounts();
    }

    /**
     * 按账号新增或覆盖，并移到最前
     */
    public void save(AccountInfo info) {
        List<AccountInfo> list = getAccounts();
        // Removing first means logging in again replaces the old entry, so each account appears at
        // most once.
        remove(list, info.getAccount());
        list.add(0, info);
        write(list);
    }

    public void saveAccount(AccountInfo info) {
        save(info);
    }

    public void removeAccount(String account) {
        List<AccountInfo> list = getAccounts();
        remove(list, account);
        write(list);
    }

    private static void remove(List<AccountInfo> list, String account) {
        // Walks backwards so that removing index i does not shift entries still to be checked,
        // which removes every match. Passing a null account removes nothing.
        for (int i = list.size() - 1; i >= 0; i--) {
            String saved = list.get(i).getAccount();
            if (saved != null && saved.equals(account)) {
                list.remove(i);
            }
        }
    }

    private void write(List<AccountInfo> list) {
        // apply() updates the in-memory preferences at once and writes the file later, so the next
        // getAccounts already sees this list.
        preferences.edit().putString(KEY, new Gson().toJson(list)).apply();
    }
}
