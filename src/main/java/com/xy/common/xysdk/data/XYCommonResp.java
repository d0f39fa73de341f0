/*
 * Generic reply wrapper. isSuccess compares errNo as text, so null or "00" counts as failure.
 */
package com.xy.common.xysdk.data;

/**
 * 接口返回：{errNo, msg, result}，errNo 为 "0" 时成功
 */
public class XYCommonResp<T> {

    public String errNo;

    public String msg;

    public T result;

    public boolean isSuccess() {
        return "0".equals(errNo);
    }
}
