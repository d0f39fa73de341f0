package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 * SDK 接口回调：按 TypeToken 解析返回；onSuccess 可不覆写
 */
public class XYJsonCallback<T> extends JsonCallback<T> {

    private final Context context;

    public XYJsonCallback(TypeToken<T> typeToken, Context context) {
        super(typeToken);
        this.context = context;
    }

    @Override
    public void onSuccess(Response<T> response) {
    }
}
