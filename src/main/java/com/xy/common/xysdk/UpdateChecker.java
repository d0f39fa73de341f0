/*
 * Asks the server whether the installed version must be updated. If so, it opens
 * DownloadUpActivity with the download URL and the expected MD5. The request carries the game id,
 * the game type and the app's version name. The reply's result is decrypted into a JSON object
 * before isUpdate is read.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强制更新检查：有新包时打开 DownloadUpActivity
 */
public class UpdateChecker {

    private final Activity activity;

    /**
     * @param flag 调用方传 false，含义未知，未使用
     */
    public UpdateChecker(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void check(String gameId, String gameType) {
        StringBuilder params = new StringBuilder();
        params.append("&gameid=" + gameId);
        params.append("&gametype=" + gameType);
        params.append("&packageVersion=" + DeviceUtils.getVersionName(activity));
        // AESencryption builds the final request URL from the raw parameter string and this
        // endpoint.
        String url = StringUtils.AESencryption(activity, params, "https://www.sdkhost.example/sdkv3/forcedupdate/checkUpdate");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                // A failed errNo is dropped silently, with no update screen and no callback.
                if (!response.body().isSuccess()) {
                    return;
                }
                EncryptedPayload payload = response.body().result;
                try {
                    JSONObject info = new JSONObject(StringUtils.AESdecrypt(payload.data, payload.key));
                    // Only the exact string "1" starts the update. A missing key reads as empty
                    // and does nothing.
                    if ("1".equals(info.optString("isUpdate"))) {
                        // optString returns empty for absent keys, so a missing downloadUrl or
                        // fileMd5 arrives as an empty string, not null.
                        activity.startActivity(new Intent(activity, DownloadUpActivity.class)
                                .putExtra("downloadUrl", info.optString("downloadUrl"))
                                .putExtra("fileMd5", info.optString("fileMd5")));
                    }
                } catch (JSONException e) {
                    // A malformed payload is only logged, and no update screen opens.
                    e.printStackTrace();
                }
            }
        });
    }
}
