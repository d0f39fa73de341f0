/*
 * Draws a rounded horizontal bar: a light grey track across the whole view, then, when the current
 * count is above zero, a fill in the theme's main colour whose width is the current count's share
 * of the maximum.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;

/**
 * 横向进度条
 */
public class XY_SpringProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    private float maxCount = 100f;

    private float currentCount;

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius gives both the track and the fill fully round ends.
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#E5E5E5"));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (currentCount > 0) {
            paint.setColor(Color.parseColor(XYTheme.mainColor));
            // The fill width scales with currentCount / maxCount, e.g. 30 of 100 on a 200 px wide
            // view fills 60 px.
            rect.set(0, 0, getWidth() * currentCount / maxCount, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
