/*
 * Shows the VIP service page. When it closes after the login-prepare step it continues the login
 * by asking XYLoginCenter for the gift pop-up.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.util.StringUtils;

/**
 * VIP customer-service page (portrait). Int extra "code": 1 login-prepare, 2 ball click, 3 game
 * give (none from XYThinkMemberActivity). After code 1 the login gift comes next, as in
 * XYLoginCenter.getVipService's other branches.
 */
public class XYVIPServiceNew extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("VIP专属客服", "添加专属客服微信，享受一对一VIP服务");
    }

    @Override
    void onClose() {
        // A missing extra reads as 0, so the gift step runs only for code 1; the page finishes in
        // every case.
        if (getIntent().getIntExtra("code", 0) == 1) {
            XYLoginCenter.instance().getLoginGift(StringUtils.gameActivity);
        }
        finish();
    }
}
