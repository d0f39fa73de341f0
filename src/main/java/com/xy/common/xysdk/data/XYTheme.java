/*
 * Process-wide style values that are read whenever SDK views are styled, for example by
 * BaseControlActivity when it builds its verification dialog. Every field is static and non-final,
 * so a value written at run time applies to every view styled afterwards. Views that are already
 * built keep the value they read. The values here are what pages get if nothing is ever written.
 */
package com.xy.common.xysdk.data;

/**
 * 主题：颜色为 "#RRGGBB"（或 "#AARRGGBB"），尺寸为 dp，字号为 sp；由 ThemeManager.applyTheme 按服务端主题填写
 */
public class XYTheme {

    /**
     * Also the text colour of the confirm button in the verification dialog.
     */
    public static String mainColor = "#FF7F00";

    public static String primaryColor = "#333333";

    public static String secondaryColor = "#666666";

    public static String supportColor = "#999999";

    public static String highlightColor = "#FF7F00";

    public static String highLevelColor = "#FF7F00";

    public static String buttonColor = "#FFFFFF";

    public static String backgroundColor = "#FFFFFF";

    /**
     * Eight hex digits, so the first pair is alpha, unlike the six-digit values around it.
     */
    public static String transparent = "#00000000";

    public static String enterTextColor = "#333333";

    public static String floatBacKColor = "#FFFFFF";

    public static String selectorbackgroundColor = "#F5F5F5";

    public static String theDividerColor = "#E5E5E5";

    public static String thematicAuxiliaryColor = "#FFE5CC";

    public static String tipDialogColor = "#333333";

    public static int buttonSize = 15;

    public static int loginTipSize = 13;

    public static int accountSize = 16;

    public static int giftSize = 12;

    public static int UIWidth = 360;

    public static int UIHeight = 300;

    /**
     * The corner radius that BaseControlActivity passes to ViewStyleUtils.createBackground for its
     * verification dialog.
     */
    public static int UIRadius = 8;

    public static int titleHeight = 44;

    public static int systemWidth = 360;

    public static int systemHeight = 300;

    public static int dialogWidth = 360;

    public static int dialogHeight = 300;

    public static int buttonWidth = 280;

    public static int buttonHeight = 40;

    public static int buttonRadius = 20;

    public static int bigdialogbackgroundColorWidth = 380;

    public static int bigdialogbackgroundColorHeight = 320;

    public static int littledialogbackgroundColorWidth = 320;

    public static int littledialogbackgroundColorHeight = 220;
}
