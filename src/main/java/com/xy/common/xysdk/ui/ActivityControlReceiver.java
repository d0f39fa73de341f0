/*
 * Each instance serves one activity. onReceive reads the close code and finishes the activity for
 * code 1 whatever its class; for every other code it acts only on SDK pages and decides by the
 * page's class. exitApp is a separate static path that closes everything and then ends the
 * process.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.xy.common.xysdk.util.StringUtils;

/**
 * "activity_control" 广播：按 int extra "close_all" 关闭页面。
 * 注册在游戏页面（XYSdkPresenter.onCreate）和每个 SDK 页面（BaseControlActivity）上。
 * 1 退出游戏：所有页面（含游戏页面）；2 登录完成：登录页面；3 切换账号页面；
 * 4 用户中心页面；9 实名页面；6、7、8、10（换号、他处登录、登录取消、登录被拒）：所有 SDK 页面。
 */
public class ActivityControlReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityControlReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as 0, which matches no case and closes nothing.
        int code = intent.getIntExtra("close_all", 0);
        if (code == 1) {
            activity.finish();
            return;
        }
        // The game's own activity stops here, so code 1 is the only code that finishes it.
        if (!(activity instanceof BaseControlActivity)) {
            return;
        }
        boolean close;
        switch (code) {
            case 2:
                // For example, code 2 reaching an XYChangeAccountActivity leaves it open, while
                // the same code closes an XYEmptyActivity.
                close = activity instanceof XYLoginThemeActivity || activity instanceof XYAutoLoginActivity
                        || activity instanceof XYEmptyActivity;
                break;
            case 3:
                close = activity instanceof XYChangeAccountActivity;
                break;
            case 4:
                close = activity instanceof XYUserCenterActivity || activity instanceof XYUserCenterMoreActivity;
                break;
            case 9:
                close = activity instanceof XYRealNameActivity || activity instanceof XYNewRealNameActivity;
                break;
            case 6:
            case 7:
            case 8:
            case 10:
                close = true;
                break;
            default:
                close = false;
        }
        if (close) {
            activity.finish();
        }
    }

    /**
     * 拒绝用户协议：关闭 SDK 与游戏的页面并结束进程
     */
    public static void exitApp(Activity activity) {
        // Activities in this activity's task are finished first, then the game activity saved in
        // StringUtils, and only after both is the process killed.
        activity.finishAffinity();
        if (StringUtils.gameActivity != null) {
            StringUtils.gameActivity.finish();
        }
        // Robolectric only records killProcess, so a test reaching this does not end the JVM.
        Process.killProcess(Process.myPid());
    }
}
