// Stand-in for the server paths the SDK calls (praise and fusion-layer login verify); each later issue adds its own.
package com.xy.standin;

import com.xy.mid_common.config.ApiService;
import com.xy.mid_common.config.XyConfig;
import com.xy.praise.AntiAddictionManager;
import com.xy.praise.CryptUtil;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

final class Paths {

    static void add(StandInServer s) {
        // praise: state (with the channelUrl, if the store holds one) and submit per "uid/gameid";
        // an unknown user or game is refused
        StandInServer.Handler praiseState = (path, q) -> {
            Map<String, String> praise = s.praise.get(q.get("uid") + "/" + q.get("gameid"));
            return praise == null ? StandInServer.reply(1, "unknown user or game", null)
                    : StandInServer.reply(0, "", StandInServer.sealed(praise, CryptUtil.key));
        };
        s.route(path(AntiAddictionManager.praiseStateUrl), StandInServer.PRAISE, praiseState);
        s.route(path(AntiAddictionManager.channelUrlUrl), StandInServer.PRAISE, praiseState);
        s.route(path(AntiAddictionManager.submitUrl), StandInServer.PRAISE, (path, q) -> {
            Map<String, String> state = s.praise.get(q.get("uid") + "/" + q.get("gameid"));
            if (state == null) {
                return StandInServer.reply(1, "unknown user or game", null);
            }
            s.submits.put(q.get("uid") + "/" + q.get("gameid"), q);
            state.put("isSubmit", "1");
            return StandInServer.reply(0, "", StandInServer.sealed(state, CryptUtil.key));
        });
        // fusion login verify: K1 plain LoginUserInfo, K2 the same encrypted with XyConfig.verify_KEY
        s.route(path(ApiService.loginVerify), StandInServer.MID, (path, q) -> {
            Map<String, String> user = user(s, q);
            return user == null ? StandInServer.reply("1", "bad token", null) : StandInServer.reply("0", "", user);
        });
        s.route(path(ApiService.fasdkloginVerify), StandInServer.MID, (path, q) -> {
            Map<String, String> user = user(s, q);
            return user == null ? StandInServer.reply("1", "bad token", null)
                    : StandInServer.reply("0", "", StandInServer.sealed(user, XyConfig.verify_KEY));
        });
    }

    /** The path of a URL setting (its host is replaced by xy.api.host). */
    static String path(String url) {
        return URI.create(url).getPath();
    }

    private static Map<String, String> user(StandInServer s, Map<String, String> q) {
        String id = s.channelTokens.get(String.valueOf(q.get("token")));
        if (id == null) {
            return null;
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("token", q.get("token"));
        user.put("loginTime", String.valueOf(System.currentTimeMillis() / 1000));
        return user;
    }
}
