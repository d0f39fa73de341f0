/*
 * Shows the user agreement screen and acts on the user's choice, in one of two modes picked by the
 * "code" extra read in onCreate. With code "3" it loads the privacy update URL; agreeing reports
 * consent to the server, and disagreeing offers to sign out. With any other code it loads the
 * guide URL; agreeing stores acceptance and the agreement version locally, and refusing starts a
 * countdown that exits the app. onCreate finds the views and stores the code before initDatas
 * configures the WebView and calls setListeners, so both rely on those fields already being set.
 * Page links containing notice/showProtocol open in a separate privacy activity, and the back key
 * is swallowed so the screen can only be left through its buttons.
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

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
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

public class XYUserAgreementPortraitActivity extends BaseControlActivity {
    private TextView privacyTextView;
    private TextView agreeTextView;
    private TextView disagreeTextView;
    private RelativeLayout bgLayout;
    private TextView titleTextView;
    private WebView webView;
    /**
     * Intent extra "code": "3" selects the agreement-update mode, "1" and "2" pick the follow-up
     * action after agreeing, and null or any other value gets the plain agreement flow with no
     * follow-up.
     */
    private String entryCode;
    /**
     * Started only by the refuse button outside mode "3"; it runs 4 seconds with 1-second ticks
     * and ends by exiting the app, unless agreeing cancels it first.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick at 2999 ms left shows 2 and one at 999 ms
            // gives 0.
            int time = (int) (millisUntilFinished / 1000);
            // At 0 the timer is cancelled and onFinish is called directly, so the app exits on
            // that tick. Once the count reaches 0 it exits without waiting for the timer's own
            // finish callback.
            if (time == 0) {
                bgLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            } else
                ToastUtils.showToast(XYUserAgreementPortraitActivity.this, "拒绝将无法使用应用，即将退出APP（" + time + "）");
        }

        @Override
        public void onFinish() {
            ActivityControlReceiver.exitApp(XYUserAgreementPortraitActivity.this);
        }
    };

    @Override
    public void setListeners() {
        // The numeric arguments, including 39 and 50, are passed through to ClickableTextHelper as
        // given. A click on the marked text opens the privacy activity with code "1".
        String privacyTip = getString(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "string", "xyyou_useragreement_privacy"));
        ClickableTextHelper.setClickableText(this, privacyTextView, privacyTip, false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));

            }
        });
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In update mode, agreeing only reports consent; submitPrivacyAgreement closes the
                // screen once the request returns.
                if (TextUtils.equals("3", entryCode)) {
                    submitPrivacyAgreement(XYUserAgreementPortraitActivity.this, XYSdkPresenter.userInfo);
                } else {
                    // Cancelling the toast and the timer here stops a countdown already started by
                    // a refusal, so agreeing during the 4 seconds keeps the app running.
                    ToastUtils.cancelToast();

                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, true);
                    // The agreement version is stored only when settings and their
                    // agreementVersion exist; otherwise just the acceptance flag is saved.
                    if (XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementPortraitActivity.this, XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion);
                    }
                    // Code "1" goes on to the notice for the game activity. Code "2" initialises
                    // OAID and then notifies the registered agreement callback if one is set.
                    // Other codes only close the screen.
                    if (TextUtils.equals(entryCode, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(entryCode, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementPortraitActivity.this);

                        XY2UserAgreementCallback uac = StringUtils.xy2UserAgreementCallback;
                        if (uac != null)
                            uac.success();
                    }
                    bgLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        disagreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In update mode, disagreeing asks whether to sign out instead of starting the
                // exit countdown.
                if (TextUtils.equals("3", entryCode)) {
                    showLogoutDialog();
                } else {
                    // The button is disabled so that repeated taps cannot restart the countdown;
                    // the refusal is saved before the timer starts.
                    disagreeTextView.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, false);
                    // cancel before start makes the countdown always begin from the full 4
                    // seconds.
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation flag is stored in shared static state before the layout is inflated.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(this);
        setContentView(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "layout", "activity_user_agreement_portrat"));
        titleTextView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_title"));
        privacyTextView = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "xyyou_tv_useragreement_privacy"));
        agreeTextView = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "tv_xyyou_agree"));
        disagreeTextView = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "tv_xyyou_disagree"));
        RelativeLayout contentLayout = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "in_useragreement"));
        RelativeLayout rlBgLayout = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "xyyou_useragreement_bg"));
        bgLayout = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "xyyou_rl_user_bg"));
        webView = findViewById(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "id", "xyyou2_web_Activity"));
        // entryCode has to be read before initDatas, because initDatas and setListeners branch on
        // it.
        entryCode = getIntent().getStringExtra("code");
        initDatas();
    }

    /**
     * Reports that the user agreed to the given privacy version. The query holds uid, the token
     * (token when type is "0", otherwise autotoken), privacy_version and is_agree=yes, and is
     * passed through StringUtils.AESencryption together with the endpoint.
     */
    private void submitPrivacyAgreement(Context context, XYUserInfo userInfo) {
        // Stays an empty string when settings are missing or have no agreement version, so the
        // request is still sent with an empty privacy_version.
        String agreementVersion = "";
        if (XYSdkPresenter.getSettings(this) != null&& !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion )) {
            agreementVersion = XYSdkPresenter.getSettings(this).agreementVersion;
        }
        // A loading indicator covers the request; both callbacks dismiss it.
        showLoading();
        Soul.loopGet(StringUtils.AESencryption(context, "&uid=" +
                        userInfo.id +
                        "&token=" + (TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken)
                        + "&privacy_version=" + agreementVersion
                        + "&is_agree=" + "yes"

                , "https://www.gamesdk.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
            // Errors are handled the same way as success: the VIP service is fetched with 1 and
            // the screen closes. A failed submission therefore does not keep the user on this
            // screen.
            @Override
            public void onError(Response<String> t) {
                super.onError(t);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();
            }

            // The response body is not read; only completion of the request matters here.
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();
            }
        });

    }

    @Override
    public void initDatas() {
        // JavaScript, DOM storage, zoom, wide viewport and overview mode are turned on for the
        // hosted agreement page before any URL is loaded.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);
        // Mixed content mode only exists from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Without settings there is no URL to load; only the buttons' listeners are set.
        if (XYSdkPresenter.getSettings(this) == null) {
            setListeners();
            return;
        }
        // Mode "3" shows the privacy update page; every other code shows the guide page.
        if (TextUtils.equals("3", entryCode))
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
        else
            webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
        if (TextUtils.equals("3", entryCode))
            titleTextView.setText("用户协议更新提示");
        else
            titleTextView.setText(getString(ResourceUtils.getResourceId(XYUserAgreementPortraitActivity.this, "string", "xyyou_user_agreement")));
        // Only mode "3" relabels both buttons as disagree and agree; other modes relabel only the
        // refuse button and keep the layout's agree text.
        if (TextUtils.equals("3", entryCode)) {
            disagreeTextView.setText("不同意");
            agreeTextView.setText("同意");
        } else
            disagreeTextView.setText("拒绝");

        // Listeners are attached here, after the titles and button texts are set, and before the
        // WebViewClient is installed.
        setListeners();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            // The handler is always cancelled, so pages with certificate errors never load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // refuse pages whose certificate is not valid
                handler.cancel();
            }

            // The String overload serves older platforms, and the WebResourceRequest overload
            // below serves newer ones. Both apply the same rule, so protocol links are caught on
            // every API level.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                // Returning true stops the WebView from navigating and opens the link in the
                // privacy activity with code "4" and the URL. Returning false lets the WebView
                // load any other link in place.
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Confirmation shown when the user disagrees in update mode. One button closes only the
     * dialog; the other opens the account-switch screen and closes this one.
     */
    private void showLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dialog.show();
        // For channels whose name contains "liuyan", in landscape, the window is fixed at 450 by
        // 370 dp, matching the background image size used below.
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout backgroundLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView message = dialog.getWindow().findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        // The background image is empty only for "liuyan" channels in portrait; landscape "liuyan"
        // and all other channels use the big dialog background.
        String backImg = ChannelConfig2.channel.contains("liuyan") && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, 450, 370, backImg);
            contentLayout.setBackground(ViewStyleUtils.createRoundedBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backImg);
            contentLayout.setBackground(ViewStyleUtils.createRoundedBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        TextView ok = dialog.getWindow().findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel = dialog.getWindow().findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        // The view with the ok id is labelled as cancel and only dismisses the dialog. The view
        // with the cancel id is labelled as confirm, gets the filled main-colour style, and
        // performs the sign-out.
        ok.setText("取消");
        cancel.setText("确定");
        ViewStyleUtils.setTextStyle(cancel, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel.setBackground(ViewStyleUtils.createRoundedBackground(this, cancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        ok.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(ok, XYTheme.buttonSize, XYTheme.mainColor);
        message.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(message, XYTheme.loginTipSize, XYTheme.primaryColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the account-switch screen, then hides the background and finishes, so this
                // activity does not stay behind it.
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYChangeAccountActivity.class));
                bgLayout.setVisibility(View.GONE);
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving without choosing; other keys return
        // false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

}
