/*
 * Shows the user agreement, or a privacy-update notice, in a WebView and acts on the player's
 * answer. onCreate binds views by resource name and reads the "code" extra. initDatas then sets up
 * the WebView, picks the page and labels from that code and the SDK settings, and calls
 * setListeners to wire the buttons. For code "3", agreeing reports consent to the server and
 * declining opens a logout confirmation dialog. For other codes, agreeing stores consent locally
 * and declining starts a four-second countdown that exits the app. Back key presses are swallowed,
 * so Back does not close the screen.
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

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.widget.ClickableTextHelper;
import com.xy.common.xysdk.ChannelConfig2;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * Every listener branches on agreementCode, which is set in onCreate before any listener is
 * installed; "3" marks the privacy-update flow.
 */
public class XYUserAgreementActivity extends BaseControlActivity {

    private TextView titleTextView;
    private TextView privacyTextView;
    private TextView agreeButton;
    private TextView disagreeButton;
    private RelativeLayout userBgLayout;
    private View lineOneView;
    private View lineTwoView;
    /**
     * The "code" intent extra, which may be null; a null code matches none of "1", "2" or "3", so
     * agreeing only stores consent and finishes.
     */
    private String agreementCode;

    /**
     * Runs four seconds with one-second ticks; each tick toasts the whole seconds left, e.g. 3500
     * ms left shows 3 because the division truncates.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            int secondsLeft = (int) (millisUntilFinished / 1000);
            // A tick with under 1000 ms left truncates to 0: the layout is hidden and the timer
            // cancelled so it cannot call onFinish again, then onFinish is called directly to
            // exit.
            if (secondsLeft == 0) {
                userBgLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            } else {
                ToastUtils.showToast(XYUserAgreementActivity.this, "拒绝将无法使用应用，即将退出APP（" + secondsLeft + "）");
            }
        }

        @Override
        public void onFinish() {
            // Reached from the zero tick or when the timer ends on its own; either way the app
            // exits with this activity as context.
            ActivityControlReceiver.exitApp(XYUserAgreementActivity.this);
        }
    };
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_user_agreement"));
        titleTextView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        privacyTextView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_agree"));
        disagreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_disagree"));
        final RelativeLayout userAgreementContent = findViewById(ResourceUtils.getResId(this, "id", "in_useragreement"));
        final RelativeLayout userAgreementBg = findViewById(ResourceUtils.getResId(this, "id", "xyyou_useragreement_bg"));
        userBgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_user_bg"));
        lineOneView = findViewById(ResourceUtils.getResId(this, "id", "line_one"));
        lineTwoView = findViewById(ResourceUtils.getResId(this, "id", "line_two"));
        webView = findViewById(ResourceUtils.getResId(this, "id", "xyyou2_web_Activity"));
        // Read before initDatas because initDatas and the listeners it installs branch on this
        // value.
        agreementCode = getIntent().getStringExtra("code");
        // The views bound above must exist first, since initDatas dereferences webView, the labels
        // and the divider lines.
        initDatas();
    }

    @Override
    public void setListeners() {
        // The keyword from the string resource becomes a tappable span in the privacy text,
        // coloured with XYTheme.highlightColor; tapping it opens the privacy screen with code "1".
        String keyWord = getString(ResourceUtils.getResId(this, "string", "xyyou_useragreement_privacy"));
        ClickableTextHelper.setClickableText(this, privacyTextView, keyWord,
                false, XYTheme.highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    }
                });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code "3" goes to the server only; this branch writes no local consent flag or
                // agreement version.
                if (TextUtils.equals("3", agreementCode)) {
                    //隐私协议更新走此接口
                    submitPrivacyAgreement(XYUserAgreementActivity.this,XYSdkPresenter.userInfo);
                } else {
                    // Cancels any toast and countdown left from an earlier decline, so agreeing
                    // during the countdown stops the app from exiting.
                    ToastUtils.cancelToast();
                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, true);
                    // The agreement version is written only when settings and their version are
                    // both present; otherwise no version is written.
                    if (XYSdkPresenter.getSettings(XYUserAgreementActivity.this) != null && XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementActivity.this, XYSdkPresenter.getSettings(XYUserAgreementActivity.this).agreementVersion);
                    }
                    // Code "1" continues to the notice for the game activity, and code "2" starts
                    // OAID setup and then fires the agreement callback if one is registered. Any
                    // other code skips both.
                    if (TextUtils.equals(agreementCode, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(agreementCode, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementActivity.this);
                        if (StringUtils.xy2UserAgreementCallback != null) {
                            StringUtils.xy2UserAgreementCallback.success();
                        }
                    }
                    userBgLayout.setVisibility(View.GONE);
                    XYUserAgreementActivity.this.finish();
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("3", agreementCode)) {
                    showExitConfirmDialog();
                } else {
                    // Disabled so repeated taps cannot restart the countdown; the agree button
                    // stays enabled and can still cancel it.
                    disagreeButton.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementActivity.this, false);
                    // Cancelling before start makes the timer begin again from the full four
                    // seconds, even if it was already running.
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }

    @Override
    public void initDatas() {
        // Settings are applied before any page is loaded, so they already hold for the first
        // request.
        WebSettings mSettings = webView.getSettings();
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mSettings.setJavaScriptEnabled(true);//支持js
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSettings.setAllowFileAccess(true);//支持文件读取
        mSettings.setDomStorageEnabled(true);//开启DOM
        mSettings.setLoadsImagesAutomatically(true);//图片
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js打开新窗口
        mSettings.setSupportZoom(true);//缩放在未设置的情况下为true。
        mSettings.setBuiltInZoomControls(true);//设置缩放工具
        mSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        mSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mSettings.setAppCacheEnabled(true);//开启应用缓存
        // 允许媒体无需用户手势自动播放
        mSettings.setMediaPlaybackRequiresUserGesture(false);
        mSettings.setBlockNetworkImage(false);
        // Mixed-content mode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Without settings no page loads and the title and labels keep their layout values; only
        // the buttons' listeners are set.
        if (XYSdkPresenter.getSettings(this) == null){
            setListeners();
            return;
        }
        // Code "3" loads the privacy-update page from settings; any other code, including null,
        // loads the guide page.
        if (TextUtils.equals("3",agreementCode)){
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
        }else {
            webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
        }
        if (TextUtils.equals("3",agreementCode)){
            titleTextView.setText("用户协议更新提示");
        }else {
            titleTextView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_agreement")));
        }
        // Only code "3" relabels the agree button; for other codes it keeps its layout text.
        if (TextUtils.equals("3",agreementCode)){
            disagreeButton.setText("不同意");
            agreeButton.setText("同意");
        }else {
            disagreeButton.setText("拒绝");
        }
        // Both divider lines take XYTheme.mainColor with a zero radius.
        lineOneView.setBackground(ViewStyleUtils.createColorDrawable(this, XYTheme.mainColor, 0.0F));
        lineTwoView.setBackground(ViewStyleUtils.createColorDrawable(this, XYTheme.mainColor, 0.0F));

        // Runs in both branches of initDatas, so the listeners are set once per onCreate whether
        // or not settings exist.
        setListeners();


        //页面交互监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                //证书错误时停止加载页面内容
                handler.cancel();
            }

            // Overload used before API 24; it applies the same rule as the request overload below.
            // A URL containing notice/showProtocol opens the privacy screen with code "4" and that
            // URL, and returning true keeps the WebView from loading it. Any other URL returns
            // false and loads in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    Intent intent = new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class);
                    intent.putExtra("code", "4");
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

            // Request-based overload used from API 24 on; it converts the request URL to a string
            // and applies the same notice/showProtocol rule.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====url", url);
                if (url.contains("notice/showProtocol")) {
                    Intent intent = new Intent(XYUserAgreementActivity.this, XYUserAgreementPrivacyActivity.class);
                    intent.putExtra("code", "4");
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });


    }

    /**
     * The dialog is shown before setContentView replaces its content. Its views are then found
     * through the dialog window, because they belong to the dialog layout and not to the activity.
     */
    private void showExitConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // For channels whose name contains "liuyan", and only in landscape, the window is sized to
        // 450 by 370 dp before the content is set.
        if (ChannelConfig2.channel.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
            }
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout llContent = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        TextView messageView = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        String imageName = "";
        // The background image name is empty only for liuyan channels in portrait; every other
        // case uses the big dialog background image.
        if (ChannelConfig2.channel.contains("liuyan")) {
            if (!DeviceUtils.isLandscape(this)) {
                imageName = "";
            } else {
                imageName = "xyyou2_bigdialogbackground.png";
            }
        } else {
            imageName = "xyyou2_bigdialogbackground.png";
        }
        // Liuyan in landscape uses the fixed 450 by 370 image size and a transparent content
        // panel. All other cases use the theme's big-dialog size and background colour.
        if (ChannelConfig2.channel.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, 450, 370, imageName);
                llContent.setBackground(ViewStyleUtils.createBackground(this, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
                llContent.setBackground(ViewStyleUtils.createBackground(this, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        } else {
            ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
            llContent.setBackground(ViewStyleUtils.createBackground(this, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // The view with the ok id is labelled cancel and only dismisses the dialog; the view with
        // the cancel id is labelled confirm and leads to the account change screen.
        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView RefusalButton = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        cancelButton.setText("取消");
        RefusalButton.setText("确定");
        ViewStyleUtils.setTextStyle(RefusalButton, XYTheme.buttonSize,XYTheme.buttonColor);
        RefusalButton.setBackground(ViewStyleUtils.createBackground(this, RefusalButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        cancelButton.setBackground(ViewStyleUtils.createBorderBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);
        // The message asks the player to confirm logging out, in the theme's primary colour and
        // tip size.
        messageView.setText("是否确认退出登录？");
        ViewStyleUtils.setTextStyle(messageView, XYTheme.loginTipSize, XYTheme.primaryColor);
        RefusalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before this activity finishes, so its window is not left
                // on a finishing activity. The account change screen is started before finish.
                dialog.dismiss();
                startActivity(new Intent(XYUserAgreementActivity.this, XYChangeAccountActivity.class));
                userBgLayout.setVisibility(View.GONE);
                XYUserAgreementActivity.this.finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing. Any other key returns false, which reports it as
        // unhandled; the superclass is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void submitPrivacyAgreement(final Context context, XYUserInfo xyUserInfo) {
        // The version is empty when settings are absent or their version is blank, and it is still
        // sent as an empty privacy_version.
        String version = "";
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)) {
            version = XYSdkPresenter.getSettings(this).agreementVersion;
        } else {
            version = "";
        }
        // The loading indicator stays until one of the callbacks below dismisses it.
        showLoading();
        // The query holds uid, a token, the version and is_agree=yes, and
        // StringUtils.AESencryption takes it together with the endpoint. A user type of "0" sends
        // token; any other type sends autotoken.
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder().append("&uid=").append(xyUserInfo.id).append("&token=").append(TextUtils.equals("0", xyUserInfo.type) ? xyUserInfo.token : xyUserInfo.autotoken).append("&privacy_version=").append(version).append("&is_agree=").append("yes"), "https://api.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // Error and success take the same steps: dismiss loading, call
                        // getVipService with this activity and 1, then finish. The screen closes
                        // whatever the server answers.
                        super.onError(response);
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this, 1);
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Nothing is read from the response body; only the call to getVipService
                        // follows, as in onError.
                        dismissLoading();
                        XYLoginCenter.instance().getVipService(XYUserAgreementActivity.this, 1);
                        finish();
                    }
                });
    }
}
