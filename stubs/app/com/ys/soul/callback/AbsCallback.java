// Stand-in for com.ys.soul's base callback (OkGo-style AbsCallback).
package com.ys.soul.callback;

import android.util.Log;

import com.ys.soul.model.Response;

public abstract class AbsCallback<T> {

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("Soul", "request failed: " + response.code() + " " + response.message());
    }

    /** Turns the raw reply into T; runs off the main thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
