// Stand-in for the SDK server's paths behind the float ball and user centre: the VIP service switches, the portal's downloads.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

final class FloatBallPaths {

    static void add(StandInServer s) {
        // B2 getVipService: XY2VipkfpopBean from the store (by default no prompt at login or on a ball tap,
        // the VIP icon shown); a token the server does not know is refused
        s.vipService.put("vip_kfchat_pop_status", "0");
        s.vipService.put("clickFloatingBall", "0");
        s.vipService.put("vip_kfchat_ball", "1");
        s.route("/sdkv3/profile/getVipService", StandInServer.XYSDK, (path, q) ->
                s.tokens.containsKey(String.valueOf(q.get("token")))
                        ? StandInServer.reply("0", "", StandInServer.sealed(s.vipService, StringUtils.AES_KEY))
                        : StandInServer.reply("1", "登录已失效", null));
        // the float portal's file host: a download the page starts gets these bytes
        s.route("/portal/files/", (o, t) -> "", (path, q) -> "APK");
    }
}
