/*
 * Shows a logged-in user's portal page in a full-screen web view, launched from a floating item,
 * and bridges that page to the app. onCreate checks the login state, sets up the web view and
 * loads the portal with the user's id and token in the query; otherwise it shows a toast and
 * closes. Script calls arrive through JsBridge, which reads and writes StorageUtil data directly
 * but sends cookie clearing and closing through messageHandler on the main thread. File uploads go
 * out through launchFileChooser and come back in onActivityResult. The page's request to show
 * login sets onFinisLogin, which resumeLogin later uses to log out once.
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
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.xy.common.xysdk.DownloadDialog2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StorageUtil;
import com.ys.floatingitem.FloatItemSettings;
import com.ys.fluctuation.anim.AbsFluctuationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatActivity extends AbsFluctuationActivity {
    /** The portal's address: its pages alone stay in this web view, with the JS bridge. */
    private static final String PORTAL = "https://mobile.portal.example";
    /**
     * Callback from the single-Uri openFileChooser forms. onActivityResult answers it only when
     * uploadCallbackArray is null, then clears it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Callback from onShowFileChooser. It takes priority over uploadCallback and is cleared in
     * handleFileChooserResult once it has been answered.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * Set by closeForLogin and cleared by resumeLogin, so a logout follows only a login request
     * made from the page.
     */
    private boolean onFinisLogin = false;
    private WebView webView;
    private List<Activity> pool = new ArrayList<>();

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true below means this activity owns the callback, so it must be answered
            // later in handleFileChooserResult, even if only with null.
            uploadCallbackArray = filePathCallback;
            launchFileChooser();
            return true;
        }

        // These overloads carry no @Override, so the compiler does not check them against
        // WebChromeClient. Each one only stores the single-Uri callback and opens the same image
        // chooser.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            launchFileChooser();
        }
    };


    WebViewClient webViewClient = new WebViewClient() {
        //URL是否需要进行重定向
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the portal's own pages stay here with the JS bridge; any other site opens outside.
            if (Uri.parse(PORTAL).getHost().equals(Uri.parse(url).getHost())) {
                // Returning false lets the web view load the URL itself, so the JS bridge stays
                // reachable from it.
                return false;
            }
            // Any other host, for example a payment or help link, is handed to an outside
            // ACTION_VIEW handler, and true stops the web view from loading it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        //网页开始加载回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        //网页加载完成回调
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        //网页加载资源回调
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // cancel() refuses the load on any certificate error, so such a page never shows here.
            handler.cancel();
        }

    };

    private void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setTextZoom(100);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        //支持自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        //设置缓存模式
        if (StorageUtil.isNetworkAvailable(this)) {//有网络
            // With a network, cached pages are used only under normal HTTP cache rules. Offline,
            // any cached copy is used even when stale.
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {//无网络
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 开启 DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        mWebSettings.setDatabaseEnabled(true);
        //开启 Application Caches 功能
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        //设置 Application Caches 缓存大小
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        // Scripts must be on, or the portal cannot reach the bridge added below under the name
        // "JS".
        mWebSettings.setJavaScriptEnabled(true);//设置支持javascript脚本
        mWebSettings.setAllowFileAccess(true);//设置可以访问文件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(true);//设置运行JS使用file协议跨域
            mWebSettings.setAllowUniversalAccessFromFileURLs(true);//设置运行JS使用all URL scheme（file, http, https等等）跨域
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);//如果video标签需要在程序一透明载入和播放需要去除掉手势
        }
        webView.addJavascriptInterface(new JsBridge(), "JS");

        // This path is overwritten by configureCache further down, which sets the cache directory
        // instead. The later call decides the final path.
        String appCachePath = this.getFilesDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;
        // Only ldpi, mdpi and hdpi get a default zoom here. Denser screens such as xhdpi keep the
        // web view's default.
        if (mDensity == DisplayMetrics.DENSITY_LOW) {//ldpi
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {//mdpi
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {//hdpi
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        // Runs after the settings above, so its cache path replaces the files-dir path set
        // earlier.
        configureCache(mWebSettings);
        configureWindows(mWebSettings);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Downloads never load inside the web view. They show a toast and hand the URL to
        // DownloadDialog2, with a title read from the xyyou_download_title string resource.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(FloatActivity.this, "正在下载，请稍等。。。", Toast.LENGTH_LONG).show();
                DownloadDialog2 dialog2 = new DownloadDialog2(
                        FloatActivity.this,
                        url,
                        FloatActivity.this.getResources().getString(ResourceUtils.getIdentifier(FloatActivity.this, "string", "xyyou_download_title")), "", "");
                dialog2.show();
            }
        });

    }

    /**
     * Request code 0 is the only code onActivityResult handles, and both callback styles share it.
     * Only image MIME types are offered.
     */
    private void launchFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 0)
            return;
        // A cancel or an empty result gives null, so a pending single-Uri callback is still
        // answered.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        // When both callbacks are set, only the array callback is answered here. The single one
        // stays pending.
        if (this.uploadCallbackArray != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (this.uploadCallback != null) {
            this.uploadCallback.onReceiveValue(result);
            this.uploadCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_activity_float"));
        Intent intent = getIntent();
        if (intent != null) {
            // The intent is changed in place, so any later getIntent() reader sees the target id
            // and the swapped pivots.
            intent.putExtra("anim_target_id", ResourceUtils.getIdentifier(this, "id", "xyyou_layoutFloat"));
            int x = intent.getIntExtra("activity_animation_pivotx", 0);
            int y = intent.getIntExtra("activity_animation_pivoty", 0);
            int width = FloatItemSettings.getScreenWidth(this);
            // The pivots are rotated against the screen width: with a width of 1080, x of 100 and
            // y of 300, the new pivotx is 1080 - 300 = 780 and the new pivoty is 100.
            intent.putExtra("activity_animation_pivotx", width - y);
            intent.putExtra("activity_animation_pivoty", x);
        }
        webView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_webView"));
        // Without a login the web view is never set up. The activity shows a toast and finishes at
        // once.
        if (XYLoginCenter.instance().isLogined()) {
            initWebView();
            // The portal gets the user's id and token as query parameters on its first load.
            String url = PORTAL + "?userId=" + XYSdkPresenter.userInfo.id + "&token=" + XYSdkPresenter.userInfo.token;
            webView.loadUrl(url);
        } else {
            ToastUtils.show(this, "登录已过期，请尝试重新登录");
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null here means close() has already torn the view down through messageHandler, so it is
        // not destroyed twice.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent and blanked before destroy(), so it stops
            // loading and drawing before its resources are released.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Script calls arrive on a background thread, not the main one. Methods that touch the web
     * view or the window therefore post to messageHandler or use runOnUiThread. The storage calls
     * run directly on the calling thread.
     */
    class JsBridge {

        @JavascriptInterface
        public void clearCookie() {
            // Case 3 in messageHandler removes every cookie held by the app's web views, not only
            // the portal's.
            messageHandler.sendEmptyMessage(3);
        }

        @JavascriptInterface
        public void clearData() {
            StorageUtil.clearAll(FloatActivity.this);
        }

        @JavascriptInterface
        public void close() {
            // Case 2 in messageHandler tears down the web view and then finishes the activity.
            messageHandler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public String getData(String key) {
            try {
                // Any failure while reading returns an empty string, so the page never gets null
                // from an exception.
                return StorageUtil.getData(FloatActivity.this, key);
            } catch (Exception e) {
                return "";
            }
        }

        @JavascriptInterface
        public String getUserInfo() {
            JSONObject object = new JSONObject();
            try {
                object.put("uid", XYSdkPresenter.userInfo.id);
                // isthirdlogin is always "0". uid comes from XYSdkPresenter.userInfo, while token
                // comes from the login center's current user.
                object.put("isthirdlogin", "0");
                object.put("gid", XYPayCenter.instance().gameId);
                object.put("token", XYLoginCenter.instance().getLoggedInUser().token);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns "{}" rather than a partial object when any field fails to go in.
                return "{}";
            }
            return object.toString();
        }

        @JavascriptInterface
        public void openNewWindow(String url) {
            // Every URL given here goes to an outside ACTION_VIEW handler. There is no host check
            // as in shouldOverrideUrlLoading.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void removeData(String key) {
            StorageUtil.removeData(FloatActivity.this, key);
        }

        @JavascriptInterface
        public void setData(String key, String value) {
            StorageUtil.putData(FloatActivity.this, key, value);
        }

        @JavascriptInterface
        public void showLoginPage() {
            // Ends in finish(). The logout itself waits for resumeLogin.
            closeForLogin();
        }
    }

    @Override
    public void onAnimationFinish() {
    }

    /**
     * Created as a field with the no-argument Handler constructor, so it binds to the looper of
     * the thread that builds the activity, which is the main thread. What values 2 and 3 come only
     * from JsBridge.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            switch (msg.what) {
                // The teardown matches onDestroy. Setting webView to null here makes onDestroy
                // skip it, and finish() runs only if the view was still alive.
                case 2:
                    if (webView != null) {
                        webView.clearHistory();
                        ((ViewGroup) webView.getParent()).removeView(webView);
                        webView.loadUrl("about:blank");
                        webView.stopLoading();
                        webView.setWebChromeClient(null);
                        webView.setWebViewClient(null);
                        webView.destroy();
                        webView = null;
                        finish();
                    }
                    break;
                case 3:
                    // createInstance is needed on older platform versions before CookieManager can
                    // be used. Later ones ignore it.
                    CookieSyncManager.createInstance(webView.getContext());
                    CookieManager cm = CookieManager.getInstance();
                    cm.removeAllCookie();
                    break;
            }
        }
    };

    private void closeForLogin() {
        // The flag is set before finish() is posted, so it is already true by the time resumeLogin
        // can see it.
        onFinisLogin = true;
        FloatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the floating item, if one exists, before this activity closes.
                if (XYFloatingItems.get() != null) {
                    XYFloatingItems.get().dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void resumeLogin() {
        // The flag is cleared before logout, so one login request causes exactly one logout even
        // if this runs again.
        if (onFinisLogin) {
            onFinisLogin = false;
            XYLoginCenter.instance().logout(this);
        }

    }

    /**
     * Repeats the storage flags from initWebView and sets the app cache path to the cache
     * directory.
     */
    private void configureCache(WebSettings mWebSettings) {
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCachePath(getCacheDir().getAbsolutePath());
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 0 || this.uploadCallbackArray == null)
            return;
        Uri[] result = null;
        // A cancel, or an intent with no data, leaves result null, and the page is told that
        // nothing was picked.
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    result[i] = item.getUri();
                }
            }
            // A single data Uri replaces any ClipData list. Two images picked with no data string
            // give two Uris, while a pick that sets data gives just that one.
            if (dataString != null)
                result = new Uri[]{Uri.parse(dataString)};
        }
        this.uploadCallbackArray.onReceiveValue(result);
        // Clearing the field lets the next onShowFileChooser start fresh and keeps
        // onActivityResult from falling back to the single-Uri callback.
        this.uploadCallbackArray = null;
    }

    private void configureWindows(WebSettings mWebSettings) {
        // With multiple windows off, a script's window.open loads in this same web view instead of
        // asking for a new window. The second flag lets scripts make that call without a user
        // gesture.
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

}
