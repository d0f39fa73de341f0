/*
 * Generic reply wrapper; success means errNo is exactly the string "0", so a null errNo counts as
 * failure.
 */
package com.xy.mid_common.bean;

/**
 * Envelope of the fusion server's replies.
 */
public class XYCommonResp<T> {
    public String errNo;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return "0".equals(errNo);
    }
}
