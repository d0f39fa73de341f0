/*
 * Shows one entry of the shared gift queue. On close it advances the shared index and opens the
 * next entry's screen, so the queue plays as a chain of screens.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The login gift pop-up for XYLoginCenter.giftList[currentPostion] (filled by getLoginGift).
 * Closing it moves to the next entry and opens its screen by type: "1" a gift, else the notice.
 */
public class XYLoginGiftActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XYLoginCenter center = XYLoginCenter.instance();
        // The position is shown 1-based: currentPostion 0 of three entries reads 第 1/3 项.
        showPage(pageTitle(), "第 " + (center.currentPostion + 1) + "/" + center.giftList.size() + " 项");
    }

    String pageTitle() {
        return "登录礼包";
    }

    @Override
    void onClose() {
        XYLoginCenter center = XYLoginCenter.instance();
        // The index is advanced before the check, so past the last entry nothing is opened and the
        // chain ends.
        center.currentPostion++;
        if (center.currentPostion < center.giftList.size()) {
            if ("1".equals(center.giftList.get(center.currentPostion).type)) {
                center.showLoginGift(this);
            } else {
                center.showPublicCenter(this);
            }
        }
        finish();
    }
}
