// Stand-in for the SDK server's privacy-update, real-name and anti-addiction paths, and the user status.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real names: an 18-character ID number (17 digits, then a digit or X) whose characters 7-14 are a past birth
 * date; 18 or older is an adult (user type 2), younger a minor (3 under 8, 4 under 16, 5 under 18), who is always
 * outside the allowed hours (spec_limit 1). With the settings' nonage_limit_login "1" a user not yet real-named
 * must verify (user type 1, unsmz_limit_login 2); otherwise nobody is limited.
 */
final class RealNamePaths {

    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    static void add(StandInServer s) {
        Map<String, String> names = new ConcurrentHashMap<>(); // user id → real name
        // P28: after login is_tan "1" when the user agreed an older privacy version; is_agree=yes records the new one
        s.route("/sdkv3/notice/tanPrivacy", StandInServer.XYSDK, (path, q) -> {
            String uid = String.valueOf(q.get("uid"));
            String version = String.valueOf(q.get("privacy_version"));
            if ("yes".equals(q.get("is_agree"))) {
                s.privacyVersions.put(uid, version);
                return StandInServer.reply("0", "", null);
            }
            String agreed = s.privacyVersions.get(uid);
            return sealed("", Map.of("is_tan", agreed != null && !agreed.equals(version) ? "1" : "0"));
        });
        // P18: a well-formed ID number is kept for the token's user
        s.route("/sdkv3/profile/userVerified", StandInServer.XYSDK, (path, q) -> {
            String uid = String.valueOf(q.get("uid"));
            if (!uid.equals(s.tokens.get(String.valueOf(q.get("token"))))) {
                return StandInServer.reply("1", "登录已失效", null);
            }
            String card = String.valueOf(q.get("idNumber"));
            int type = userType(card);
            if (type == 0 || String.valueOf(q.get("name")).isEmpty()) {
                return StandInServer.reply("1", "身份证号码有误", null);
            }
            s.realCards.put(uid, card);
            names.put(uid, String.valueOf(q.get("name")));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("status", "0");
            result.put("source", "");
            result.put("unsmzLimitLogin", 0);
            result.put("antiAddictionLoginType", type);
            result.put("loginLimit", type == 2 ? 0 : 1);
            result.put("timeLimit", 0);
            return sealed("实名认证成功", result);
        });
        // P17: a token's user, real-named once verified here, with its password and phone state (SecurityPaths)
        s.route("/sdkv3/profile/getUserStatus", StandInServer.XYSDK, (path, q) -> {
            String uid = s.tokens.get(String.valueOf(q.get("token")));
            if (uid == null) {
                return StandInServer.reply("1", "登录已失效", null);
            }
            String card = s.realCards.get(uid);
            return sealed("", SecurityPaths.status(s, q.get("token"), card == null ? Map.of("isbang", "0", "realcard", "", "realname", "")
                    : Map.of("isbang", "1", "realcard", card, "realname", names.get(uid), "agestatus", userType(card) == 2 ? "1" : "0")));
        });
        // P19: the user's anti-addiction state in the login tail
        s.route("/sdkv3/profile/getfcmstatus", StandInServer.XYSDK, (path, q) -> {
            String card = s.realCards.get(String.valueOf(q.get("uid")));
            int type = card != null ? userType(card) : "1".equals(s.sdkSettings.get("nonage_limit_login")) ? 1 : 0;
            return sealed("", Map.of("usertype", type, "unsmz_limit_login", type == 1 ? 2 : 0, "onlineTimeMi", 0,
                    "spec_limit", type == 0 || type == 2 ? 0 : 1, "accum_limit", 0));
        });
        // P20: a minor's playing-time tip
        s.route("/sdkv3/profile/getGameOnlineTimeInfo", StandInServer.XYSDK,
                (path, q) -> sealed("", Map.of("timeTips", "未成年人仅可在周五、周六、周日和法定节假日20时至21时游戏")));
    }

    /** 2 adult, 3 to 5 a minor, 0 not an ID number. */
    static int userType(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return 0;
        }
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 14), BIRTH);
            int age = Period.between(birth, LocalDate.now()).getYears();
            return birth.isAfter(LocalDate.now()) ? 0 : age >= 18 ? 2 : age >= 16 ? 5 : age >= 8 ? 4 : 3;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String sealed(String msg, Object data) throws Exception {
        return StandInServer.reply("0", msg, StandInServer.sealed(data, StringUtils.AES_KEY));
    }
}
