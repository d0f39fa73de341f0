// Stand-in for OkGo's Response (com.xy.okgo): the com.ys.soul reply under OkGo's name.
package com.xy.okgo.model;

public class Response<T> extends com.ys.soul.model.Response<T> {

    public Response(com.ys.soul.model.Response<T> r) {
        super(r.body(), r.code(), r.message(), r.getException());
    }
}
