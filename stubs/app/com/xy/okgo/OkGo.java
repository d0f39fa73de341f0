// Stand-in for OkGo (relocated as com.xy.okgo): request factory on the com.ys.soul engine.
package com.xy.okgo;

import com.xy.okgo.request.GetRequest;

public final class OkGo {
    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
