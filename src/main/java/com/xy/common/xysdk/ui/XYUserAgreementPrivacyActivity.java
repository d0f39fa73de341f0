/*
 * Shows the agreement, privacy, fcmurl page or a caller-given URL in a WebView, chosen by the
 * "code" intent extra. onCreate maps that extra to pageType (and url for code "4"), wires the
 * buttons and calls initWebView, which configures the WebView and loads the page for the current
 * pageType; selectTab changes pageType and reloads. File-chooser requests from the page park their
 * callback in a static field and open an image picker with request code 12202, and
 * onActivityResult hands the picked Uris back to whichever callback is pending.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.LogUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * State is the view fields, pageType, url and two static upload callbacks that every instance of
 * this activity shares.
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {

    private TextView titleView;

    private LinearLayout titleLayout;

    private ImageView backButton;

    private Button leftTitleButton;

    private Button rightTitleButton;

    WebView webView;

    /**
     * Static so the chrome client and onActivityResult reach the same pending callback; each is
     * set back to null once its value is delivered, and when both are set onActivityResult serves
     * the array callback.
     */
    static ValueCallback<Uri[]> uploadMessageArray;
    static ValueCallback<Uri> uploadMessage;

    /**
     * Called from onCreate and again from selectTab, so every tab switch reapplies all settings
     * and clients before loading the page for the current pageType.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        // 将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 8 * 1024 * 1024 = 8388608 bytes for the app cache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webView.addJavascriptInterface(new JsBridge(), "JS");

        // setCacheSettings runs later in this method and sets the app cache path again, to
        // getCacheDir(), so that later value is the one left in place.
        webSettings.setAppCachePath(this.getFilesDir().getAbsolutePath());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;

        // Only the low, medium and high densities pick a zoom; any other densityDpi, such as 320,
        // keeps the WebView's default zoom.
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        //Cache
        setCacheSettings(webSettings);
        // MultiWindow
        setMultiWindowSettings(webSettings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        // Blanking first means a reload from selectTab drops the old page at once, and when
        // settings are null the early return below leaves the view blank.
        webView.loadUrl("about:blank");

        LogUtils.log("url", url);
        if (XYSdkPresenter.getSettings(this) == null) {
            return;
        }
        // pageType 0, 1 and 2 load URLs from the SDK settings and 3 loads the url extra; any other
        // value leaves about:blank.
        if (pageType == 0) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).agreementUrl);
        } else if (pageType == 1) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUrl);
        } else if (pageType == 2) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).fcmurl);
        } else if (pageType == 3) {
            webView.loadUrl(url);
        }
    }

    /**
     * Every override but the SSL one only calls super, so links load inside this WebView with
     * default behavior.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不加载页面
            handler.cancel();
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        // Returning true tells the WebView this code will call filePathCallback, which happens in
        // handleFileResult after the picker returns.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
            return true;
        }

        // These overloads take a single-Uri callback and store it in uploadMessage, which
        // onActivityResult answers with one Uri or null.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooser(XYUserAgreementPrivacyActivity.this);
        }

    };

    private String url;
    /**
     * 0 agreement, 1 privacy, 2 fcmurl page, 3 intent url; url is only read when this is 3.
     */
    private int pageType = 0;
    /**
     * The chosen tab gets a solid mainColor background with buttonColor text and the other an
     * outlined transparent background with mainColor text; then the WebView reloads for the new
     * pageType. Any type other than 0 or 1 changes nothing.
     */
    protected void selectTab(int type) {
        switch (type) {
            case 0:
                pageType = 0;
                ViewStyleUtils.setTextStyle(leftTitleButton, XYTheme.buttonSize, XYTheme.buttonColor);
                leftTitleButton.setBackground(ViewStyleUtils.createSolidBackground(this, leftTitleButton, 0, 0, XYTheme.mainColor, 0.0f));
                ViewStyleUtils.setTextStyle(rightTitleButton, XYTheme.buttonSize, XYTheme.mainColor);
                rightTitleButton.setBackground(ViewStyleUtils.createStrokeBackground(this, rightTitleButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0f, 0.0f, 0.0f, 0.0f));
                initWebView();
                break;
            case 1:
                pageType = 1;
                ViewStyleUtils.setTextStyle(rightTitleButton, XYTheme.buttonSize, XYTheme.buttonColor);
                rightTitleButton.setBackground(ViewStyleUtils.createSolidBackground(this, rightTitleButton, 0, 0, XYTheme.mainColor, 0.0f));
                ViewStyleUtils.setTextStyle(leftTitleButton, XYTheme.buttonSize, XYTheme.mainColor);
                leftTitleButton.setBackground(ViewStyleUtils.createStrokeBackground(this, leftTitleButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0f, 0.0f, 0.0f, 0.0f));
                initWebView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12202 is the request code openImageChooser starts the picker with.
        if (requestCode == 12202) {
            // A cancelled pick or a missing Intent yields null, so the pending callback is still
            // answered and the page is not left waiting.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageArray != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky with the navigation bar hidden; transient swipes show the bars without
        // clearing these flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        try {
            // When the game activity is landscape, SCREEN_ORIENTATION_BEHIND takes the orientation
            // of the activity beneath; any exception is printed and the requested orientation
            // stays unchanged.
            StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
            if (StringUtils.isLandScape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_useragreementprivacy"));
        webView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_useragreementprivacy_webview"));
        Intent intent = getIntent();
        String type = intent.getStringExtra("code");
        RelativeLayout rlPayQueryTitle = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_payquery_title"));

        titleView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_useragreementprivacytitle"));
        backButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_useragreementprivacy_back"));
        titleLayout =  findViewById(ResourceUtils.getResourceId(this, "id", "xy_lly_lefttitle_head"));
        leftTitleButton =  findViewById(ResourceUtils.getResourceId(this, "id", "xy_lefttitle_head"));
        rightTitleButton =  findViewById(ResourceUtils.getResourceId(this, "id", "xy_righttitle_head"));

        // Code "1" leaves pageType at its default 0 and is the only case that shows the tab bar,
        // so only it lets the user switch between agreement and privacy.
        if (TextUtils.equals(type, "1")) {
            // 协议
            StringUtils.isNewUserAgreem = false;
            // Saving the settings' agreementVersion records which agreement version was shown;
            // nothing is stored when settings or the version are null.
            if (XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).agreementVersion != null) {
                PreferenceUtils.setAgreementVersion(this, XYSdkPresenter.getSettings(this).agreementVersion);
            }
            titleView.setText("用户协议及隐私协议");
            titleView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(type, "2")) {
            //协议
            titleLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            pageType = 0;
        } else if (TextUtils.equals(type, "3")) {
            //隐私
            titleLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            pageType = 1;
        } else if (TextUtils.equals(type, "4")) {
            titleLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            // url may be null here if the extra is absent; initWebView then passes it to loadUrl
            // as is.
            url = intent.getStringExtra("url");
            pageType = 3;
        } else if(TextUtils.equals(type, "5")) {
            //FCM
            titleLayout.setVisibility(View.GONE);
            // Only the text changes; titleView keeps the visibility set in the layout.
            titleView.setText("通知详情");
            pageType = 2;
        }

        // Tears the WebView down before finish(); setting the field to null makes onDestroy skip
        // its own identical teardown, so destroy() runs once.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.clearHistory();
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                finish();
            }
        });

        leftTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        rightTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        // Loads the page for the pageType just chosen; the button styling below does not affect
        // loading.
        initWebView();

        // Same look as selectTab(0), applied whatever pageType is, so the left tab starts out
        // selected.
        ViewStyleUtils.setTextStyle(leftTitleButton, XYTheme.buttonSize, XYTheme.buttonColor);
        leftTitleButton.setBackground(ViewStyleUtils.createSolidBackground(this, leftTitleButton, 0, 0, XYTheme.mainColor, 0.0f));
        ViewStyleUtils.setTextStyle(rightTitleButton, XYTheme.buttonSize, XYTheme.mainColor);
        rightTitleButton.setBackground(ViewStyleUtils.createStrokeBackground(this, rightTitleButton, 0, 0, 1, XYTheme.mainColor, XYTheme.transparent, 0.0f, 0.0f, 0.0f, 0.0f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching from the parent and loading about:blank before destroy() stops page activity;
        // the null check covers the case where the back button already destroyed it.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        // The notice of the login's notice phase (XYLoginCenter.getNotice): closing it lets the login go on.
        if (isFinishing() && getIntent().getBooleanExtra("isLoginNotice", false)) {
            XYSdkPresenter.showNotice(StringUtils.gameActivity);
        }
    }

    /**
     * 双击返回
     **/
    long[] lastBackClickTimes = new long[2];

    /**
     * Index 1 holds this press time and index 0 the previous one. Example: presses at 5000 and
     * 5600 ms differ by 600 < 1000, so the second closes the activity; presses at 5000 and 6200
     * differ by 1200, so the second only records 6200 and may step back in history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lastBackClickTimes[1] = SystemClock.uptimeMillis();
            if (lastBackClickTimes[1] - lastBackClickTimes[0] < 1000) {
                super.onBackPressed();
                finish();
            } else {
                lastBackClickTimes[0] = lastBackClickTimes[1];
                // When history exists, this steps back with caching disabled. Either way the key is
                // consumed, so a single press without history leaves the activity open.
                if (webView.canGoBack()) {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * With multiple windows off, a window.open request is not handed to onCreateWindow; JavaScript
     * may still call it without a user gesture.
     */
    private void setMultiWindowSettings(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }


    /**
     * Builds the array passed to uploadMessageArray and always clears it afterwards; result stays
     * null when the pick was not RESULT_OK or no Intent came back.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 12202 || uploadMessageArray == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multi-select returns items in ClipData; each item's Uri fills one slot, so two
                // picked images give an array of length 2.
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                // When the Intent also carries a data string, it replaces the ClipData array with
                // a single-element array holding that Uri.
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageArray.onReceiveValue(result);
        uploadMessageArray = null;
    }

    /**
     * Static so the chrome client can start it with this activity; the result comes back to that
     * activity's onActivityResult under request code 12202.
     */
    public static void openImageChooser(Activity mContext) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mContext.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 12202);
    }


    /**
     * Runs after initWebView's own cache lines, so its getCacheDir() path is the app cache path
     * left in effect.
     */
    private void setCacheSettings(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
    }

    /**
     * Registered with addJavascriptInterface under the name "JS"; it declares no methods, so the
     * page gets an object with nothing to call.
     */
    class JsBridge {

    }

}
