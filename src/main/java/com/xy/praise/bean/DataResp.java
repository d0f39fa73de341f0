/*
 * Decrypted praise reply fields, kept as strings and compared against "1".
 */
package com.xy.praise.bean;

/**
 * Decrypted praise reply; "1" = screenshot submitted / gift received.
 */
public class DataResp {
    public String channelUrl;
    public String isSubmit;
    public String isGet;
}
