/*
 * Caps input at maxLength characters through InputFilter.LengthFilter, which trims insertions that
 * would pass the limit.
 */
package com.xy.common.xysdk.widget;

import android.text.InputFilter;

/**
 * 限制输入长度（mode 目前只有 0）
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int maxLength, int mode) {
        super(maxLength);
    }
}
