// Stand-in for com.ys.soul's reply wrapper.
package com.ys.soul.model;

public class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Throwable exception;

    public Response(T body, int code, String message, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body, int code, String message) {
        return new Response<>(body, code, message, null);
    }

    public static <T> Response<T> error(int code, String message, Throwable exception) {
        return new Response<>(null, code, message, exception);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }
}
