/*
 * Picks one picture at random, shows it above a SeekBar, and reports the finished drag through the
 * shared sliding callback. The pick happens once, in onCreate, and the listener captures it, so
 * the reported index matches the picture on screen. dragStart is written on touch-down and read on
 * release, so each report times a single drag.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.util.List;
import java.util.Random;

/**
 * The XY slide captcha: one of XYSdkPresenter.verifyCodeImages.pics and a slider. Letting go of a moved
 * slider hands StringUtils.xy2SlidingCallback.onSlide(drag time in ms, slider position 0-100,
 * index of the picture) to the starter, which verifies it, and closes.
 */
public class XYSwipCaptchaActivity extends XYPageActivity {
    /**
     * Uptime in ms when the current drag began; uptimeMillis is not moved by wall-clock changes.
     */
    private long dragStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("安全验证", "拖动滑块完成拼图");
        List<String> pics = XYSdkPresenter.verifyCodeImages.pics;
        // nextInt throws on an empty list, so pics needs at least one entry before this page
        // starts. With three pictures the index is 0, 1 or 2.
        final int picIndex = new Random().nextInt(pics.size());
        ImageView picView = new ImageView(this);
        pageLayout.addView(picView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 150)));
        ImageLoader.with(this).load(pics.get(picIndex)).into(picView);

        SeekBar slider = new SeekBar(this);
        pageLayout.addView(slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragStart = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release with the slider still at 0 is ignored and the page stays open for
                // another try.
                if (seekBar.getProgress() == 0) {
                    return;
                }
                // The duration is cast to int: touch-down at 10000 and release at 11250 send 1250.
                // Position and index go as decimal strings.
                StringUtils.xy2SlidingCallback.onSlide((int) (SystemClock.uptimeMillis() - dragStart),
                        String.valueOf(seekBar.getProgress()), String.valueOf(picIndex));
                finish();
            }
        });
    }
}
