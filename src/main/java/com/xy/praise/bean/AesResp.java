/*
 * Holds an encrypted praise result as cipher text and IV source.
 */
package com.xy.praise.bean;

/**
 * Encrypted result: o = cipher text, t = the text the IV is made from.
 */
public class AesResp {
    public String o;
    public String t;
}
