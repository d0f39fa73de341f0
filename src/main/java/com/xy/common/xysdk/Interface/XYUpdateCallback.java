/*
 * Declares no methods, so it serves only as a type.
 */
package com.xy.common.xysdk.Interface;

public interface XYUpdateCallback {
}
