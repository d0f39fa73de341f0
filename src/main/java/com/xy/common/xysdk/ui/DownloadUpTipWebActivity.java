/*
 * Full-screen web page for the update tip. It inflates a layout found by name, sets up the
 * WebView, makes the back icon finish the page, and loads the url extra last.
 * DownloadUpTipWindowtActivity inherits all of this unchanged.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * The update tip's web page: loads the String extra "url" (UpdateTipsData.link); the back icon
 * closes it.
 */
public class DownloadUpTipWebActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at run time, so these resource names must
        // exist in the packaged resources.
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_server"));
        webView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_wv_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        findViewById(ResourceUtils.getResourceId(this, "id", "iv_serverquery_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without the extra the page stays blank, and the back icon still closes it.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
