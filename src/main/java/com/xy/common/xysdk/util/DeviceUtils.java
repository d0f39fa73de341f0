/*
 * Gathers device and package facts for the SDK and shows two modal dialogs that share one layout.
 * Total memory, CPU frequency and the hardware name come from reading kernel files under /proc and
 * /sys. The version name, version code, app label and manifest meta-data come from PackageManager,
 * and the five meta-data getters all go through getMetaData, each with its own default. The exit
 * dialog and the platform chooser both load the same select layout by resource name and skin it
 * from XYTheme based on channel name and orientation. Each then passes the user's choice to a
 * callback. The one static field, a pair of back-press times, is shared by every caller of
 * handleBackPress.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.PlatformCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.XYChannel;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYExitCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description: 获取设备信息
 */
/* 获取系统信息的相关方法  开始 */
public class DeviceUtils {

    // 退出游戏双击计时
    private static long[] backPressTimes = new long[2];

    /**
     * Behaves exactly like a back press that needs a double press, so the first call within a
     * quiet second only shows the toast.
     */
    public static void showExitDialog(final Activity activity, final XYExitCallback callback) {
        handleBackPress(activity, callback, true);
    }

    /**
     * 获取设备RAM
     *
     * @param context 上下文
     * @return RAM String  单位MB
     */

    public static String getTotalMemory(Context context) {

        // The file is opened only to read its first line, and the whole read sits in one try. A
        // missing file, an empty file or a line without a second field all end in the catch.
        String memInfoPath = "/proc/meminfo";  //系统的文件。
        String memTotalKb = null; //内存总量,单位KB。

        try {
            // If readLine throws, close is skipped because it is not in a finally block.
            FileReader localFileReader = new FileReader(memInfoPath);   //打开 memInfoPath是系统文件
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192); //获得对象
            String line = localBufferedReader.readLine();
            String[] fields = line.split("\\s+"); //以空格分离
            // The first line has the form "MemTotal: 3882340 kB", so index 1 is the size in kB.
            // For example, 3882340 / 1024 = 3791.35, which is rounded up to "3792MB". A failed
            // read leaves memTotalKb null and yields "0MB".
            memTotalKb = fields[1];
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // count stays 0 whenever the read failed, which gives the caller "0MB" rather than null.
        int count = 0;
        if (memTotalKb != null) {
            Float size = Float.valueOf(memTotalKb);
            size = size / 1024; //KB 转 MB

            //向上取整
            size = new Float(size.doubleValue());
            count = (int) Math.ceil(size);
        }
        return count + "MB";
    }


    /**
     * 获取应用版本名
     *
     * @param context
     * @return 版本名, 获取失败时返回空字符串
     */
    public static synchronized String getVersionName(Context context) {
        // Starts as "" so that a lookup failure returns an empty string instead of null.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取应用名
     */
    public static String getDisplayName(Activity activity) {
        // Appending "" turns the CharSequence label into a String.
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + "";
    }


    /**
     * 宽是否大于高
     */
    public static boolean isLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts. Portrait, square and undefined orientations all
        // return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Slot 0 holds the time of the last press that showed the toast, and slot 1 holds the current
     * press. With needDoublePress false, the dialog opens every time. Otherwise, take slot 0 at 0:
     * a press at 5000 leaves a gap of 5000, which is at least 1000, so slot 0 becomes 5000 and the
     * toast shows. A press at 5600 has a gap of 600, so the dialog opens. Slot 0 is not reset on
     * that path, so a press at 5900 also opens a dialog.
     */
    public static void handleBackPress(final Activity activity, final XYExitCallback callback, boolean needDoublePress) {

        // 记录本次按键时间, 一秒内再次按下才弹出退出对话框
        backPressTimes[1] = SystemClock.uptimeMillis();
        if (backPressTimes[1] - backPressTimes[0] >= 1000 && needDoublePress) {
            backPressTimes[0] = backPressTimes[1];
            ToastUtils.showToast(activity, "  再按一次退出游戏  ");
        } else {
            // show() runs before setContentView, so AlertDialog installs its own content first and
            // this layout then replaces it.
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            RelativeLayout rlLayout;
            RelativeLayout lly_content;
            TextView tvContent;
            // Only the landscape liuyan channel gets a fixed 450 by 370 dp window. Every other
            // case keeps the default dialog size.
            if (XYChannel.channelName.contains("liuyan") && isLandscape(activity)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370));
            }
            // Resources are looked up by name at runtime, so the layout and view names below must
            // exist in the host app's resources.
            dialog.setContentView(ResourceUtils.getResourceId(activity, "layout", "xyyou_dialog_select"));
            rlLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "rl_dialog_back"));
            lly_content = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_lly_content_dialog"));
            tvContent = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_content_dialog"));
            String backgroundImg = "";
            // The background image stays empty only for the liuyan channel in portrait. In all
            // other cases it names the big dialog image.
            if (!XYChannel.channelName.contains("liuyan") || isLandscape(activity)) {
                backgroundImg = "xyyou2_bigdialogbackground.png";
            }


            // Landscape liuyan matches the 450 by 370 window and uses a transparent content area.
            // All other cases use the theme's dialog size and background color.
            if (XYChannel.channelName.contains("liuyan") && isLandscape(activity)) {
                ViewStyleUtils.setBackgroundImage(activity, rlLayout, 450, 370, backgroundImg);
                lly_content.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(activity, rlLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImg);
                lly_content.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
            final TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_ok_dialog"));
            final TextView confirmButton = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_cancel_dialog"));
            // The view with the ok id is the cancel button and the one with the cancel id is the
            // confirm button. The labels, styles and click handlers below all follow that pairing.
            cancelButton.setText("取消");
            confirmButton.setText("确定");
            ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
            // The confirm button is filled with the main color, while the cancel button gets only
            // a 1-pixel stroke in that color.
            confirmButton.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, confirmButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            cancelButton.setBackground(ViewStyleUtils.createStrokeDrawable(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);
            tvContent.setText("是否确认退出游戏？");
            ViewStyleUtils.setTextStyle(tvContent, XYTheme.loginTipSize, XYTheme.primaryColor);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The steps run in order: report the exit, dismiss, tell the game the exit
                    // succeeded, then broadcast the "activity_control" action with close_all set
                    // to 1 to whatever receivers are registered for it.
                    UcReporter.onExit();
                    dialog.dismiss();
                    callback.onExitSuccess();
                    // 通知关闭所有界面
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 1);
                    activity.sendBroadcast(intent);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 继续游戏 退出游戏回调告知游戏取消退出
                    callback.onExitCancel();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 获取CPU当前频率
     */

    public static int getCpuFrequency() {
        // Stays 0 when the file is missing or cannot be read. The value is whatever number the
        // kernel file holds, returned unconverted.
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // The reading covers cpu0 only, at the moment of the read.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    public static void showPlatformDialog(final Activity activity, final PlatformCallback callback) {
        // Unlike the exit dialog, this one cannot be dismissed by touching outside it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);

        // The navigation bar is hidden before show(). The listener then reapplies a fixed flag set
        // each time the system UI visibility changes, so the bars stay hidden after the user
        // brings them back.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        });

        dialog.show();

        RelativeLayout rlLayout;
        RelativeLayout lly_content;
        TextView tvContent;
        if (XYChannel.channelName.contains("liuyan") && isLandscape(activity)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370));
        }
        // Uses the same layout, ids, sizing and skinning rules as the exit dialog in
        // handleBackPress.
        dialog.setContentView(ResourceUtils.getResourceId(activity, "layout", "xyyou_dialog_select"));
        rlLayout = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "rl_dialog_back"));
        lly_content = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_lly_content_dialog"));
        tvContent = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_content_dialog"));
        String backgroundImg = "";
        if (!XYChannel.channelName.contains("liuyan") || isLandscape(activity)) {
            backgroundImg = "xyyou2_bigdialogbackground.png";
        }


        if (XYChannel.channelName.contains("liuyan") && isLandscape(activity)) {
            ViewStyleUtils.setBackgroundImage(activity, rlLayout, 450, 370, backgroundImg);
            lly_content.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(activity, rlLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImg);
            lly_content.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, lly_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // As in the exit dialog, the view with the ok id becomes the outlined "其他" button and the
        // view with the cancel id becomes the filled "微信" button.
        final TextView otherButton = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_ok_dialog"));
        final TextView wechatButton = dialog.getWindow().findViewById(ResourceUtils.getResourceId(activity, "id", "xyyou_tv_cancel_dialog"));
        otherButton.setText("其他");
        wechatButton.setText("微信");
        ViewStyleUtils.setTextStyle(wechatButton, XYTheme.buttonSize, XYTheme.buttonColor);
        wechatButton.setBackground(ViewStyleUtils.createBackgroundDrawable(activity, wechatButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        otherButton.setBackground(ViewStyleUtils.createStrokeDrawable(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(otherButton, XYTheme.buttonSize, XYTheme.mainColor);
        tvContent.setText("请选择平台！");
        ViewStyleUtils.setTextStyle(tvContent, XYTheme.loginTipSize, XYTheme.primaryColor);
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat path dismisses before calling back, while the other path calls back
                // first and then dismisses.
                dialog.dismiss();
                callback.onOpenidChosen();
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUserIdChosen();
                dialog.dismiss();
            }
        });
    }

    public static int getVersionCode(Context context) {
        // Returns -1 when the package lookup fails.
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * 获取指定包名的应用版本号
     *
     * @param context
     * @param packageName 指定包名称
     * @return returnCode 返回版本号, 返回值为-1, 则表示应用没有安装
     */
    private static int getPackageVersionCode(Context context, String packageName) {
        // An empty or null name returns -1 without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        int returnCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                returnCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return returnCode;
    }


    /**
     * Returns null when no line matches or the read fails.
     */
    public static String getCpuHardware() {
        String result = null;
        InputStream is = null;
        try {
            is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String nameProcessor = "Hardware";
            // Every line is scanned, and each line containing "Hardware" overwrites result, so the
            // last match wins. For "Hardware : abc" the split gives ["Hardware ", " abc"], and the
            // result is "abc".
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains(nameProcessor)) {
                    // split(":") keeps only the text between the first and second colons. For
                    // example, "Hardware : a:b" yields "a".
                    String[] values = line.split(":");
                    if (values.length > 1) {
                        result = values[1].trim();
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Package values from the manifest's application meta-data: XY_APPID, XY_AID, XY_CHANNEL_LOCK, XY_ID, XY_ADS.

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        // Returns "" when the key is absent.
        return getMetaData(context, "XY_APPID", "");
    }

    public static String getAid(Application application) throws PackageManager.NameNotFoundException {
        // Unlike the other getters, this one defaults to "0" when XY_AID is absent.
        return getMetaData(application, "XY_AID", "0");
    }

    /** "TT" / "KS" when the package is locked to a channel, "" otherwise. */
    public static String getChannelLock(Application application) throws PackageManager.NameNotFoundException {
        return getMetaData(application, "XY_CHANNEL_LOCK", "");
    }

    public static String getMetaParam(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_ID", "");
    }

    public static String getAds(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_ADS", "");
    }

    public static void init(Activity activity) {
        // Writes the manufacturer, model, Android release and package name to the debug log and
        // has no other effect.
        Logger.debug("device " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " package " + activity.getPackageName());
    }

    // aapt stores a numeric value as an Integer, so the value is read as an Object.
    private static String getMetaData(Context context, String key, String defaultValue) throws PackageManager.NameNotFoundException {
        // NameNotFoundException propagates to the caller, which is why every meta-data getter
        // declares it.
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // A missing meta-data bundle or a missing key both fall back to defaultValue. Otherwise
        // String.valueOf renders the value, so an integer 12345 becomes "12345".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
/* 获取系统信息的相关方法  结束 */
