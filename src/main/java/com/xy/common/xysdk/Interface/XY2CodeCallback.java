/*
 * Receives a message string on success, or a bare fail signal.
 */
package com.xy.common.xysdk.Interface;

public interface XY2CodeCallback {

    void success(String message);

    void fail();
}
