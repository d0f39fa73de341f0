/*
 * Shows a page titled 安全验证 with no body text; everything else is inherited from XYPageActivity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The "顶象" security-check page (XYLoginCenter.dingxiang): a plain page.
 */
public class dingxiang extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("安全验证", null);
    }
}
