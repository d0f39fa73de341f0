/*
 * Holds an encrypted reply's cipher text and IV source as two strings.
 */
package com.xy.mid_common.bean;

/**
 * Encrypted reply: o = Base64 cipher text, t = the text the IV is made from.
 */
public class EData {
    public String o;
    public String t;
}
