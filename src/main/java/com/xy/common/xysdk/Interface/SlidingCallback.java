/*
 * Delivers the time taken and two value strings of one slider attempt.
 */
package com.xy.common.xysdk.Interface;

/**
 * 滑动验证码结果
 */
public interface SlidingCallback {

    void onSlide(int slidingTime, String slidingValue, String mValue);
}
