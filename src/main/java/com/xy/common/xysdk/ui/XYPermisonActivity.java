/*
 * Shows the title only, with no text line and no rows; it closes through the inherited onClose
 * from the icon or back.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The permission notes page (XYLoginCenter.getPesmisonActivity): a plain page.
 */
public class XYPermisonActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("权限说明", null);
    }
}
