// Stand-in for the SDK server's other login ways: phone-code login (codes sent by SmsPaths), the one-click token exchange,
// auto login with a saved token, and each device's list of logged-in accounts.
package com.xy.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoginWaysPaths {

    static void add(StandInServer s) {
        // P9: the code last sent to the phone logs in the phone's account (made at its first login); a code is used once
        s.route("/sdkv3/account/mobileLogin", StandInServer.XYSDK, (path, q) -> {
            String mobile = String.valueOf(q.get("mobile"));
            return SmsPaths.check(s, mobile, q.get("code")) ? phoneUser(s, mobile)
                    : StandInServer.reply("1", "验证码错误或已失效", null);
        });
        // P13: every token of the one-click sign-in stand-in stands for its one SIM's number
        s.route("/api/autoLogin/getAuthUserInfo", StandInServer.XYSDK, (path, q) ->
                q.getOrDefault("ydtoken", "").isEmpty() || q.getOrDefault("ydauthCode", "").isEmpty()
                        ? StandInServer.reply("1", "一键登录失败，请使用其他方式登录", null)
                        : phoneUser(s, s.oneClickMobile));
        // P12: a token the server gave this account's user id logs the account in again
        s.route("/sdkv3/account/sdkAutoLogin", StandInServer.XYSDK, (path, q) -> {
            String uid = String.valueOf(q.get("uid"));
            String account = String.valueOf(q.get("uname"));
            return uid.equals(s.tokens.get(String.valueOf(q.get("token")))) && uid.equals(s.uids.get(account))
                    ? LoginPaths.sealed(LoginPaths.user(s, account, "0"))
                    : StandInServer.reply("1", "登录已失效，请重新登录", null);
        });
        // AccountListFetcher: the device's list, a login recorded in it (moved to the end), an account dropped
        s.route("/sdkv3/account/accountList", StandInServer.XYSDK,
                (path, q) -> LoginPaths.sealed(new ArrayList<>(device(s, q).values())));
        s.route("/sdkv3/account/syncLoginInfo", StandInServer.XYSDK, (path, q) -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("account", q.get("account"));
            entry.put("loginTime", System.currentTimeMillis());
            entry.put("token", q.get("token"));
            entry.put("uid", q.get("uid"));
            entry.put("type", q.get("type"));
            device(s, q).remove(String.valueOf(q.get("account")));
            device(s, q).put(String.valueOf(q.get("account")), entry);
            return StandInServer.reply("0", "", null);
        });
        s.route("/sdkv3/account/deleteAccount", StandInServer.XYSDK, (path, q) -> {
            device(s, q).remove(String.valueOf(q.get("account")));
            return StandInServer.reply("0", "", null);
        });
    }

    /** The login reply for the phone's account, with its number; isreg "1" at its first login. */
    private static String phoneUser(StandInServer s, String mobile) throws Exception {
        Map<String, String> user = LoginPaths.user(s, mobile, s.uids.containsKey(mobile) ? "0" : "1");
        user.put("mobile", mobile);
        return LoginPaths.sealed(user);
    }

    /** The list of the device that sent the request (its imei). */
    private static Map<String, Map<String, Object>> device(StandInServer s, Map<String, String> q) {
        return s.deviceAccounts.computeIfAbsent(String.valueOf(q.get("imei")), k -> new LinkedHashMap<>());
    }
}
