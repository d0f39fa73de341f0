/*
 * Shows a read-only page with the real name and a masked id number. It reads the shared
 * StringUtils fields once, in onCreate, so it shows whatever was last stored there.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

/**
 * The real-name information of a verified user (StringUtils.realname / realcard, filled by
 * getUserStatus); the id number shows only its first and last characters.
 */
public class XYRealNamedActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String card = StringUtils.realcard;
        // Cards of two characters or fewer are shown unmasked. Otherwise every middle character
        // becomes "*", e.g. "ABCDEFG" gives "A*****G".
        if (card.length() > 2) {
            card = card.charAt(0) + card.substring(1, card.length() - 1).replaceAll(".", "*") + card.charAt(card.length() - 1);
        }
        showPage(getString(ResourceUtils.getResourceId(this, "string", "xyyou_user_real")),
                "已完成实名认证\n姓名：" + StringUtils.realname + "\n身份证号：" + card);
    }
}
