// Stand-in for com.ys.soul's GET request: the one HTTP engine (OkHttp 4) shared by Soul and OkGo.
package com.ys.soul.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest {
    private static OkHttpClient client;

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    /** A repeated key replaces the earlier value. */
    public GetRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** Synchronous call on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return client().newCall(build()).execute();
    }

    /** Async call; onSuccess/onError arrive on the main thread. */
    public <T> void execute(final AbsCallback<T> cb) {
        Request request;
        try {
            request = build();
        } catch (IOException e) {
            post(cb, Response.<T>error(-1, e.getMessage(), e));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(cb, Response.<T>error(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response resp) {
                int code = resp.code();
                try (okhttp3.Response r = resp) {
                    if (code == 404 || code >= 500) {
                        post(cb, Response.<T>error(code, r.message(), new IOException("HTTP " + code + " " + r.message())));
                        return;
                    }
                    T body = cb.convertResponse(r);
                    post(cb, Response.success(body, code, r.message()));
                } catch (Throwable t) {
                    post(cb, Response.<T>error(code, t.getMessage(), t));
                }
            }
        });
    }

    private Request build() throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
        if (parsed == null) {
            throw new IOException("bad url: '" + url + "'");
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        // xy.api.host (e.g. http://127.0.0.1:8631) replaces scheme, host and port; path and query stay.
        String host = System.getProperty("xy.api.host");
        HttpUrl target = host == null ? null : HttpUrl.parse(host.trim());
        if (target != null) {
            b.scheme(target.scheme()).host(target.host()).port(target.port());
        }
        HttpUrl full = b.build();
        Log.d("Soul", "GET " + full);
        return new Request.Builder().url(full).get().build();
    }

    private static <T> void post(final AbsCallback<T> cb, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    cb.onSuccess(response);
                } else {
                    cb.onError(response);
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
