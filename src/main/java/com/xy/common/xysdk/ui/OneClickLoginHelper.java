/*
 * Runs a phone-number one-click login through the quick-login SDK and falls back to the app's own
 * login screens when that path can't be used. initQuickLogin sets the SDK up from
 * XYSdkPresenter.config. preLogin prefetches the number, records the outcome in
 * StringUtils.isOneClickLogin and counts down XYLoginCenter's initCountDownLatch through
 * releaseInitLatch on each early return and in each prefetch callback. openAuthPage applies a
 * themed dialog config and starts the token flow. A token is exchanged with the server for
 * encrypted user info, which is decrypted, stored in XYSdkPresenter.userInfo, optionally checked
 * by code, reported and passed to completeLogin, while cancel, error or a failed exchange go to
 * navigateToFallbackLogin.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class OneClickLoginHelper {
    /**
     * Shared helper, created on the first getInstance call and reused afterwards.
     */
    private static OneClickLoginHelper instance;

    /**
     * Set after a successful SDK init so that the next initQuickLogin call returns without
     * initializing and clears the flag. For example, call one inits and sets it, call two only
     * resets it, and call three inits again.
     */
    private boolean skipNextInit = false;

    private OneClickLoginHelper() {
    }

    public static OneClickLoginHelper getInstance() {
        if (instance == null) {
            instance = new OneClickLoginHelper();
        }
        return instance;
    }

    /**
     * 初始化 SDK
     */
    public void initQuickLogin(Context context) {


        try {
            if (skipNextInit) {
                skipNextInit = false;
                return;
            }
            // With no config there is no app id to use, so this returns without touching
            // skipNextInit.
            if (XYSdkPresenter.config == null) {
                return;
            }
            // When the config has no id the flag stays false, so a later call checks again. If
            // init throws, control jumps to the catch before the flag is set.
            if (XYSdkPresenter.config.isYDAppid()) {
                QuickLogin.getInstance().init(context, XYSdkPresenter.config.ydappid);
                QuickLogin.getInstance().setDebugMode(true);
                Log.e("ydsdk", "init");
                skipNextInit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预取号
     */
    public void preLogin(Context context) {
        Log.e("ydsdk", "preLogin start ");
        // The context is cast, so callers must pass an Activity. When offline, one-click is marked
        // unavailable and the latch is still released so a waiter is not held.
        if (!com.xy.common.xysdk.util.StringUtils.isNetworkConnected((Activity) context)) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }
        XY2Config config = XYSdkPresenter.config;
        // Unlike the other early exits, a missing config leaves isOneClickLogin at whatever value
        // it already had.
        if (config == null) {
            releaseInitLatch();
            return;
        }

        if (!config.isYDAppid()) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }

        // The prefetch is asynchronous, so the latch is released only when one of these callbacks
        // fires. Each callback sets isOneClickLogin before the release, so whoever waits on the
        // latch reads the final result.
        QuickLogin.getInstance().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String token, String msg) {
                StringUtils.isOneClickLogin = false;
                Log.e("ydsdk", "预取号失败 ||msg:" + msg);
                releaseInitLatch();
            }

            @Override
            public void onGetMobileNumberSuccess(String token, String msg) {
                StringUtils.isOneClickLogin = true;
                Log.e("ydsdk", "预取号成功 ");
                releaseInitLatch();
            }
        });

    }




    /**
     * Builds the auth-page config for one of two visual variants. Images, icons, the button
     * background and the fade animations are passed by resource name, not by id, and the dialog
     * size comes from XYTheme.UIWidth and UIHeight.
     */
    private UnifyUiConfig buildUiConfig(Context context) {

        // A substring match, so a channel name such as "sgccbgame_a" picks the gold-on-dark set
        // and any other name picks the default set.
        boolean sgccb = ChannelConfig2.channelName.contains("sgccbgame");

        String navigationTitleColor = sgccb ? "#EAB251" : "#333333";
        String backIconName = sgccb ? "xyyou2_gray_back_sgccb" : "xyyou2_gray_back";
        String loginBtnBgName = sgccb ? "login_yd_auth_bt_sgccb" : "login_yd_auth_bt";
        String pushImageCheckName = sgccb ? "xyyou2_pay_checked_sgccb" : "xyyou2_pay_checked_default";
        String pushImageUnCheckName = sgccb ? "xyyou2_pay_unchecked_sgccb" : "xyyou2_pay_uncheck_default";
        String backgroundImageName = sgccb ? "login_yd_bg_sgccb" : "login_yd_bg_white";
        String privacyTextColor = sgccb ? "#FFFFFF" : "#848484";
        String privacyProtocolColor = sgccb ? "#EAB251" : "#FF5D13";
        String loginBtnTextColor = sgccb ? "#0b0505" : "#ffffff";


        int width = XYTheme.UIWidth;
        int height = XYTheme.UIHeight;


        UnifyUiConfig.Builder builder = new UnifyUiConfig.Builder();
        // The status bar is white in both variants. Only the colors and resources chosen above
        // differ between them.
        builder.setStatusBarColor(Color.parseColor("#ffffff"))        // 状态栏颜色
                .setStatusBarDarkColor(true)
                .setNavigationHeight(48)
                .setNavigationTitle("免密登录")
                .setNavTitleSize(XYTheme.loginTipSize)
                .setNavigationTitleColor(Color.parseColor(navigationTitleColor))  //导航栏文本颜色
                .setNavigationIcon(backIconName)             //导航栏图标名称
                .setNavigationIconGravity(Gravity.END)     //导航图标位置
                .setNavTitleBold(true)
                .setHideLogo(true) //是否隐藏logo图标
                .setMaskNumberColor(Color.parseColor(navigationTitleColor))    // 遮掩电话的number颜色
                .setMaskNumberSize(25)                         // 遮掩电话的Number大小
                .setMaskNumberTypeface(Typeface.SERIF)            // 遮掩电话的样式
                .setMaskNumberTopYOffset(40)
                .setSloganSize(13)
                .setSloganColor(Color.parseColor(privacyTextColor))
                .setSloganTopYOffset(90)

                .setLoginBtnText("本机号码一键登录")
                .setLoginBtnTextColor(Color.parseColor(loginBtnTextColor))
                .setLoginBtnBackgroundRes(loginBtnBgName)
                .setLoginBtnWidth(240)
                .setLoginBtnHeight(45)
                .setLoginBtnTextSize(XYTheme.buttonSize)
                .setLoginBtnTopYOffset(130)

                .setPrivacyTextStart("我已阅读并同意")
                .setProtocolText("用户协议")
                .setProtocolLink(XYSdkPresenter.getSettings(context).agreementUrl)
                .setProtocol2Text("隐私协议")
                .setProtocol2Link(XYSdkPresenter.getSettings(context).privacyUrl)
                .setPrivacyTextEnd("")
                .setPrivacyTextColor(Color.parseColor(privacyTextColor))
                .setPrivacyProtocolColor(Color.parseColor(privacyProtocolColor))
                .setPrivacySize(13)
                .setPrivacyBottomYOffset(24)
                .setPrivacyMarginLeft(40)
                .setPrivacyMarginRight(40)
                .setPrivacyTextMarginLeft(8)
                .setPrivacyTextGravityCenter(true)   // 文字是否居中对齐
                .setPrivacyTextLayoutGravity(Gravity.CENTER)
                .setPrivacyCheckBoxWidth(20)
                .setPrivacyCheckBoxHeight(20)
                .setHidePrivacySmh(true)
                .setPrivacyState(false)
                .setCheckedImageName(pushImageCheckName)
                .setUnCheckedImageName(pushImageUnCheckName)
                .setProtocolPageNavTitle("移动服务及隐私协议", "联通服务及隐私协议", "电信服务及隐私协议")
                .setProtocolPageNavColor(Color.parseColor("#FFFFFF"))
                .setDialogMode(true, width, height, 0, 0, false)
                .setProtocolDialogMode(false)
                .setBackgroundImage(backgroundImageName)
                .setProtocolBackgroundImage(backgroundImageName)
                .setActivityTranslateAnimation("yd_dialog_fade_in", "yd_dialog_fade_out")
                .setBackPressedAvailable(false)
                .setLoginListener(new LoginListener() {
                    // Pressing login while the privacy box is unchecked shows this toast. The box
                    // starts unchecked because of setPrivacyState(false).
                    @Override
                    public boolean onDisagreePrivacy(final TextView protocolName,
                                                     final Button loginBtn) {
                        ToastUtils.show(context, "请先勾选协议", Toast.LENGTH_LONG);
                        return true;
                    }
                });
        // The agreement and privacy links are read from the settings while the config is built, so
        // each openAuthPage call picks up current values.
        return builder.build(context);

    }

    /**
     * 拉起授权页
     */
    public void openAuthPage(final BaseControlActivity context) {
        // The config has to be set before onePass starts. It is rebuilt on every call, so channel
        // or settings changes take effect.
        QuickLogin.getInstance().setUnifyUiConfig(buildUiConfig(context));
        startOnePass(context);
    }

    void startOnePass(final BaseControlActivity activity) {

        QuickLogin.getInstance().onePass(new QuickLoginTokenListener() {
            @Override
            public void onCancelGetToken() {
                Log.e("ydsdk", "onCancelGetToken :");
                // Each callback closes the auth page itself; a cancel or an error goes on to the
                // other login screens.
                QuickLogin.getInstance().quitActivity();
                navigateToFallbackLogin(activity);
            }

            @Override
            public void onGetTokenError(String jsonString, String requestId) {
                Log.e("ydsdk", "openAuth onGetTokenError ||msg:" + requestId);
                QuickLogin.getInstance().quitActivity();
                navigateToFallbackLogin(activity);
            }

            @Override
            public void onGetTokenSuccess(String token, String accessCode) {
                // The page is closed first, then the token and access code are exchanged with the
                // server.
                Log.e("ydsdk", "openAuth onGetTokenSuccess ");
                QuickLogin.getInstance().quitActivity();
                handleAuthToken(activity, token, accessCode);
            }
        });
    }

    /**
     * Exceptions are printed and dropped, so preLogin and its callbacks can call this on every
     * path without failing.
     */
    public void releaseInitLatch(){
        try {
            XYLoginCenter.instance().initCountDownLatch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleAuthToken(final BaseControlActivity activity, final String token, final String authCode) {
        // The query is built as "&ydtoken=<token>&ydauthCode=<authCode>". For example, token "t1"
        // and code "a9" give "&ydtoken=t1&ydauthCode=a9", which AESencryption combines with the
        // endpoint before Soul.loopGet sends it.
        Soul.loopGet(StringUtils.AESencryption(activity, new StringBuilder().append("&ydtoken" + "=" + token).append("&ydauthCode" + "=" + authCode), "https://sdk-api.example/api/autoLogin/getAuthUserInfo"))
                .execute(new JsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                try {
                    XYCommonResp loginResponse = response.body();
                    // isHideLogin becomes true only when the server reports success, and it is
                    // cleared on failure or on an exception.
                    if (response.body().isSuccess()) {
                        StringUtils.isHideLogin = true;
                        // The result carries both the ciphertext and its key. The decrypted text
                        // is JSON for XYUserInfo.
                        String decrypted = StringUtils.AESdecrypt(((EncryptedPayload) loginResponse.result).data, ((EncryptedPayload) loginResponse.result).key);
                        Logger.log("loginHttp: " + decrypted);

                        Gson mGson = new Gson();
                        XYUserInfo userInfo = mGson.fromJson(decrypted, XYUserInfo.class);
                        // The same object is stored before it is edited, so the account and type
                        // set below are visible through XYSdkPresenter.userInfo.
                        XYSdkPresenter.userInfo = userInfo;
                        userInfo.account = userInfo.mobile;
                        userInfo.type = "1";
                        // Any status other than "0" needs code verification first. For example,
                        // status "2" calls showCode(2, ...), and a non-numeric status makes
                        // parseInt throw, which ends in the catch and the fallback.
                        if (!TextUtils.equals(userInfo.status, "0")) {
                            activity.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                @Override
                                public void fail() {

                                    // On failure, three "activity_control" broadcasts are sent
                                    // with close_all set to 2, 3 and 8, and then this activity
                                    // finishes.
                                    Intent close_login = new Intent("activity_control");
                                    close_login.putExtra("close_all", 2);
                                    activity.sendBroadcast(close_login);

                                    Intent close_change = new Intent("activity_control");
                                    close_change.putExtra("close_all", 3);
                                    activity.sendBroadcast(close_change);

                                    Intent close_choose = new Intent("activity_control");
                                    close_choose.putExtra("close_all", 8);
                                    activity.sendBroadcast(close_choose);

                                    activity.finish();

                                }

                                @Override
                                public void success(final String verifyId) {
                                    // The verifyId passed in is not used here. Reporting and
                                    // completion read XYSdkPresenter.userInfo.
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportChannelLoginAt(activity, XYSdkPresenter.userInfo, "register");
                                    }else {
                                        XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().completeLogin(activity,XYSdkPresenter.userInfo);
                                }
                            });
                            // Returning here keeps completeLogin from running before the code
                            // check succeeds.
                            return;
                        }


                        // Same order as the verified path: registered users are reported as a
                        // "register" event and others as a plain login. completeLogin runs only
                        // after reporting.
                        if (XYSdkPresenter.userInfo.isRegistered()) {
                            XYLoginCenter.instance().reportChannelLoginAt(activity, XYSdkPresenter.userInfo, "register");
                        }else {
                            XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                        }
                        XYLoginCenter.instance().completeLogin(activity,XYSdkPresenter.userInfo);

                    } else {
                        // The server's message is shown as a toast, and the user goes to the
                        // fallback screens.
                        StringUtils.isHideLogin = false;
                        Logger.log("code msg:" + loginResponse.msg);
                        ToastUtils.show(activity, loginResponse.msg, 2);
                        navigateToFallbackLogin(activity);
                    }

                } catch (Exception e) {
                    // This catches any failure in the block above, for example a missing result, a
                    // decrypt or JSON error, or a bad status. Such a failure is handled like a
                    // server failure.
                    e.printStackTrace();
                    StringUtils.isHideLogin = false;
                    ToastUtils.show(activity, "登陆异常", 2);
                    navigateToFallbackLogin(activity);
                }

            }
        });
    }

    /**
     * preLogin runs first, which refreshes isOneClickLogin and releases the latch again. A user
     * with a saved account gets the change-account screen and the current activity stays.
     * Otherwise the themed login screen opens and the current activity finishes.
     */
    private void navigateToFallbackLogin(Activity activity) {
        preLogin(activity);
        if (StringUtils.isHadHistoryAccount) {
            activity.startActivity(new Intent(activity, XYChangeAccountActivity.class));
        } else {
            Intent intent = new Intent(activity, XYLoginThemeActivity.class);
            // In this branch isHadHistoryAccount is false, so isNeedBack is always false.
            intent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
