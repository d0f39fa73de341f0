// Stand-in for the SDK server's account-security paths: forgotten password, set/change password, bind phone, risk checks.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SecurityPaths {

    static void add(StandInServer s) {
        // accounts whose phone code passed in the forgotten-password steps; verifyId → uid allowed one pwdEdit;
        // account → the phone its last risk check passed with
        Set<String> resetting = ConcurrentHashMap.newKeySet();
        Map<String, String> edits = new ConcurrentHashMap<>();
        Map<String, String> riskPhones = new ConcurrentHashMap<>();

        // P25: the account's phone, or errNo 204 when it has none
        s.route("/sdkv3/profile/getUserMobile", StandInServer.XYSDK, (path, q) -> {
            String account = decode(q.get("account"));
            if (!s.passwords.containsKey(account) && !s.uids.containsKey(account)) {
                return StandInServer.reply("1", "账号不存在", null);
            }
            String mobile = s.phones.get(account);
            return mobile == null ? StandInServer.reply("204", "该账号未绑定手机", null) : sealed(Map.of("mobile", mobile), "");
        });
        // P26: the code sent to that phone lets the account set a new password once (P27)
        s.route("/sdkv3/profile/authCode", StandInServer.XYSDK, (path, q) -> {
            String account = q.get("account");
            if (!String.valueOf(q.get("mobile")).equals(s.phones.get(account)) || !SmsPaths.check(s, q.get("mobile"), q.get("code"))) {
                return StandInServer.reply("1", "验证码错误", null);
            }
            resetting.add(account);
            return sealed(Map.of("status", "0", "verifyId", ""), "");
        });
        s.route("/sdkv3/profile/pwdSet", StandInServer.XYSDK, (path, q) -> {
            if (!resetting.remove(q.get("account"))) {
                return StandInServer.reply("1", "请先完成手机验证", null);
            }
            s.passwords.put(q.get("account"), decode(q.get("password")));
            return sealed(Map.of("status", "0", "verifyId", ""), "密码设置成功");
        });
        // P22 (change): the old password; P23 (set): the code of the last SMS to the bound phone. Each allows one P24.
        s.route("/sdkv3/profile/verifyPwd", StandInServer.XYSDK, (path, q) -> {
            String account = account(s, q.get("token"));
            if (account == null || !decode(q.get("password")).equals(s.passwords.get(account))) {
                return StandInServer.reply("1", "原密码错误", null);
            }
            return edit(edits, s.uids.get(account));
        });
        s.route("/sdkv3/profile/verifyCode", StandInServer.XYSDK, (path, q) -> {
            String account = account(s, q.get("token"));
            String mobile = q.get("mobile");
            if (account == null || !String.valueOf(mobile).equals(s.phones.get(account))
                    || !String.valueOf(mobile).equals(s.verifyIds.get(q.get("verifyId"))) || !SmsPaths.check(s, mobile, q.get("verifyToken"))) {
                return StandInServer.reply("1", "验证码错误", null);
            }
            return edit(edits, s.uids.get(account));
        });
        // P24: the new password and a new token
        s.route("/sdkv3/profile/pwdEdit", StandInServer.XYSDK, (path, q) -> {
            String account = account(s, q.get("token"));
            if (account == null || !s.uids.get(account).equals(edits.remove(String.valueOf(q.get("verifyId"))))) {
                return StandInServer.reply("1", "验证已失效，请重新验证", null);
            }
            s.passwords.put(account, decode(q.get("password")));
            String token = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(token, s.uids.get(account));
            return sealed(Map.of("status", "0", "access_token", token), "密码修改成功");
        });
        // P21: the code of the phone's last SMS, with that send's verifyId
        s.route("/sdkv3/profile/bindMobileV2", StandInServer.XYSDK, (path, q) -> {
            String account = account(s, q.get("token"));
            String mobile = q.get("mobile");
            if (account == null) {
                return StandInServer.reply("1", "登录已失效", null);
            }
            if (!String.valueOf(mobile).equals(s.verifyIds.get(q.get("verifyId")))) {
                return StandInServer.reply("1", "验证码已失效，请重新获取", null);
            }
            if (!SmsPaths.check(s, mobile, q.get("code"))) {
                return StandInServer.reply("1", "验证码错误", null);
            }
            s.phones.put(account, mobile);
            return sealed(Map.of("islogin", "1", "status", "0", "verifyId", ""), "绑定成功");
        });
        // RiskControlManager: every checked login needs a phone code: to the phone a check passed with before
        // (riskType 3), else to one the user gives (riskType 1)
        s.route("/sdkv3/risk/check", StandInServer.XYSDK, (path, q) -> {
            String mobile = riskPhones.getOrDefault(String.valueOf(q.get("account")), "");
            return sealed(Map.of("riskLevel", "REVIEW", "riskType", mobile.isEmpty() ? "1" : "3", "mobile", mobile), "");
        });
        s.route("/sdkv3/risk/sendCode", StandInServer.XYSDK, (path, q) -> {
            String mobile = q.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return StandInServer.reply("1", "手机号格式错误", null);
            }
            SmsPaths.send(s, mobile);
            return StandInServer.reply("0", "验证码已发送", null);
        });
        // P14: the envelope only
        s.route("/sdkv3/account/riskMobileHandle", StandInServer.XYSDK, (path, q) -> {
            if (!SmsPaths.check(s, q.get("mobile"), q.get("code"))) {
                return StandInServer.reply("1", "验证码错误", null);
            }
            riskPhones.put(q.get("account"), q.get("mobile"));
            return StandInServer.reply("0", "验证成功", null);
        });
        // P15: a slide that moved the slider passes
        s.route("/sdkv3/account/captchaVerify", StandInServer.XYSDK, (path, q) ->
                sealed(Map.of("status", q.getOrDefault("sliding_value", "0").matches("0*") ? "FAIL" : "PASS"), ""));
    }

    /** getUserStatus (P17): base plus the account's password and phone state. */
    static Map<String, String> status(StandInServer s, String token, Map<String, String> base) {
        String account = account(s, token);
        String mobile = s.phones.getOrDefault(String.valueOf(account), "");
        Map<String, String> status = new LinkedHashMap<>(base);
        status.put("isetpass", s.passwords.containsKey(String.valueOf(account)) ? "1" : "0");
        status.put("bindPhone", mobile);
        status.put("pwdPhone", mobile);
        status.put("loginMobile", mobile);
        status.put("islogin", mobile.isEmpty() ? "0" : "1");
        return status;
    }

    /** The logged-in account of token, or null. */
    private static String account(StandInServer s, String token) {
        String uid = s.tokens.get(String.valueOf(token));
        for (Map.Entry<String, String> e : s.uids.entrySet()) {
            if (e.getValue().equals(uid)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String edit(Map<String, String> edits, String uid) throws Exception {
        String verifyId = UUID.randomUUID().toString().replace("-", "");
        edits.put(verifyId, uid);
        return sealed(Map.of("status", "0", "verifyId", verifyId), "验证成功");
    }

    /** A query value the client URL-encoded (account, password). */
    private static String decode(String value) {
        return URLDecoder.decode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static String sealed(Object data, String msg) throws Exception {
        return StandInServer.reply("0", msg, StandInServer.sealed(data, StringUtils.AES_KEY));
    }
}
