/*
 * Carries one switch field, a, parsed from a server response.
 */
package com.xy.common.xysdk;

/**
 * 渠道上报开关，a 为 "1" 时上报
 */
public class FlagResult {

    public String a;
}
