/*
 * Encrypted reply with two string fields, o and t, mapped by field name.
 */
package com.xy.common.xysdk.data;

/**
 * 加密返回：o 为密文，t 为偏移量
 */
public class EData {

    public String o;

    public String t;
}
