// Stand-in for the SDK server's start-up paths: sdkConfig, sdkSettings, verify-code images, pay config, event logs.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class StartPaths {

    static void add(StandInServer s) {
        // P1, read raw with org.json (result.o/t): every ad-channel id empty, so no reporter starts
        s.route("/sdkv3/sdkinit/sdkConfig", StandInServer.XYSDK, (path, q) -> sealed(s.sdkConfig));
        // P3: theme, switches and page URLs; every field a screen dereferences is present
        s.route("/sdkv3/sdkinit/sdkSettings", StandInServer.XYSDK, (path, q) -> sealed(s.sdkSettings));
        // P4: the slide-captcha pictures (none unless a test adds some)
        s.route("/sdkv3/sdkinit/getVerifyCodeImages", StandInServer.XYSDK,
                (path, q) -> sealed(Map.of("pics", s.captchaPics)));
        // XYPayCenter.initConfig after the settings: the pay screens' real-name rules (none)
        s.route("/sdkv3/pay/payConfig", StandInServer.XYSDK,
                (path, q) -> sealed(Map.of("realnamerules", 0, "realnameremindcopywriter", "")));
        // event logs: the reply is not read
        s.route("/sdkv3/log/openisclick", StandInServer.XYSDK, (path, q) -> StandInServer.reply("0", "", null));
    }

    /** The defaults the store starts with. */
    static void fill(Map<String, Object> config, Map<String, Object> settings) {
        for (String k : new String[]{"tappid", "tappname", "kappid", "kappname", "ucappid", "ucappname", "baiduappid",
                "baiduappname", "baidusosoappid", "baidusosoappname", "gdtappid", "gdtappname", "ydappid", "permission_strategy"}) {
            config.put(k, "");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("XYTheme", "1");
        m.put("agreementSet", "0");
        m.put("agreementVersion", "");
        m.put("agreementUrl", "https://www.xy.com/agreement.html");
        m.put("privacyUrl", "https://www.xy.com/privacy.html");
        m.put("privacyUpdateUrl", "https://www.xy.com/privacy_update.html");
        m.put("guideUrl", "https://www.xy.com/guide.html");
        m.put("fcmurl", "https://www.xy.com/fcm.html");
        m.put("notice_show", "0");
        m.put("public_show", "0");
        m.put("trigger", Collections.emptyList());
        m.put("ball_show", "1");
        m.put("floatSwitchSet", Collections.emptyList());
        m.put("config_id", "");
        m.put("logoIconSet", "");
        m.put("game_age_notice", "");
        m.put("nonage_limit_login", "0");
        m.put("nonage_limit_pay", "0");
        m.put("pay_smz", "");
        m.put("yd_autologin", "0");
        m.put("risk_control_status", "0");
        m.put("risk_control_plat", "");
        m.put("risk_control_select", "[]");
        m.put("risk_control_ext", "{}");
        m.put("risk_control_app_ext", "{}");
        m.put("realname_auth_icon", "");
        m.put("realname_auth_confirm_icon", "");
        m.put("realname_auth_input_icon", "");
        m.put("realname_auth_close_icon", "");
        m.put("realname_auth_content", "");
        m.put("realname_auth_font_color", "#333333|#999999|#FF7F00");
        settings.putAll(m);
    }

    private static String sealed(Object data) throws Exception {
        return StandInServer.reply("0", "", StandInServer.sealed(data, StringUtils.AES_KEY));
    }
}
