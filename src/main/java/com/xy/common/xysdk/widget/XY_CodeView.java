/*
 * Builds a row of six single-digit number fields that act as one code entry. Typing a digit moves
 * focus to the next field, and Delete in an empty field clears the field before it and moves
 * there. Filling the last field while all six hold a digit hands the joined digits to the
 * listener. The fields are the layout's only children, so getCodeText, clearCode and setFocus
 * reach them by child index.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 6 位短信验证码输入：每位一个 EditText，输满后回调 CodeFinishListener
 */
public class XY_CodeView extends LinearLayout {

    private static final int CELLS = 6;

    public interface CodeFinishListener {

        void onCodeFinish(String code);
    }

    private CodeFinishListener listener;

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CELLS; i++) {
            // Width 0 with weight 1 gives the six fields equal shares of the row's width.
            addView(createCell(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private EditText createCell(final int index) {
        final EditText cell = new EditText(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The one-character limit keeps every field at zero or one digit, which the length-6 check
        // in afterTextChanged relies on.
        cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        cell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying a field, by Delete, by clearCode or by the key listener below, lands
                // here and must not move focus.
                if (s.length() == 0) {
                    return;
                }
                if (index < CELLS - 1) {
                    getChildAt(index + 1).requestFocus();
                } else if (listener != null && getCodeText().length() == CELLS) {
                    listener.onCodeFinish(getCodeText());
                }
            }
        });
        cell.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in an empty field clears the previous field and focuses it; the empty
                // text set there returns early in afterTextChanged, so focus is not pushed forward
                // again, and returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && cell.length() == 0 && index > 0) {
                    EditText previous = (EditText) getChildAt(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            }
        });
        return cell;
    }

    public void setOnCodeFinishListener(CodeFinishListener listener) {
        this.listener = listener;
    }

    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }

    public void clearCode() {
        for (int i = 0; i < getChildCount(); i++) {
            ((EditText) getChildAt(i)).setText("");
        }
    }

    public void reset() {
        clearCode();
    }

    public void setFocus(int index) {
        // index must be 0 to 5, the positions of the six fields.
        getChildAt(index).requestFocus();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
