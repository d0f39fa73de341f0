/*
 * Wraps the text in a SpannableString and installs it on the TextView. With a listener, the first
 * range gets a ClickableSpan that forwards taps and paints the given colour and underline choice;
 * without one, it gets a plain colour span. The optional second range is only coloured, never
 * clickable.
 */
package com.xy.common.xysdk.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 给一段文字中的 [start, end) 着色（有 listener 时可点击），可再着色第二段 [secondStart, secondEnd)
 */
public class ClickableTextHelper {

    /**
     * @param underline 可点击段是否加下划线
     * @param style     调用方都传 0，未使用
     * @param listener  可为 null
     */
    public static void setClickableSpan(Activity activity, TextView textView, String text, boolean underline, String color,
                                        int start, int end, int style, boolean hasSecond, int secondStart, int secondEnd,
                                        final View.OnClickListener listener) {
        // The colour is parsed once and captured by the span, and a malformed colour throws before
        // the TextView is touched.
        final int textColor = Color.parseColor(color);
        SpannableString span = new SpannableString(text);
        if (listener != null) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(textColor);
                    // By default a ClickableSpan is drawn in the link colour with an underline.
                    // Overriding it here applies the theme colour and the underline flag instead.
                    ds.setUnderlineText(underline);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hasSecond) {
            // Both ranges need 0 <= start <= end <= text length, otherwise setSpan throws
            // IndexOutOfBoundsException.
            span.setSpan(new ForegroundColorSpan(textColor), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        // Without LinkMovementMethod, the TextView does not pass touches to the ClickableSpan, so
        // taps would never reach the listener.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background Android draws over a span while it is
        // pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static void setClickableText(Activity activity, TextView textView, String text, boolean underline, String color,
                                        int start, int end, int style, boolean hasSecond, int secondStart, int secondEnd,
                                        View.OnClickListener listener) {
        setClickableSpan(activity, textView, text, underline, color, start, end, style, hasSecond, secondStart, secondEnd, listener);
    }

    public static void setHighlightText(Activity activity, TextView textView, String text, boolean underline, String color,
                                        int start, int end, int style, boolean hasSecond, int secondStart, int secondEnd,
                                        View.OnClickListener listener) {
        setClickableSpan(activity, textView, text, underline, color, start, end, style, hasSecond, secondStart, secondEnd, listener);
    }
}
