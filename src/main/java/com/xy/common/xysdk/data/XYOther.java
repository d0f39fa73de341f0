/*
 * Holds a single mobile number string, with no behaviour of its own.
 */
package com.xy.common.xysdk.data;

public class XYOther {

    public String mobile;
}
