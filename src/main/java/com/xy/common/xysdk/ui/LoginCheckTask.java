/*
 * Decides, each time it runs, which login path to take, using static state shared with the login
 * center and presenter. It stops when `loginFlag` is off, and shows the user agreement first when
 * settings require it and it has not yet been accepted. It then publishes the callback and handles
 * the one-shot `StringUtils.loginType` redirects, followed by a single first-time other-login
 * callback. Otherwise it loads the stored account history and, on every channel except "TT",
 * merges the server's account list into it before calling `startLoginFlow`.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.AccountListFetcher;
import com.xy.common.xysdk.widget.AccountHistoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginCheckTask implements Runnable {

    final XYLoginCenter loginCenter;

    final Context context;

    final XYLoginCallback callback;

    /**
     * Passed through unchanged to `startLoginFlow` on every path that reaches it.
     */
    final boolean force;

    LoginCheckTask(final XYLoginCenter loginCenter, final Context context,
                   final XYLoginCallback callback, final boolean force) {
        this.loginCenter = loginCenter;
        this.context = context;
        this.callback = callback;
        this.force = force;
    }

    @Override
    public void run() {
        // When the flag is off nothing happens at all, and the callback is not even stored on the
        // login center.
        if (!XYLoginCenter.loginFlag) {
            return;
        }
        // The agreement check runs before the callback is registered, so an unaccepted agreement
        // ends this run with only the prompt shown.
        if (XYSdkPresenter.getSettings(context) != null && XYSdkPresenter.getSettings(context).agreementSet != null
                && XYSdkPresenter.getSettings(context).agreementSet.equals("2") && PreferenceUtils.getUserAgreem(context) == 0) {

            XYLoginCenter.instance().userAgreement(((Activity) context), "1");
            return;
        }
        // Clears the in-progress flag and stores the callback on the singleton so later screens
        // report their result to it.
        loginCenter.isStartLoging = false;
        XYLoginCenter.instance().callback = callback;
        // Both redirect types reset `loginType` to 0 before launching, so they fire once and the
        // next run takes the normal path. Type 2 also stacks the login theme screen on top, with
        // `changName` prefilled.
        if (StringUtils.loginType == 1) {
            StringUtils.loginType = 0;
            context.startActivity(new Intent(context, XYChangeAccountActivity.class));

            return;
        } else if (StringUtils.loginType == 2) {
            StringUtils.loginType = 0;
            context.startActivity(new Intent(context, XYChangeAccountActivity.class));
            context.startActivity(new Intent(context, XYLoginThemeActivity.class)
                    .putExtra("code", 2).putExtra("showAccout", StringUtils.changName)
                    .putExtra("isNeedBack", true).putExtra("isset", true));

            return;
        }
        // Defaults to true when the preference has never been stored.
        boolean isFirstLogin = ((Boolean) SharedPreferencesUtil.getParam(context, "isFirstLogin", true)).booleanValue();

        // The flag is cleared before the callback so this shortcut fires only once while it stays
        // false.
        if (isFirstLogin && XYSdkPresenter.isOtherLogin && XYSdkPresenter.isFirstOtherLogin) {
            XYSdkPresenter.isFirstOtherLogin = false;
            XYLoginCenter.instance().xyOtherLoginCallback.onLoginSuccess();
            return;
        }

        // If loading the history throws, the empty list is kept and the flow continues with no
        // stored accounts.
        List<AccountInfo> list = new ArrayList<>();
        try {
            list = new AccountHistoryLoader(context).getAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "TT" channel lock skips the server sync and starts the flow straight from local
        // history.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {
            loginCenter.startLoginFlow(context, list, force, isFirstLogin);
        } else {
            // Built in the same order as `list`, so index i in `listName`, `listLoginTime` and
            // `list` refers to the same account; the callback relies on this.
            final List<String> listName = new ArrayList<String>();
            final List<Long> listLoginTime = new ArrayList<Long>();
            if (list.size() > 0) {
                for (AccountInfo info : list) {


                    listName.add(info.getAccount());
                    listLoginTime.add(info.getLoginTime());
                }
            }


            // The cast requires `context` to be an Activity on this path.
            AccountListFetcher.fetchAccountList(((Activity) context), new AccountSyncCallback(listName, listLoginTime, list, isFirstLogin));

        }


    }


    /**
     * Merges server account data into the local history and then always starts the login flow,
     * whether the fetch succeeds, fails or returns malformed JSON.
     */
    class AccountSyncCallback implements AccountListCallback {
        List<String> listName;

        List<Long> listLoginTime;

        List<AccountInfo> list;

        boolean isFirstLogin;


        AccountSyncCallback(List<String> listName, List<Long> listLoginTime, List<AccountInfo> list, boolean isFirstLogin) {
            super();
            this.listName = listName;
            this.listLoginTime = listLoginTime;
            this.list = list;
            this.isFirstLogin = isFirstLogin;

        }

        @Override
        public void onSuccess(String responseData) {
            try {
                JSONArray dataInfo = new JSONArray(responseData);
                if (dataInfo.length() > 0) {
                    for (int i = 0; i < dataInfo.length(); i++) {
                        JSONObject accountInfo = dataInfo.getJSONObject(i);
                        String nameTemp = accountInfo.optString("account");
                        // Matching is case-sensitive and `indexOf` takes the first local entry
                        // with that name. For example, local time 1000 and server time 2000
                        // replaces the token and time, while an equal or older server time leaves
                        // the entry untouched.
                        if (listName.contains(nameTemp)) {
                            int index = listName.indexOf(nameTemp);
                            if (listLoginTime.get(index) < accountInfo.optLong("loginTime")) {
                                (list.get(index)).setToken(accountInfo.optString("token"));
                                (list.get(index)).setLoginTime(accountInfo.optLong("loginTime"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error partway through keeps the updates already made and still starts
                // the flow.
                e.printStackTrace();
            }
            loginCenter.startLoginFlow(context, list, force, isFirstLogin);


        }

        @Override
        public void onFail(int status, String msg) {

            // On a failed fetch the local history is used unchanged.
            loginCenter.startLoginFlow(context, list, force, isFirstLogin);
        }
    }

}
