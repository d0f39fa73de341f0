/*
 * Runs off the UI thread so its waits never block the screen. It polls every 100 ms until settings
 * arrive, then moves to the UI thread to choose between logging in at once and waiting again on a
 * new thread for the one-click prefetch. Both waits share one deadline, fixed when the task is
 * constructed. Every path to a login ends in startLogin on the UI thread.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;

import java.util.concurrent.CountDownLatch;

/**
 * XYSdkPresenter.login 在新线程里运行：等 SDK 设置返回（一键登录 "4" 时再等预取号），最多 WAIT_MS，
 * 再回到 UI 线程经 XYLoginCenter.throttledLogin 交给 LoginCheckTask（协议弹窗、历史账号、登录页面）。
 */
public class LoginTask implements Runnable {

    /**
     * Covers both waits together: if settings take 7 seconds, the prefetch wait gets at most the
     * remaining 3.
     */
    private static final long WAIT_MS = 10 * 1000;

    private final Activity activity;
    private final XYLoginCallback callback;
    // Wall-clock time: under Robolectric SystemClock only moves when a test advances it.
    private final long deadline = System.currentTimeMillis() + WAIT_MS;

    public LoginTask(Activity activity, XYLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The settings reply: a good one sets isSdkSettings, a failed one releases the latch.
        final CountDownLatch latch = XYLoginCenter.instance().initCountDownLatch;
        // A count of 3 means no reply has released the latch yet. The loop ends when settings
        // load, on any count-down, or at the deadline.
        while (!XYSdkPresenter.isSdkSettings && latch.getCount() == 3 && !timedOut()) {
            pause();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XY2Settings settings = XYSdkPresenter.getSettings(activity);
                // Also reached after a timeout with no settings, in which case the caller gets an
                // error instead of a login.
                if (settings == null) {
                    Logger.info("login: sdk settings not loaded");
                    callback.onLoginError("初始化未完成，请稍后重试");
                    return;
                }
                if (!"4".equals(settings.yd_autologin)) {
                    startLogin();
                    return;
                }
                // The one-click prefetch answers by releasing the latch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // After a timeout the login starts anyway, without the prefetch result.
                        while (latch.getCount() == 3 && !timedOut()) {
                            pause();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startLogin();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void startLogin() {
        // Lets XYSdkPresenter.showNotice resume this login after the agreement screen that
        // LoginCheckTask may open; throttledLogin keeps the callback for that resume.
        StringUtils.isUserAgreem = true;
        XYLoginCenter.instance().isStartLoging = true;
        XYLoginCenter.instance().throttledLogin(activity, callback);
    }

    private boolean timedOut() {
        return System.currentTimeMillis() >= deadline;
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
