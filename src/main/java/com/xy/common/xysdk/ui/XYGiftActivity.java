/*
 * Builds a read-only list: it counts entries of type "1", gives each a plain row numbered from 1,
 * and shows the empty text only when none matched.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.data.LoginGift;

import java.util.List;

/**
 * The gift centre from the user centre: one line per gift ("1") entry of XYLoginCenter.giftList.
 */
public class XYGiftActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LoginGift.MLoginGift> giftList = XYLoginCenter.instance().giftList;
        int count = 0;
        // Other types are skipped, so with entry types 1, 2, 1 the rows read 登录礼包 1 and 登录礼包 2.
        for (LoginGift.MLoginGift gift : giftList) {
            if ("1".equals(gift.type)) {
                count++;
                addRow("登录礼包 " + count, null);
            }
        }
        showPage("礼包中心", count == 0 ? "暂无礼包" : null);
    }
}
