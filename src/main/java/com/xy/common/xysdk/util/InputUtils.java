package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard. The EditText versions use that field's window token, and the Activity
 * version delegates to StringUtils.closeSoftKeyboard.
 */
public class InputUtils {

    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown. A field that is not attached has a null
        // token, so nothing is hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideSoftInput(EditText editText, Context context) {
        hideKeyboard(editText, context);
    }

    public static void hideKeyboardFrom(EditText editText, Context context) {
        hideKeyboard(editText, context);
    }

    public static void hideKeyboard(Activity activity) {
        StringUtils.closeSoftKeyboard(activity);
    }
}
