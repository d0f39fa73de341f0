/*
 * Carries a single money amount, kept as a string.
 */
package com.xy.common.xysdk.data;

public class PayUser {

    public String money;
}
