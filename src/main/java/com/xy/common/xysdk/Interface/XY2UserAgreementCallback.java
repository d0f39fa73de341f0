/*
 * Has a single success callback that takes no arguments.
 */
package com.xy.common.xysdk.Interface;

public interface XY2UserAgreementCallback {

    void success();
}
