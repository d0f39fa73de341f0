/*
 * Handles the dialog button by finding the Activity behind the dialog and opening the gallery on
 * it.
 */
package com.xy.praise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * Button of the "go praise" dialog (the dialog closes itself): asks for the screenshot, which
 * PraiseManager.onActivityResult then submits.
 */
public class PraiseDialogListener implements DialogInterface.OnClickListener {

    final PraiseManager praiseManager;

    public PraiseDialogListener(PraiseManager praiseManager) {
        this.praiseManager = praiseManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = ((Dialog) dialog).getContext();
        // The dialog's context may wrap the activity, so this walks base contexts until it reaches
        // an Activity or a context that is not a wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // If no Activity is found, the click does nothing.
        if (context instanceof Activity) {
            PraiseManager.openGallery((Activity) context);
        }
    }
}
