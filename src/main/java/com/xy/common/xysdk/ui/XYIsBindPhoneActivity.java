/*
 * Shows a message from the string resource xyyou2_bindPhone and one clickable row that hands over
 * to the login screen's bind-phone page.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * Asks the user to bind a phone; "立即绑定" opens the login screen's own bind-phone page.
 */
public class XYIsBindPhoneActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("绑定手机", getString(ResourceUtils.getResourceId(this, "string", "xyyou2_bindPhone")));
        addRow("立即绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 7 = XYLoginThemeActivity.STEP_BIND_PHONE_INPUT (独立绑定手机号页面)
                startActivity(new Intent(XYIsBindPhoneActivity.this, XYLoginThemeActivity.class).putExtra("code", 7));
                // Finishing here means back from the bind page goes past this prompt instead of
                // returning to it.
                finish();
            }
        });
    }
}
