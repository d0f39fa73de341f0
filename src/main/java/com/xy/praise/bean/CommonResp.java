/*
 * Generic praise reply wrapper whose success test is a numeric errNo of 0.
 */
package com.xy.praise.bean;

/**
 * Envelope of the praise replies; errNo is a number, 0 = success.
 */
public class CommonResp<T> {
    public int errNo;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return errNo == 0;
    }
}
