/*
 * Opens the one-click auth page as soon as the base onCreate has registered the close receiver, so
 * a close_all 2 from a completed login already reaches this host.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The blank, transparent host of the NetEase one-click login page (settings.yd_autologin "4").
 * OneClickLoginHelper closes it: on failure or fallback it finishes this host, and a completed
 * login sends close_all.
 */
public class XYEmptyActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneClickLoginHelper.getInstance().openAuthPage(this);
    }
}
