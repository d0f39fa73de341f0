// Stand-in for the SDK server's login paths: password login, register, random account, and the tail every login ends in.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class LoginPaths {

    private static final Random RANDOM = new Random();

    static void add(StandInServer s) {
        // P8: a known account with its password gets the login reply (XYUserInfo)
        s.route("/sdkv3/account/login", StandInServer.XYSDK, (path, q) -> {
            String account = q.get("account");
            return account != null && password(q).equals(s.passwords.get(account)) ? sealed(user(s, account, "0"))
                    : StandInServer.reply("1", "账号或密码错误", null);
        });
        // P10: a free account is created and logged in
        s.route("/sdkv3/account/register", StandInServer.XYSDK, (path, q) -> {
            String account = q.get("account");
            if (s.passwords.putIfAbsent(account, password(q)) != null) {
                return StandInServer.reply("1", "该账号已被注册", null);
            }
            return sealed(user(s, account, "1"));
        });
        // P11: a random free account and password
        s.route("/sdkv3/account/getRegAccount", StandInServer.XYSDK, (path, q) -> {
            String account;
            do {
                account = "xy" + (100000 + RANDOM.nextInt(900000));
            } while (s.passwords.containsKey(account));
            return sealed(Map.of("status", "0", "verifyId", "", "account", account,
                    "password", "pw" + (100000 + RANDOM.nextInt(900000))));
        });
        // the tail (XYLoginCenter.completeLogin): no mini-game binding, no tips (getfcmstatus, getUserStatus: RealNamePaths)
        s.route("/sdkv3/account/getMiniGameInfo", StandInServer.XYSDK,
                (path, q) -> sealed(Map.of("is_login", 1, "is_bind_openid", 0, "is_play", 0, "openid", "")));
        s.route("/sdkv3/notice/tips", StandInServer.XYSDK, (path, q) -> sealed(Map.of("tips", "0")));
    }

    /** The login reply for account with a new token; isreg "1" right after register. */
    static Map<String, String> user(StandInServer s, String account, String isreg) {
        String id = s.uids.computeIfAbsent(account, a -> String.valueOf(10001 + s.uids.size()));
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, id);
        Map<String, String> user = new LinkedHashMap<>();
        user.put("status", "0");
        user.put("verifyId", "");
        user.put("id", id);
        user.put("token", token);
        user.put("autotoken", token);
        user.put("isreg", isreg);
        user.put("ischild", "0");
        user.put("uname", account);
        user.put("nickName", account);
        user.put("headImgUrl", "");
        user.put("sex", "0");
        user.put("loginTime", String.valueOf(System.currentTimeMillis() / 1000));
        user.put("from", "");
        user.put("mobile", "");
        return user;
    }

    /** The password is URL-encoded inside the query. */
    private static String password(Map<String, String> q) {
        return URLDecoder.decode(String.valueOf(q.get("password")), StandardCharsets.UTF_8);
    }

    static String sealed(Object data) throws Exception {
        return StandInServer.reply("0", "", StandInServer.sealed(data, StringUtils.AES_KEY));
    }
}
