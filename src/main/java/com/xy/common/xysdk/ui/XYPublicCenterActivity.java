/*
 * Inherits the whole pop-up flow from XYLoginGiftActivity and overrides only pageTitle, returning
 * the notice title.
 */
package com.xy.common.xysdk.ui;

/**
 * The notice pop-up: a giftList entry whose type is not "1"; it steps on like the gift pop-up.
 */
public class XYPublicCenterActivity extends XYLoginGiftActivity {

    @Override
    String pageTitle() {
        return "公告";
    }
}
