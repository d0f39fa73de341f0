/*
 * Builds a two-row page titled 协议说明. Each row starts the same agreement screen and differs only in
 * the "code" extra it attaches, so the target screen alone decides which text it shows.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * "协议说明" from the user centre: opens the user agreement ("2") or the privacy policy ("3") in
 * XYUserAgreementPrivacyActivity.
 */
public class XYPrivatDescriptionActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("协议说明", null);
        addRow("用户协议", openAgreement("2"));
        addRow("隐私协议", openAgreement("3"));
    }

    /**
     * Each call returns a new listener that captures its own code, so the two rows never share a
     * value.
     */
    private View.OnClickListener openAgreement(final String code) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYPrivatDescriptionActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", code));
            }
        };
    }
}
