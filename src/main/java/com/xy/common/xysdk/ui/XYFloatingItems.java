/*
 * Keeps at most one floating ball, in the static field current, and drives it through a fixed
 * life. create builds the view on the page's DecorView but leaves it hidden. display and disappear
 * only toggle its visibility, and destroy or dismiss removes it. FloatItemSettings.isInitialized
 * mirrors whether current is set. The remembered position lives in FloatItemSettings.lastX /
 * lastY, so it outlives any single ball. The static calls do nothing while no ball exists.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.floatingitem.FloatItemSettings;

/**
 * 游戏页面上的悬浮球：加在页面的 DecorView 上，点击打开用户中心（XYUserCenterActivity）；
 * 第二种样式（FloatItemSettings.useFloat2）点击打开浮窗门户 FloatActivity，展开中心为球心。
 * 点击也按 VIP 配置（clickFloatingBall）提示 VIP 客服（showThinkMember 的 2：点击悬浮球）。
 * 位置取 FloatItemSettings.lastX / lastY（setLastLocation 记下），未记录时在右侧 100dp 高处。
 */
public class XYFloatingItems {

    private static final int BALL_SIZE_DP = 50;

    private static XYFloatingItems current;

    private final TextView ball;
    private final FrameLayout.LayoutParams params;

    private XYFloatingItems(final Activity activity) {
        ball = new TextView(activity);
        ball.setText("XY");
        ball.setGravity(Gravity.CENTER);
        ViewStyleUtils.setTextStyle(ball, XYTheme.buttonSize, XYTheme.buttonColor);
        ball.setBackground(ViewStyleUtils.createBackground(activity, XYTheme.mainColor, BALL_SIZE_DP / 2));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // params is read at click time, after the constructor has assigned it. The pivot
                // is the ball's centre: with size 150 px at leftMargin 930 and topMargin 300, the
                // extras are 1005 and 375.
                if (FloatItemSettings.useFloat2) {
                    // 第二种样式：从球的位置展开浮窗门户
                    activity.startActivity(new Intent(activity, FloatActivity.class)
                            .putExtra("activity_animation_pivotx", params.leftMargin + params.width / 2)
                            .putExtra("activity_animation_pivoty", params.topMargin + params.height / 2));
                } else {
                    activity.startActivity(new Intent(activity, XYUserCenterActivity.class));
                }
                XYLoginCenter.instance().showThinkMember(activity, 2);
            }
        });
        int size = DensityUtils.dp2px(activity, BALL_SIZE_DP);
        params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        // A saved coordinate of 0 or less counts as not recorded. Example: a screen width of 1080
        // px and a size of 150 px give leftMargin 930, so the ball sits flush with the right edge.
        params.leftMargin = FloatItemSettings.lastX > 0 ? FloatItemSettings.lastX : FloatItemSettings.getScreenWidth(activity) - size;
        params.topMargin = FloatItemSettings.lastY > 0 ? FloatItemSettings.lastY : DensityUtils.dp2px(activity, 100);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ball, params);
        ball.setVisibility(View.GONE);
    }

    /**
     * Replaces current without removing an earlier ball from its page; initFloat2 calls destroy
     * first so that the old ball is removed.
     */
    public static void create(Activity activity) {
        current = new XYFloatingItems(activity);
        FloatItemSettings.isInitialized = true;
    }

    public static XYFloatingItems get() {
        return current;
    }

    public static void display() {
        if (current != null) {
            current.ball.setVisibility(View.VISIBLE);
        }
    }

    public static void disappear() {
        if (current != null) {
            current.ball.setVisibility(View.GONE);
        }
    }

    public static void destroy() {
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * 第二种样式（FloatItemSettings.useFloat2）：在该页面上重新建球
     */
    public static void initFloat2(Activity activity) {
        destroy();
        create(activity);
    }

    /**
     * 记下位置，下次建球时使用
     */
    public static void setLastLocation(Activity activity, int x, int y) {
        // Only stores the values: the ball now on screen does not move, and they apply from the
        // next create.
        FloatItemSettings.lastX = x;
        FloatItemSettings.lastY = y;
    }

    public int getCurrentY() {
        return params.topMargin;
    }

    /**
     * 移除悬浮球
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) ball.getParent();
        if (parent != null) {
            parent.removeView(ball);
        }
        // Only the ball still held in current clears the shared state, so dismissing an older
        // instance leaves a newer ball and isInitialized untouched.
        if (current == this) {
            current = null;
            FloatItemSettings.isInitialized = false;
        }
    }
}
