/*
 * Settings parsed from sdkSettings, each kept as the server sent it. The risk_control_* text
 * fields hold JSON that callers must parse a second time.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * sdkSettings：协议、公告、悬浮球、一键登录、风控、实名皮肤与支付规则
 */
public class XY2Settings {

    public String XYTheme;

    public String agreementSet;

    public String agreementUrl;

    public String agreementVersion;

    public String privacyUrl;

    public String privacyUpdateUrl;

    public String guideUrl;

    public String fcmurl;

    public String notice_show;

    public String public_show;

    /**
     * List fields such as this one stay null when the key is missing, so callers check before
     * iterating.
     */
    public List<String> trigger;

    public String ball_show;

    public List<String> floatSwitchSet;

    public String config_id;

    public String logoIconSet;

    public String game_age_notice;

    public String nonage_limit_login;

    public String nonage_limit_pay;

    public String pay_smz;

    public String yd_autologin;

    public String risk_control_status;

    public String risk_control_plat;

    /**
     * JSON 数组文本，需要风控的登录方式
     */
    public String risk_control_select;

    /**
     * JSON 对象文本：orgnization、android_public_key
     */
    public String risk_control_ext;

    /**
     * JSON 对象文本，按 gameId 给出 appid
     */
    public String risk_control_app_ext;

    public String realname_auth_icon;

    public String realname_auth_confirm_icon;

    public String realname_auth_input_icon;

    public String realname_auth_close_icon;

    public String realname_auth_content;

    /**
     * 三个颜色，用 "|" 分隔
     */
    public String realname_auth_font_color;
}
