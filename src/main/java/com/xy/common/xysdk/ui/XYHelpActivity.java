/*
 * Makes one request when the page is created and loads the returned address into the web view
 * inherited from DownloadUpTipWebActivity. There is no retry, and a failed reply only shows its
 * message.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help page for the String extra "10001" (a code such as "BallFunction_DownApp_Android"):
 * asks the server for the code's page {url} and shows it.
 */
public class XYHelpActivity extends DownloadUpTipWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder params = new StringBuilder();
        // A missing extra is concatenated as the text null.
        params.append("&code=" + getIntent().getStringExtra("10001"));
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.sdkhost.example/sdkv3/sdkinit/getAppHelp"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // On failure the page stays open with nothing loaded.
                        if (!resp.isSuccess()) {
                            ToastUtils.show(XYHelpActivity.this, resp.msg, 2);
                            return;
                        }
                        try {
                            // The payload is decrypted with the key sent beside it and then
                            // parsed. A reply without url throws JSONException, which is only
                            // printed, and the page stays as it was.
                            webView.loadUrl(new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key)).getString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
