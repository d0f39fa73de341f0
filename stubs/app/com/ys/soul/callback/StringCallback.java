// Stand-in for com.ys.soul's string callback: hands over the raw body.
package com.ys.soul.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    public StringCallback() {
    }

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
