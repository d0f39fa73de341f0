/*
 * Decodes the praise submit reply. A successful envelope's encrypted result is decrypted with
 * CryptUtil and parsed, and the callback gets SUBMIT_IMAGE true only when isSubmit is "1". Every
 * other outcome reaches the callback's onFail.
 */
package com.xy.praise;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xy.okgo.callback.JsonCallback;
import com.xy.okgo.model.Response;
import com.xy.praise.bean.AesResp;
import com.xy.praise.bean.CommonResp;
import com.xy.praise.bean.DataResp;

/**
 * Reply of the praise submit: "SUBMIT_IMAGE" as the server now holds it.
 */
public final class SubmitCallback extends JsonCallback<CommonResp<AesResp>> {

    final PraiseManager praiseManager;
    final Callback callback;

    public SubmitCallback(PraiseManager praiseManager, Callback callback) {
        this.praiseManager = praiseManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Response<CommonResp<AesResp>> response) {
        // With no callback there is nobody to tell, so the reply is not even decrypted.
        if (callback == null) {
            return;
        }
        try {
            CommonResp<AesResp> resp = response.body();
            if (resp.isSuccess()) {
                DataResp dataResp = new Gson().fromJson(CryptUtil.decrypt(resp.result.o, resp.result.t), DataResp.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("SUBMIT_IMAGE", TextUtils.equals("1", dataResp.isSubmit));
                callback.onSuccess(bundle);
            } else {
                // A server refusal passes its numeric errNo and message through.
                callback.onFail(resp.errNo, resp.msg);
            }
        } catch (Exception e) {
            // A missing body or result, a failed decrypt or bad JSON all end here with the HTTP
            // code and message.
            callback.onFail(response.code(), response.message());
        }
    }

    @Override
    public void onError(Response<CommonResp<AesResp>> response) {
        super.onError(response);
        if (callback != null) {
            // A null or empty message is sent on as an empty string.
            callback.onFail(response.code(), TextUtils.isEmpty(response.message()) ? "" : response.message());
        }
    }
}
