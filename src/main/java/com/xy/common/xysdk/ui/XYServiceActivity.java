/*
 * Shows a full-screen WebView that loads a service page whose query string is built from static
 * SDK state, and passes the page's file-picker requests to the system chooser. onCreate wires the
 * back button, builds url, then initWebView applies settings, attaches both clients and loads the
 * page. File selection takes two steps: the chrome client stores the page's callback in a static
 * field and starts a chooser with request code 12202, then onActivityResult hands the picked Uri
 * or Uri array to whichever callback is set and clears it. The back button and onDestroy tear the
 * WebView down the same way, and nulling the field stops the teardown from running twice.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;

public class XYServiceActivity extends BaseControlActivity {

    WebView webView;
    private ImageView backButton;
    private String url;

    /**
     * Static, so a pending callback is still reachable when onActivityResult runs after the
     * chooser returns; each one is set back to null once it has received a value.
     */
    static ValueCallback<Uri> uploadCallback;
    static ValueCallback<Uri[]> uploadCallbackArray;

    /**
     * Every callback here only defers to the default behavior except onReceivedSslError, which
     * refuses any certificate error.
     */
    WebViewClient webViewClient = new WebViewClient() {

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
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    /**
     * Slot 0 holds the uptime of the last back press that did not close the screen, slot 1 the
     * current press; both start at 0, so the first press is measured against 0.
     */
    long[] backPressTimes = new long[2];

    WebChromeClient webChromeClient = new WebChromeClient() {

        // Returning true tells the WebView the app will answer filePathCallback; handleFileResult
        // later delivers the selection, or null on cancel.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadCallbackArray = filePathCallback;
            openImageChooser(XYServiceActivity.this, fileChooserParams);
            return true;
        }

        // These overloads carry no @Override because WebChromeClient declares no such public
        // methods; each stores a single-Uri callback and always opens the plain image chooser.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            openImageChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            openImageChooser(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            openImageChooser(XYServiceActivity.this, null);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12202) {
            Uri uriData = null;
            // uriData stays null on cancel or when no intent comes back, and that null is still
            // delivered so the page's pending request ends.
            if (data != null && resultCode == Activity.RESULT_OK) uriData = data.getData();
            // The array callback takes precedence; the single-Uri callback is answered only when
            // no array callback is pending.
            if (uploadCallbackArray != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(uriData);
                uploadCallback = null;
            }
        }
    }

    public static void openImageChooser(Activity activity, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserParams != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivityForResult(fileChooserParams.createIntent(), 12202);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 12202);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 12202);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears any hide-system-UI flags before the content
        // is laid out under a translucent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_server"));
        webView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_wv_webview"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        backButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_serverquery_back"));

        // Tears down the WebView before finishing and sets the field to null, so onDestroy's null
        // check skips a second destroy. The view is detached from its parent before destroy() is
        // called.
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

        // With no logged-in user the query sends uid=1. Otherwise it reads
        // XYSdkPresenter.userInfo.id. The role name and the attach value, which may hold any text,
        // are URL-encoded; the other values are appended as they stand.
        if (XYLoginCenter.getUser() ==null) {
            // Uri.encode turns a role name such as "a b&c" into "a%20b%26c", so a space or an
            // ampersand cannot break the query into extra parameters.
            url = "https://service.example/kfsys?type=h5&uid=1&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName) + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;
        } else {
            // Only getUser() is checked here; this branch reads XYSdkPresenter.userInfo directly,
            // so that field must be set whenever a user is logged in.
            url = "https://service.example/kfsys?type=h5&uid=" + XYSdkPresenter.userInfo.id + "&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName) + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;
        }

        // Must run after url is assigned, because initWebView loads url as its last step.
        initWebView();
    }

    class JsBridge {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if the back button has not already destroyed the view; the order matches the
        // back-button teardown.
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
    }

    /**
     * Example: a press at uptime 5000 ms with slot 0 at 0 gives 5000, which is at least 1000, so
     * the time is stored, the WebView goes back if it has history, and the key is consumed. A
     * second press at 5600 gives 600, which is under 1000, so the screen finishes. Keys other than
     * back go straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressTimes[1] = SystemClock.uptimeMillis();
            if (backPressTimes[1] - backPressTimes[0] < 1000) {
                super.onBackPressed();
                // After finishing, control falls through to super.onKeyDown instead of returning
                // true.
                finish();
            } else {
                backPressTimes[0] = backPressTimes[1];

                if (webView.canGoBack()) {
                    WebSettings webSettings = webView.getSettings();
                    // Going back fetches the previous page from the network rather than the cache,
                    // and this cache mode stays in effect for every later load.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }


    private void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);//DOM Storage
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setJavaScriptEnabled(true);
        //允许视频自动播放
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //禁止file URL访问文件及其他来源
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.addJavascriptInterface(new JsBridge(), "JS");
        // configureCache runs later and replaces this path with the cache directory.
        mWebSettings.setAppCachePath(this.getFilesDir().getAbsolutePath());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only 120, 160 and 240 dpi set a default zoom; other densities, such as 320 or 480, keep
        // the WebView default.
        int mDensity = dm.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_LOW) {//120dpi = 0.75
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {//160dpi = 1
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {//240dpi = 1.5
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        //开启缓存
        configureCache(mWebSettings);
        //禁止子窗口
        configureMultiWindow(mWebSettings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl("about:blank");
        LogUtils.log("url", url);
        webView.loadUrl(url);
    }

    /**
     * Repeats the 12202 and null-callback checks, so it does nothing if called for another
     * request. A multi-item pick fills the array from ClipData. When the intent also carries a
     * data string, that single Uri replaces the array. For example, one picked image yields a
     * one-element array, and a cancel yields null.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 12202 && uploadCallbackArray != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // The callback is answered even with null and then cleared, so the next chooser
            // request starts with no stale callback.
            uploadCallbackArray.onReceiveValue(results);
            uploadCallbackArray = null;
        }
    }

    /**
     * 禁用支持多窗体功能
     *
     * @param settings
     */
    private void configureMultiWindow(WebSettings settings) {
        // 禁用支持多窗体功能
        settings.setSupportMultipleWindows(false);
        // 支持通过JS打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 开启缓存功能
     *
     * @param settings
     */
    private void configureCache(WebSettings settings) {
        // These three settings repeat what initWebView already set.
        settings.setDomStorageEnabled(true);// 设置是否开启DOM存储 API权限
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // Because this runs after initWebView's own setAppCachePath, the cache directory is the
        // path that takes effect.
        settings.setAppCachePath(getCacheDir().getAbsolutePath());

    }
}
