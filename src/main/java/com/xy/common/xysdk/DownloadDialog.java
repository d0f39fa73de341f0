/*
 * Wraps a plain Dialog bound to the given activity, with no content or behaviour of its own.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Dialog;

/**
 * 资源下载弹窗
 */
public class DownloadDialog extends Dialog {

    public DownloadDialog(Activity activity) {
        super(activity);
    }
}
