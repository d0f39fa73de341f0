// Stand-in for OkGo's GetRequest (com.xy.okgo): hands on to the com.ys.soul engine.
package com.xy.okgo.request;

import com.google.gson.reflect.TypeToken;
import com.xy.okgo.callback.JsonCallback;
import com.xy.okgo.model.Response;
import com.ys.soul.Soul;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class GetRequest<T> {
    private final com.ys.soul.request.GetRequest request;

    public GetRequest(String url) {
        request = Soul.loopGet(url);
    }

    public GetRequest<T> params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            request.params(e.getKey(), e.getValue());
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final JsonCallback<T> cb) {
        // T comes from the callback's generic superclass, e.g. new JsonCallback<CommonResp<AesResp>>() {}.
        Class<?> c = cb.getClass();
        while (c.getSuperclass() != JsonCallback.class) {
            c = c.getSuperclass();
        }
        Type sup = c.getGenericSuperclass();
        Type type = sup instanceof ParameterizedType ? ((ParameterizedType) sup).getActualTypeArguments()[0] : Object.class;
        request.execute(new com.ys.soul.callback.JsonCallback<T>((TypeToken<T>) TypeToken.get(type)) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<T> response) {
                cb.onSuccess(new Response<>(response));
            }

            @Override
            public void onError(com.ys.soul.model.Response<T> response) {
                cb.onError(new Response<>(response));
            }
        });
    }
}
