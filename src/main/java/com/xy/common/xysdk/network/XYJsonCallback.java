/*
 * Request callback that parses replies through the given TypeToken and keeps a Context, so a
 * failed request can take down that page's loading dialog. Success does nothing unless a subclass
 * overrides it.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 * SDK 接口回调：按 TypeToken 解析返回；onSuccess 可不覆写，失败时收起页面的加载框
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

    /**
     * Most request sites dismiss their loading indicator only on success, so a failure dismisses it here.
     */
    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // Any other context, such as an application context, gets no dismissal. Subclasses that
        // override onError call super first to keep it, as BaseControlActivity.sendVerifyCode
        // does.
        if (context instanceof BaseControlActivity) {
            ((BaseControlActivity) context).dismissLoading();
        }
    }
}
