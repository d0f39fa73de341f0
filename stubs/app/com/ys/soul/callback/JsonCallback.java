// Stand-in for com.ys.soul's JSON callback: parses the body with Gson into the TypeToken's type.
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final Type type;

    public JsonCallback(TypeToken<T> typeToken) {
        this.type = typeToken.getType();
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        T value = body == null ? null : new Gson().<T>fromJson(body.string(), type);
        if (value == null) {
            throw new JsonParseException("empty body");
        }
        return value;
    }
}
