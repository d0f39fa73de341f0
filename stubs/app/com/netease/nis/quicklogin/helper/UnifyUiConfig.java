// Stand-in for the NetEase QuickLogin auth-page UI config; the stand-in's page is plain, so the values are not kept.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.netease.nis.quicklogin.listener.LoginListener;

/**
 * Each setter drops its argument and build ignores the context, so the result is an empty config.
 * NetEase's builder instead records these settings, and its SDK lays out the auth page from them.
 */
public class UnifyUiConfig {

    public static class Builder {

        public Builder() {
        }

        public Builder setActivityTranslateAnimation(String enterAnim, String exitAnim) { return this; }
        public Builder setBackgroundImage(String name) { return this; }
        public Builder setBackPressedAvailable(boolean available) { return this; }
        public Builder setCheckedImageName(String name) { return this; }
        public Builder setDialogMode(boolean dialog, int width, int height, int x, int y, boolean bottom) { return this; }
        public Builder setHideLogo(boolean hide) { return this; }
        public Builder setHidePrivacySmh(boolean hide) { return this; }
        public Builder setLoginBtnBackgroundRes(String name) { return this; }
        public Builder setLoginBtnHeight(int height) { return this; }
        public Builder setLoginBtnText(String text) { return this; }
        public Builder setLoginBtnTextColor(int color) { return this; }
        public Builder setLoginBtnTextSize(int size) { return this; }
        public Builder setLoginBtnTopYOffset(int offset) { return this; }
        public Builder setLoginBtnWidth(int width) { return this; }
        public Builder setLoginListener(LoginListener listener) { return this; }
        public Builder setMaskNumberColor(int color) { return this; }
        public Builder setMaskNumberSize(int size) { return this; }
        public Builder setMaskNumberTopYOffset(int offset) { return this; }
        public Builder setMaskNumberTypeface(Typeface typeface) { return this; }
        public Builder setNavigationHeight(int height) { return this; }
        public Builder setNavigationIcon(String name) { return this; }
        public Builder setNavigationIconGravity(int gravity) { return this; }
        public Builder setNavigationTitle(String title) { return this; }
        public Builder setNavigationTitleColor(int color) { return this; }
        public Builder setNavTitleBold(boolean bold) { return this; }
        public Builder setNavTitleSize(int size) { return this; }
        public Builder setPrivacyBottomYOffset(int offset) { return this; }
        public Builder setPrivacyCheckBoxHeight(int height) { return this; }
        public Builder setPrivacyCheckBoxWidth(int width) { return this; }
        public Builder setPrivacyMarginLeft(int margin) { return this; }
        public Builder setPrivacyMarginRight(int margin) { return this; }
        public Builder setPrivacyProtocolColor(int color) { return this; }
        public Builder setPrivacySize(int size) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacyTextColor(int color) { return this; }
        public Builder setPrivacyTextEnd(String text) { return this; }
        public Builder setPrivacyTextGravityCenter(boolean center) { return this; }
        public Builder setPrivacyTextLayoutGravity(int gravity) { return this; }
        public Builder setPrivacyTextMarginLeft(int margin) { return this; }
        public Builder setPrivacyTextStart(String text) { return this; }
        public Builder setProtocol2Link(String link) { return this; }
        public Builder setProtocol2Text(String text) { return this; }
        public Builder setProtocolBackgroundImage(String name) { return this; }
        public Builder setProtocolDialogMode(boolean dialog) { return this; }
        public Builder setProtocolLink(String link) { return this; }
        public Builder setProtocolPageNavColor(int color) { return this; }
        public Builder setProtocolPageNavTitle(String cmTitle, String cuTitle, String ctTitle) { return this; }
        public Builder setProtocolText(String text) { return this; }
        public Builder setSloganColor(int color) { return this; }
        public Builder setSloganSize(int size) { return this; }
        public Builder setSloganTopYOffset(int offset) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setStatusBarDarkColor(boolean dark) { return this; }
        public Builder setUnCheckedImageName(String name) { return this; }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig();
        }
    }
}
