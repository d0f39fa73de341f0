/*
 * Handles the reply to the channel URL request started by PraiseManager.goPraise. It decrypts the
 * AES payload of a successful reply, parses it with Gson into DataResp, and passes channelUrl to
 * the Callback in a Bundle under CHANNEL_URL. When channelUrl is empty, it also shows a
 * non-cancelable dialog asking for a review screenshot, and its confirm button goes to a
 * PraiseDialogListener bound to the PraiseManager. Rejected replies, thrown errors and transport
 * errors all end in callback.onFail.
 */
package com.xy.praise;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xy.okgo.callback.JsonCallback;
import com.xy.okgo.model.Response;
import com.xy.praise.bean.AesResp;
import com.xy.praise.bean.CommonResp;
import com.xy.praise.bean.DataResp;

public final class ChannelUrlCallback extends JsonCallback<CommonResp<AesResp>> {

    final Activity activity;
    final String tip;
    final Callback callback;
    final PraiseManager praiseManager;

    public ChannelUrlCallback(PraiseManager praiseManager, Callback callback, Activity activtiy, String tip) {
        this.praiseManager = praiseManager;
        this.callback = callback;
        this.activity = activtiy;
        this.tip = tip;
    }

    @Override
    public final void onSuccess(Response<CommonResp<AesResp>> response) {
        // A null callback drops the reply entirely, so no dialog is shown either.
        if (callback == null) {
            return;
        }

        // Any exception while decrypting, parsing or showing the dialog, including a null body or
        // result, is reported with the HTTP code and message instead of the server's own.
        try {
            CommonResp<AesResp> resp = response.body();
            if (resp.isSuccess()) {
                String json = CryptUtil.decrypt(resp.result.o, resp.result.t);
                DataResp dataResp = new Gson().fromJson(json, DataResp.class);
                if (TextUtils.isEmpty(dataResp.channelUrl)) {
                    String msg = "通过您账号对应的应用商店或者游戏中心，对《" + PraiseManager.getAppName(activity) + "》进行好评并上传截图即可获得奖励";
                    if (TextUtils.equals("", tip)) {
                        msg = "" + PraiseManager.getAppName(activity) + "》进行好评并上传截图即可获得奖励";
                    } else if (TextUtils.equals("", tip)) {
                        msg = "请前往好游快爆对《" + PraiseManager.getAppName(activity) + "》进行好评并上传截图即可获得奖励。";
                    }
                    new AlertDialog.Builder(activity).setTitle("").setCancelable(false).setMessage(msg).setPositiveButton("确定",
                            new PraiseDialogListener(praiseManager)).create().show();

                }


                // The Bundle is delivered even when the dialog was shown, and then CHANNEL_URL
                // holds an empty or null value.
                Bundle bundle = new Bundle();
                bundle.putString("CHANNEL_URL", dataResp.channelUrl);
                callback.onSuccess(bundle);
            } else {
                callback.onFail(resp.errNo, resp.msg);
            }
        } catch (Exception e) {
            callback.onFail(response.code(), response.message());
        }
    }

    @Override
    public final void onError(Response<CommonResp<AesResp>> response) {
        super.onError(response);

        if (callback == null) {
            return;
        }

        // A null or empty transport message is passed on as an empty string.
        String msg = TextUtils.isEmpty(response.message()) ? "" : response.message();
        callback.onFail(response.code(), msg);
    }

}
