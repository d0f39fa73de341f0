/*
 * Shows a landscape user agreement screen: a WebView displays the agreement page, and agree and
 * refuse buttons act on the "code" Intent extra. onCreate binds the views and reads that code,
 * then initDatas configures the WebView, picks the URL and texts, and calls setListeners. With
 * code "3" (update prompt), agreeing reports acceptance to the server and refusing opens a confirm
 * dialog that leads to the account switch screen. With any other code, agreeing stores consent
 * locally and refusing starts a countdown that exits the app.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ClickableTextHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

public class XYUserAgreementLandActivity extends BaseControlActivity {
    private TextView titleView, disagreeButton, agreeButton, privacyTextView;
    private WebView webView;
    private RelativeLayout bgLayout;
    /**
     * Read from the "code" extra. "3" selects update mode, and "1" or "2" select the follow-up
     * step after agreeing. Null or any other value gets the non-update URL and texts, and no
     * follow-up step.
     */
    private String agreementCode;

    @Override
    public void initDatas() {
        // These settings are applied before the null-settings check below, so they hold even when
        // no page is loaded.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Without settings there is no URL to load; titles, button texts and the WebViewClient are
        // then left unset, and only the listeners are set.
        if (XYSdkPresenter.getSettings(this) == null) {
            setListeners();
            return;
        }
        // Only code "3" loads privacyUpdateUrl; every other value, null included, loads guideUrl.
        if (TextUtils.equals("3", agreementCode)) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
        } else {
            webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
        }

        if (TextUtils.equals("3", agreementCode)) {
            titleView.setText("用户协议更新提示");
        } else {
            titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_agreement")));
        }
        if (TextUtils.equals("3", agreementCode)) {
            disagreeButton.setText("不同意");
            agreeButton.setText("同意");
        } else {
            // Outside update mode only the refuse text is replaced; the agree button keeps its
            // text from the layout.
            disagreeButton.setText("拒绝");
        }

        /**
         * 监听
         */
        setListeners();
        webView.setWebViewClient(new WebViewClient() {

            // The String overload serves older WebViews and the WebResourceRequest overload below
            // serves API 24 and up, so both carry the same check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);

                // Links containing "notice/showProtocol" open in XYUserAgreementPrivacyActivity
                // with code "4" and the link as "url". Returning true keeps the WebView from
                // navigating there itself, while false lets any other link load in place.
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }

                return false;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时中止加载
                handler.cancel();
            }

        });


    }

    // 拒绝协议后倒计时，结束时退出应用
    private CountDownTimer countDownTimer = new CountDownTimer(4 * 1000, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, a first tick at 3999 ms gives 3, so the
            // toast counts 3, 2, 1. If a tick arrives with under a second left, count is 0: the
            // background is hidden, the timer is cancelled and onFinish is called directly.
            int count = (int) (millisUntilFinished / 1000);
            if (count == 0) {
                bgLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            } else {
                ToastUtils.show(XYUserAgreementLandActivity.this, "拒绝将无法使用应用，即将退出APP（" + count + "）");
            }

        }

        @Override
        public void onFinish() {
            // Reached when the timer runs out or from the zero-count branch of onTick; hands the
            // exit to ActivityControlReceiver.exitApp.
            ActivityControlReceiver.exitApp(XYUserAgreementLandActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation result goes into a static field on StringUtils, so it is shared state
        // that outlives this activity.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(this);
        // Layout and view ids are resolved by name at runtime, so these names must match the
        // resources packaged with the app.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_user_agreement_land"));
        titleView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        privacyTextView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_agree"));
        disagreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_disagree"));
        RelativeLayout inLayout = findViewById(ResourceUtils.getResId(this, "id", "in_useragreement"));
        RelativeLayout backbgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_useragreement_bg"));
        bgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_user_bg"));

        webView = findViewById(ResourceUtils.getResId(this, "id", "xyyou2_web_Activity"));
        // Must be read before initDatas, which branches on agreementCode for the URL, the texts
        // and the buttons.
        agreementCode = getIntent().getStringExtra("code");


        initDatas();
    }

    @Override
    public void setListeners() {
        // Runs from both paths of initDatas, so the listeners are set even when settings are
        // missing.
        String privacy = getString(ResourceUtils.getResId(this, "string", "xyyou_useragreement_privacy"));

        // Tapping the highlighted part of the privacy text opens XYUserAgreementPrivacyActivity
        // with code "1".
        ClickableTextHelper.setClickableText(this, privacyTextView, privacy, false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In update mode agreeing only sends the report. reportAgreement then closes the
                // screen whether the request fails or succeeds.
                if (TextUtils.equals("3", agreementCode)) {
                    reportAgreement(XYUserAgreementLandActivity.this, XYSdkPresenter.userInfo);
                } else {
                    // The agree button stays enabled during a refusal countdown. Cancelling the
                    // toast and the timer here lets a late agree stop the pending exit.
                    ToastUtils.cancel();
                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, true);
                    // The agreement version is saved only when settings and their version are
                    // present; otherwise only the consent flag is stored.
                    if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementLandActivity.this, XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion);
                    }
                    // Code "1" shows the notice on StringUtils.gameActivity. Code "2" initialises
                    // OAID, then reports success through the callback if one is registered. Any
                    // other code just closes the screen.
                    if (TextUtils.equals(agreementCode, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(agreementCode, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementLandActivity.this);
                        XY2UserAgreementCallback callback = StringUtils.xy2UserAgreementCallback;
                        if (callback != null) {
                            callback.success();
                        }
                    }
                    bgLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("3", agreementCode)) {
                    showExitDialog();
                } else {
                    // Disabling the button stops repeated taps from restarting the countdown.
                    // Calling cancel before start resets a timer that may already be running.
                    disagreeButton.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, false);
                    countDownTimer.cancel();
                    countDownTimer.start();
                }

            }
        });


    }


    /**
     * Builds the confirm dialog used in update mode. show() is called first so the window exists
     * to be resized and given its content view.
     */
    private void showExitDialog() {
        final AlertDialog dialogExit = new AlertDialog.Builder(XYUserAgreementLandActivity.this).create();
        dialogExit.show();
        // Only "liuyan" channels in landscape get a fixed 450 x 370 dp window. The same numbers
        // size the background image below.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                dialogExit.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
            }
        }
        dialogExit.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout backgroundLayout = dialogExit.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialogExit.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));

        TextView contentTextView = dialogExit.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        String dbBg = "";

        // For "liuyan" channels in portrait the background image name passed on is empty. Every
        // other case uses the big dialog background image.
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            dbBg = "";
        } else {
            dbBg = "xyyou2_bigdialogbackground.png";
        }
        // "liuyan" in landscape gets a transparent content background. "liuyan" in portrait and
        // all other channels use the theme background color and theme sizes.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, backgroundLayout, 450, 370, dbBg);
                contentLayout.setBackground(ViewStyleUtils.createBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dbBg);
                contentLayout.setBackground(ViewStyleUtils.createBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        } else {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dbBg);
            contentLayout.setBackground(ViewStyleUtils.createBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        final TextView okTextView = dialogExit.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        final TextView cancelTextView = dialogExit.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        // The labels are crossed relative to the view ids. okTextView shows 取消 and only dismisses
        // the dialog, while cancelTextView shows 确定 and performs the switch.
        okTextView.setText("取消");
        cancelTextView.setText("确定");
        ViewStyleUtils.setTextStyle(cancelTextView, XYTheme.buttonSize, XYTheme.buttonColor);
        cancelTextView.setBackground(ViewStyleUtils.createBackground(this, cancelTextView, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okTextView.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));

        ViewStyleUtils.setTextStyle(okTextView, XYTheme.buttonSize, XYTheme.mainColor);
        contentTextView.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(contentTextView, XYTheme.loginTipSize, XYTheme.primaryColor);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dismisses the dialog, opens XYChangeAccountActivity, hides the
                // background and finishes this screen.
                dialogExit.dismiss();

                startActivity(new Intent(XYUserAgreementLandActivity.this, XYChangeAccountActivity.class));
                bgLayout.setVisibility(View.GONE);
                finish();
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });
    }

    /**
     * Builds a query with uid, token, privacy_version and is_agree=yes, then encrypts it together
     * with the endpoint via StringUtils.AESencryption and sends it with Soul.loopGet. The version
     * is an empty string when settings or their version are missing.
     */
    private void reportAgreement(Context context, XYUserInfo user) {
        String agreementVersion = "";
        if (!(XYSdkPresenter.getSettings(this) == null) && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)) {
            agreementVersion = XYSdkPresenter.getSettings(this).agreementVersion;
        }

        String token = "";
        // user must not be null, since its fields are read directly. A type of "0" sends
        // user.token, and any other type, null included, sends user.autotoken.
        if (TextUtils.equals("0", user.type)) {
            token = user.token;
        } else {
            token = user.autotoken;
        }
        // Both callbacks below dismiss this loading dialog, so it is closed however the request
        // ends.
        showLoadingDialog();
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder("&uid=" + user.id
                + "&token=" + token + "&privacy_version=" + agreementVersion + "&is_agree=" + "yes"), "https://api.vendor.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {

            // Error and success take the same path and never inspect the response. Each calls
            // getVipService with 1, then finishes, so a failed report still closes the screen.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }
        });
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never closes this screen. Other keys return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }


}
