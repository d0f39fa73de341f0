// Stand-in for the OkGo JSON callback (com.xy.okgo); T is read from the generic superclass by GetRequest.execute.
package com.xy.okgo.callback;

import android.util.Log;

import com.xy.okgo.model.Response;

public abstract class JsonCallback<T> {

    public JsonCallback() {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed: " + response.code() + " " + response.message());
    }
}
