/*
 * Shows a titled page with no body text through showPage and makes no requests.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The dynamic-password page (XYLoginCenter.getDynamic): a plain page.
 */
public class XYDynamicPaswActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("动态密保", null);
    }
}
