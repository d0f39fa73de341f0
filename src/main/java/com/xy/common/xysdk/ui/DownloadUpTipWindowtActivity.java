package com.xy.common.xysdk.ui;

/**
 * The update tip's notice window: the same web page, for the String extra "url"
 * (UpdateTipsData.notice_url).
 */
public class DownloadUpTipWindowtActivity extends DownloadUpTipWebActivity {
}
