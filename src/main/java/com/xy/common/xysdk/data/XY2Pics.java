/*
 * List of captcha image strings; it stays null when the key is absent.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * 滑动验证码图片
 */
public class XY2Pics {

    public List<String> pics;
}
