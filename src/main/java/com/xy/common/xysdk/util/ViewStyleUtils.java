/*
 * Turns theme values into view styling. The public entry points funnel into four workers:
 * setTextStyle for text size and colour, setBackgroundImage for asset bitmaps, shape for
 * GradientDrawables, and applySafeLevel for the password-strength bars. The other names pass their
 * arguments straight through to one of these. Colour strings go to Color.parseColor, which throws
 * IllegalArgumentException on an empty or malformed value. The only shared state is the weak map
 * of strength watchers, one per EditText.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Theme styling: text sizes (dp) and colours ("#RRGGBB"), GradientDrawable shapes (sizes, radii and
 * stroke widths in dp; 0 width/height = unsized, "" colour = none), skin images from the assets as
 * backgrounds, and the password-strength indicator.
 */
public class ViewStyleUtils {

    /**
     * Callbacks from the strength indicator. Reset is sent once per binding, show on every update
     * whose level is above 0, and hide when the level is 0.
     */
    public interface StyleListener {
        void onStrengthShow();

        void onStrengthHide();

        void onStrengthReset();
    }

    /**
     * Indexed by level minus one: level 1 shows the first name and level 3 the last, while level 0
     * shows empty text instead.
     */
    private static final String[] LEVEL_NAMES = {"弱", "中", "强"};

    /**
     * Remembers the watcher added to each EditText so that rebinding can remove it first. The
     * watcher holds the bar views but not the EditText, so a value never keeps its weak key alive,
     * and a discarded field lets its entry be collected.
     */
    private static final Map<EditText, TextWatcher> strengthWatchers = new WeakHashMap<>();

    /** Text size (dp) and colour of a TextView; any other view (a divider) takes the colour as its background. */
    public static void setTextStyle(View view, int size, String color) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A size of 0 or less keeps the current text size, so a caller can change only the
            // colour.
            if (size > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            }
            textView.setTextColor(Color.parseColor(color));
        } else {
            // A non-text view has no text colour, so the colour fills its whole background and the
            // size is ignored.
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * applyTextStyle and applyStyle behave exactly like setTextStyle.
     */
    public static void applyTextStyle(View view, int size, String color) {
        setTextStyle(view, size, color);
    }

    public static void applyStyle(View view, int size, String color) {
        setTextStyle(view, size, color);
    }

    public static void applyTextStyle(EditText editText, int size, String textColor, String hintColor) {
        setTextStyle(editText, size, textColor);
        // The hint colour is set after the shared text style, so an EditText gets both colours,
        // and hintColor must parse as well.
        editText.setHintTextColor(Color.parseColor(hintColor));
    }

    public static void applyEditStyle(EditText editText, int size, String textColor, String hintColor) {
        applyTextStyle(editText, size, textColor, hintColor);
    }

    public static void setEditTextStyle(EditText editText, int size, String textColor, String hintColor) {
        applyTextStyle(editText, size, textColor, hintColor);
    }

    /** The asset image as the view's background, scaled to width x height dp; a missing asset leaves the background alone. */
    public static void setBackgroundImage(Context context, View view, int width, int height, String asset) {
        // A null bitmap from ChannelConfig2.loadBitmap counts as a missing asset.
        Bitmap bitmap = ChannelConfig2.loadBitmap(context, asset);
        if (bitmap == null) {
            return;
        }
        // Both sizes must be positive to scale. If either is 0, the bitmap keeps the pixel size it
        // was loaded at.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height), true);
        }
        // Passing the Resources sets the drawable's target density from the display, rather than
        // from the default density.
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    public static void setImageBackground(Context context, View view, int width, int height, String asset) {
        // This and the next two names behave exactly like the five-argument setBackgroundImage.
        setBackgroundImage(context, view, width, height, asset);
    }

    public static void applyBackgroundImage(Context context, View view, int width, int height, String asset) {
        setBackgroundImage(context, view, width, height, asset);
    }

    public static void setSizedBackgroundImage(Context context, View view, int width, int height, String asset) {
        setBackgroundImage(context, view, width, height, asset);
    }

    public static void setBackgroundImage(Context context, View view, String asset) {
        // 0 x 0 means no scaling, so the image keeps the size it was loaded at.
        setBackgroundImage(context, view, 0, 0, asset);
    }

    public static void setBackgroundAsset(Context context, View view, String asset) {
        setBackgroundImage(context, view, asset);
    }

    public static Drawable createBackground(Context context, View view, int width, int height, String color, float radius) {
        // There is no stroke (width 0, colour ""), and the single radius is given to all four
        // corners.
        return shape(context, width, height, 0, "", color, radius, radius, radius, radius);
    }

    public static Drawable createShapeDrawable(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    public static Drawable createBackgroundDrawable(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    public static Drawable createRoundedBackground(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    public static Drawable createColorBackground(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    public static Drawable createRoundBackground(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    public static Drawable createSolidBackground(Context context, View view, int width, int height, String color, float radius) {
        return createBackground(context, view, width, height, color, radius);
    }

    /** Filled shape with its own radius per corner: top-left, top-right, bottom-right, bottom-left. */
    public static Drawable createRoundedBackground(Context context, View view, int width, int height, String color,
                                                   float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Goes through the stroke variant with strokeWidth 0, so only the fill and the four
        // corners apply.
        return createStrokeBackground(context, view, width, height, 0, "", color, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static Drawable createColorDrawable(Context context, String color, float radius) {
        // There is no view and the size is 0 x 0, so the shape has no intrinsic size and fills the
        // bounds of whatever it is set on.
        return createBackground(context, null, 0, 0, color, radius);
    }

    public static Drawable createBackground(Context context, String color, float radius) {
        return createColorDrawable(context, color, radius);
    }

    public static Drawable createStrokeBackground(Context context, int strokeWidth, String strokeColor, String fillColor, float radius) {
        // An unsized shape with a border and one radius for every corner. A strokeWidth of 0 or an
        // empty strokeColor drops the border.
        return shape(context, 0, 0, strokeWidth, strokeColor, fillColor, radius, radius, radius, radius);
    }

    public static Drawable createStrokeDrawable(Context context, int strokeWidth, String strokeColor, String fillColor, float radius) {
        return createStrokeBackground(context, strokeWidth, strokeColor, fillColor, radius);
    }

    public static Drawable createBorderDrawable(Context context, int strokeWidth, String strokeColor, String fillColor, float radius) {
        return createStrokeBackground(context, strokeWidth, strokeColor, fillColor, radius);
    }

    public static Drawable createShapeBackground(Context context, int strokeWidth, String strokeColor, String fillColor, float radius) {
        return createStrokeBackground(context, strokeWidth, strokeColor, fillColor, radius);
    }

    public static Drawable createBorderBackground(Context context, int strokeWidth, String strokeColor, String fillColor, float radius) {
        return createStrokeBackground(context, strokeWidth, strokeColor, fillColor, radius);
    }

    public static Drawable createStrokeBackground(Context context, View view, int width, int height, int strokeWidth, String strokeColor,
                                                  String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return shape(context, width, height, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static Drawable createStrokeDrawable(Context context, View view, int width, int height, int strokeWidth, String strokeColor,
                                                String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return createStrokeBackground(context, view, width, height, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static Drawable createRoundRectDrawable(Context context, View view, int width, int height, int strokeWidth, String strokeColor,
                                                   String fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return createStrokeBackground(context, view, width, height, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    private static Drawable shape(Context context, int width, int height, int strokeWidth, String strokeColor, String fillColor,
                                  float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        // An empty fill leaves the shape unfilled, for example to draw an outline-only border.
        if (!TextUtils.isEmpty(fillColor)) {
            drawable.setColor(Color.parseColor(fillColor));
        }
        // A border needs both a positive width and a colour, and the width is converted from dp.
        if (strokeWidth > 0 && !TextUtils.isEmpty(strokeColor)) {
            drawable.setStroke(DensityUtils.dp2px(context, strokeWidth), Color.parseColor(strokeColor));
        }
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Each corner here is circular, so x and y get the same pixel value. For
        // example, corners {8,8,0,0} give radii {8,8,8,8,0,0,0,0} before the dp-to-px conversion.
        float[] radii = new float[8];
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = DensityUtils.dp2px(context, corners[i]);
            radii[2 * i + 1] = radii[2 * i];
        }
        drawable.setCornerRadii(radii);
        // Without setSize, GradientDrawable reports an intrinsic size of -1 and takes its size
        // from the bounds it is given.
        if (width > 0 && height > 0) {
            drawable.setSize(DensityUtils.dp2px(context, width), DensityUtils.dp2px(context, height));
        }
        return drawable;
    }

    /**
     * Follows the password field: the low / middle / high bars light up in the main colour by strength
     * (one kind of character or fewer than 6: low; two kinds: middle; digits, letters and symbols: high)
     * and the explain text names the level. The listener hears reset when bound, then show or hide
     * as the field gets text or becomes empty.
     */
    public static void applySafeLevel(Context context, EditText editText, final TextView low, final TextView middle, final TextView high,
                                      final TextView explain, final StyleListener listener) {
        // Removing any earlier watcher first keeps one watcher per field. Binding the same field
        // twice therefore still repaints the bars once per edit and notifies only the newest
        // listener.
        TextWatcher old = strengthWatchers.remove(editText);
        if (old != null) {
            editText.removeTextChangedListener(old);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the final text after every change, including text set from
                // code.
                showStrength(s.toString(), low, middle, high, explain, listener);
            }
        };
        strengthWatchers.put(editText, watcher);
        editText.addTextChangedListener(watcher);
        if (listener != null) {
            listener.onStrengthReset();
        }
        // Paints the bars for text already in the field, such as a password filled in earlier,
        // without waiting for an edit.
        showStrength(editText.getText().toString(), low, middle, high, explain, listener);
    }

    public static void bindSecurityLevel(Context context, EditText editText, TextView low, TextView middle, TextView high, TextView explain) {
        // The same binding with no listener, so only the bars and the explain text change.
        applySafeLevel(context, editText, low, middle, high, explain, null);
    }

    public static void bindPasswordStrength(Context context, EditText editText, TextView low, TextView middle, TextView high, TextView explain) {
        applySafeLevel(context, editText, low, middle, high, explain, null);
    }

    private static void showStrength(String password, TextView low, TextView middle, TextView high, TextView explain, StyleListener listener) {
        int level = passwordLevel(password);
        TextView[] bars = {low, middle, high};
        for (int i = 0; i < bars.length; i++) {
            // Bar i lights when i < level, so level 2 colours low and middle and leaves high in
            // the divider colour. The colours are read from XYTheme on every update, so a theme
            // change shows on the next edit.
            bars[i].setBackgroundColor(Color.parseColor(i < level ? XYTheme.mainColor : XYTheme.theDividerColor));
        }
        explain.setText(level == 0 ? "" : LEVEL_NAMES[level - 1]);
        if (listener != null) {
            if (level == 0) {
                listener.onStrengthHide();
            } else {
                listener.onStrengthShow();
            }
        }
    }

    private static int passwordLevel(String password) {
        // Empty text is level 0, the only level that hides the indicator.
        if (password.isEmpty()) {
            return 0;
        }
        // Any text under 6 characters is level 1 whatever it contains, so "a1!" is low.
        if (password.length() < 6) {
            return 1;
        }
        int kinds = 0;
        // String.matches must match the whole string, hence the .* on both sides, and each test
        // adds one kind. For example, "abc123" has digits and letters, giving 2 (middle), while
        // "abcdef" gives 1.
        if (password.matches(".*\\d.*")) {
            kinds++;
        }
        if (password.matches(".*[a-zA-Z].*")) {
            kinds++;
        }
        // Anything that is not an ASCII letter or digit counts as a symbol, including spaces and
        // Chinese characters, so "pass word1" reaches 3.
        if (password.matches(".*[^a-zA-Z0-9].*")) {
            kinds++;
        }
        // A string of 6 or more characters always contains at least one kind, so the result here
        // is 1 to 3.
        return kinds;
    }
}
