/*
 * Static facade through which a game's Application and Activity drive an account, payment and
 * attribution SDK. init(Application, String, Boolean) fills device fields, registers a lifecycle
 * callback that reports when the app comes to or leaves the foreground, and loads the remote
 * config on a worker thread while the caller blocks on configLatch. It then picks the channel aid
 * and starts reporters from that config. onCreate runs a phone-permission step, then
 * initAfterPermission, then checkNetworkAndProceed, which loads the settings and verify-code
 * images. The settings callback chooses theme, risk control, popup triggers, auto login and
 * XYPayCenter setup. Everything is held in static fields shared with StringUtils, so init must run
 * before onCreate reads config.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.PermissionCallback;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.RiskControlManager;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2PaySend;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.BaiduReporter;
import com.xy.common.xysdk.util.CommonReporter;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.OaidUtil;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorDetector;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.TouTiaoReporter;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.UidTracker;
import com.xy.common.xysdk.util.UserPayRecord;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.guard.app.AppScanner;
import com.ys.floatingitem.FloatPermission;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdkPresenter {
    /**
     * Assigned in onStart and used there and in onDestroy to unregister shakeListener; because the
     * fields are static, only the latest registration is tracked.
     */
    static SensorManager sensorManager;
    static Sensor shakeSensor;
    /**
     * Request code that requestAlertWindowPermission passes to startActivityForResult for the
     * overlay settings screen.
     */
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x110;
    public static final int FLAG_SCANQCODE = 0x4E8D; //用于获取二维码结果

    /**
     * Public request codes for permission dialogs; onRequestPermissionsResult in this class reacts
     * only to the READ_PHONE_STATE code.
     */
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 4097;//读取手机IME状态
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4098; //SDK存储权限
    public static final int XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = 4099;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 4102;//二维码登录
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE = 4103;
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE_SAVEDATA = 4104;//游戏存档安装包上报读取文件权限
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVEDATA = 4105;
    public static final int XYYOU_PERMISSIONS_REQUEST_GROUP_STORAGE_SAVEDATA = 4112;

    /**
     * Set only by loadSdkConfig from the decrypted sdkConfig response; stays null when that
     * request or its parsing throws.
     */
    public static XY2Config config;

    public static boolean isCheckUpdate = true;//是否检查游戏更新  默认检查升级
    public static boolean isPermissionExplain = true;  //是否显示权限申请之前的弹窗
    /**
     * Cleared together with isRequestWriteStoragePermission by onCreate when
     * config.permission_strategy is "3"; requestPhonePermission then skips the dialog and goes
     * straight on.
     */
    public static boolean isRequestImeiPermission = true;//是否申请读取手机状态权限,默认是申请  permission_strategy字段
    public static boolean isRequestWriteStoragePermission = true;//是否申请写入手机存储权限,默认是申请 permission_strategy字段
    private static XY2UserAgreementCallback userAgreementCallback;

    /**
     * Flips between showNotice calls: set when a notice is opened, and the following call clears
     * it and only continues a pending login.
     */
    private static boolean noticeShowing;
    /**
     * Keyed by Activity.toString() so onDestroy can find the receiver that onCreate registered for
     * the same activity instance.
     */
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();

    public static String gameType;

    /**
     * Read for id and token in the online/offline reports, in mediumrecharge and in the timer
     * task; this class never assigns it.
     */
    public static XYUserInfo userInfo;//用户登录信息
    public static boolean isPCLogin = false;//是否是PC扫码登录
    public static boolean isOtherLogin = false; //判断其他设备是否登录
    public static boolean isFirstOtherLogin = true; //PC扫码登录 第一次 弹框
    /**
     * Daemon timer made by timer(); each call replaces it after cancelling the old one, and
     * onDestroy cancels it.
     */
    private static Timer updateTimer;

    public static String gameId;//游戏ID
    /**
     * Count of activities started but not yet stopped; the step from 0 to 1 and the step back to 0
     * mark the app entering and leaving the foreground.
     */
    private static int loginStateCount = 0;
    /**
     * Starts as true, is overwritten by the Boolean init overload, and is handed to
     * UidTracker.init in onCreate.
     */
    private static boolean debugEnabled = true;
    /**
     * Both set by setSubQdLevel; updateRoleGrade reports a level to TouTiaoReporter only while
     * enabled and once the parsed level reaches subQdLevel.
     */
    private static boolean subQdEnabled = false;
    private static int subQdLevel = 0;

    protected static boolean isSdkActivated = false;
    protected static boolean isAccountSearchDone = false;

    /**
     * True only when both XYPayCenter's gdtId and gdtSec are non-empty; this gates GdtReporter
     * setup, resume and pay reports.
     */
    public static boolean isGDT() {
        return !TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec);
    }

    // 检查游戏更新
    public static void checkUpdate(Activity activity) {
        // Uses the gameId and gameType stored by init; called before init, both are still null.
        new UpdateChecker(activity, false).check(gameId, gameType);
    }

    /**
     * Stores the game id and type, then copies version name, app id, aid and channel lock from the
     * package into StringUtils globals. A NameNotFoundException stops the copy at the failing
     * call, and the later fields keep their earlier values.
     */
    public static void init(Application application, String gameID, String type) {
        gameId = gameID;
        gameType = type;
        try {
            StringUtils.appVersionName = DeviceUtils.getVersionName(application);
            StringUtils.appid = DeviceUtils.getAppId(application);
            StringUtils.aid = DeviceUtils.getAid(application);
            StringUtils.channelLock = DeviceUtils.getChannelLock(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main entry point: it must run on a thread that may block, because it waits on configLatch
     * until loadSdkConfig has finished its network calls.
     */
    public static void init(Application application, String gameId, Boolean enabled) {
        debugEnabled = enabled;
        try {
            // Memory figures are filled before loadSdkConfig starts, because that request sends
            // them as total_memory and run_memory.
            StringUtils.total_memory = String.valueOf(StringUtils.getTotalMemory(application));
            StringUtils.run_memory = String.valueOf(StringUtils.getAvailMemory(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Delegates with an empty type, so gameType is "" after this overload.
        init(application, gameId, "");
        Soul.litBonfire(application, false);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first activity to start, with the count going from 0 to 1, reports "1"
                // for a logged-in user; further starts just raise the count.
                if (loginStateCount == 0) {
                    if (XYLoginCenter.getUser() != null) {
                        StringUtils.gameonlineout(activity, "1", userInfo.id, userInfo.token, false);
                    }
                }
                loginStateCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrement first so that zero means the last visible activity stopped. Example: A
                // starts (1), B starts (2), A stops (1, no report), B stops (0, reports "0").
                loginStateCount--;
                if (loginStateCount == 0) {
                    if (XYLoginCenter.getUser() != null) {
                        StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, false);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // loadSdkConfig makes blocking execute() calls, so it runs on its own thread; the await
        // below then holds this thread until the finally block in loadSdkConfig counts the latch
        // down.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSdkConfig(application);
            }
        }).start();
        try {
            // The latch starts at 1 and only counts down, so once released any later await returns
            // at once, and a later loadSdkConfig call leaves it at zero.
            configLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // config is null here when the config request failed; in that case no aid override and no
        // reporter setup happen.
        if (config != null) {
            // Only for channel lock "TT" with the default aid "0" and both tappname and tappid
            // configured may the aid be replaced by the channel HumeSDK reads from the package.
            if (TextUtils.equals("TT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)
                    && config.isTappname() && config.isTappid()) {
                boolean hasHume = false;
                try {
                    // Probes for the class first so that an app built without this library skips
                    // the call instead of failing when it is reached.
                    Class.forName("com.bytedance.hume.readapk.HumeSDK");
                    hasHume = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (hasHume) {
                    String channel = "";
                    try {
                        channel = HumeSDK.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("xysdk", "HumeSDK channel = " + channel);
                    // TextUtils.isDigitsOnly("") returns true, so the isEmpty check is what keeps
                    // an empty channel out. "12345" replaces aid, while "" or "ab1" keep "0".
                    if (!TextUtils.isEmpty(channel) && TextUtils.isDigitsOnly(channel)) {
                        StringUtils.aid = channel;
                    }
                }
            }
            // Same override as the TT branch, but for channel lock "KS" with kappid and kappname
            // configured, reading the channel through TurboHelper.
            if (TextUtils.equals("KS", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)
                    && config.isKappid() && config.isKappname()) {//渠道锁  且包ID是默认的才读取分包渠道
                boolean hasTurbo = false;
                try {
                    Class.forName("com.kwai.monitor.payload.TurboHelper");
                    hasTurbo = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (hasTurbo) {
                    String channel = "";
                    try {
                        channel = TurboHelper.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("xysdk", "TurboHelper channel = " + channel);
                    if (!TextUtils.isEmpty(channel) && TextUtils.isDigitsOnly(channel)) {
                        StringUtils.aid = channel;
                    }
                }
            }
            // UC reporting is both initialised and started here, while the Baidu reporters are
            // only initialised here and started later in initAfterPermission.
            if (config.isUCAppid() && config.isUCAppname()) {
                UcReporter.init(application, config.ucappid, config.ucappname);
                UcReporter.start();
            }

            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                Logger.debug("上报百度 init");
                // Long.valueOf needs baiduappid to be numeric text.
                BaiduReporter.init(application, Long.valueOf(config.baiduappid), config.baiduappname);
            }
            // Uses the same BaiduReporter.init. When both pairs are configured it is called twice,
            // and the soso values come second.
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                Logger.debug("上报百度凤巢 init");
                BaiduReporter.init(application, Long.valueOf(config.baidusosoappid), config.baidusosoappname);
            }
        }
    }

    /**
     * Takes the oaid cached by UserPayRecord. Only when that is empty and the API level is 28 or
     * higher does it ask OaidUtil, whose callback stores the value globally and caches it for the
     * next launch.
     */
    public static void initOaid(final Activity activity) {
        try {
            StringUtils.oaid = UserPayRecord.getOaid(activity.getApplicationContext());
            Logger.debug("======oaid" + StringUtils.oaid);
            if (TextUtils.isEmpty(StringUtils.oaid)) {    //if oaid is empty, get oaid
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    OaidUtil.requestOaid(activity, new OaidUtil.OaidCallback() {
                        @Override
                        public void onOaid(String oaid) {
                            StringUtils.oaid = oaid;
                            Logger.debug("===oaid" + oaid);
                            UserPayRecord.saveOaid(activity, oaid);
                        }

                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the game activity's onCreate: it sets up trackers and the oaid, records the
     * activity as StringUtils.gameActivity, and starts the permission and init chain before
     * registering the control receiver.
     */
    public static void onCreate(Activity activity) {
        Log.e("xysdk", "onCreate");
        UidTracker.init(activity, debugEnabled);
        DeviceUtils.init(activity);
        initOaid(activity);
        Soul.getUserAgent(activity.getApplication());
        StringUtils.gameActivity = activity;
        // Permission strategy "3" turns off both permission requests, so requestPhonePermission
        // below moves on without a dialog.
        if (config != null && !TextUtils.isEmpty(config.permission_strategy) && TextUtils.equals("3", config.permission_strategy)) {
            isRequestImeiPermission = false;
            isRequestWriteStoragePermission = false;
        }

        // The "TT" channel lock goes straight to initAfterPermission and never asks for the phone
        // permission.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {//头条渠道锁不需要
            initAfterPermission(activity);
        } else {
            UserPayRecord.setFlag(activity, 0);
            // Continues in the PermissionRequester callback, which calls initAfterPermission
            // whatever the user chose.
            requestPhonePermission(activity);//申请  在onRequestPermissionsResult中处理接下来流程
        }
        OneClickLoginHelper.getInstance().initQuickLogin(activity);
        // 注册action
        ActivityControlReceiver receiver = new ActivityControlReceiver(activity);
        // The flag argument to registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, new IntentFilter("activity_control"));
        }
        // Remembered under the activity's toString so onDestroy can unregister exactly this
        // receiver.
        receivers.put(activity.toString(), receiver);
    }

    /**
     * Called from the game activity's onDestroy: it sends a final offline report (last argument
     * true), stops the timer and the shake listener, then releases the toast, the receiver and the
     * login center.
     */
    public static void onDestroy(Activity activity) {
        Logger.debug("===onDestroy");
        if (XYLoginCenter.getUser() != null) {
            StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, true);
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        ToastUtils.cancel(activity);
        // unregisterReceiver throws for a receiver that is not registered or is missing from the
        // map; the catch lets XYLoginCenter.onDestroy still run.
        try {
            String key = activity.toString();
            BroadcastReceiver broadcastReceiver = receivers.get(key);
            activity.unregisterReceiver(broadcastReceiver);
            receivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().onDestroy(activity);
    }

    // 申请读取手机状态权限,不论结果如何都继续初始化
    static void requestPhonePermission(final Activity activity) {
        if (!isRequestImeiPermission) {
            initAfterPermission(activity);
        } else {
            PermissionRequester.getInstance().request(activity, "android.permission.READ_PHONE_STATE",
                    XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE, new PermissionCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            initAfterPermission(activity);
                        }

                        @Override
                        public void onSuccess(String result) {
                            initAfterPermission(activity);
                        }
                    });
        }
    }

    /**
     * Startup that follows the permission step: app scan, simulator check, reporter setup, then
     * the network gate that loads settings, then login center, timer and account migration, in
     * that order.
     */
    private static void initAfterPermission(Activity activity) {  //校验权限 后再进行下面操作
        //初始化虚拟app判断环境扫描
        //1.黑名单检测危险的虚拟app
        String blackAppUrl = StringUtils.AESencryption(activity,
                new StringBuilder(),
                "https://www.xy.com/sdkv3/sdkinit/blackApp");
        // The blacklist URL goes through StringUtils.AESencryption like every endpoint in this
        // class before AppScanner receives it.
        AppScanner.instance().init(activity, true, blackAppUrl);
        //初始化模拟器判断
        checkSimulator(activity);
        //上报
        if (config != null) {
            if (config.isTappid() && config.isTappname()) {
                // The second argument is appid and aid joined as strings; for example appid "100"
                // and aid "5" give "1005".
                TouTiaoReporter.init(activity, config.tappid, StringUtils.appid + StringUtils.aid);
            }

            // isGDT reads values that loadSdkConfig pushed into XYPayCenter, so this works only if
            // the config request fetched them.
            if (isGDT()) {//广点通上报
                //初始化广点通上报
                GdtReporter.init(activity, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec, XYPayCenter.instance().gdtPackage_id);
            }
            if (config.isKappid() && config.isKappname()) {
                KuaishouReporter.init(activity, config.kappid, config.kappname);
            }
            if (config != null) {
                if (config.isBaiduAppid() && config.isBaiduAppname()) {
                    // Starts the reporters that init(Application, String, Boolean) initialised;
                    // each configured pair calls start once.
                    BaiduReporter.start();
                }
                if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                    BaiduReporter.start();
                }
            }
        }
        // Flag "1" selects the startup branch: settings, verify-code images, and config when it is
        // still missing.
        checkNetworkAndProceed(activity, "1");
        XYLoginCenter.instance().init(activity);
        // Starts the minute-by-minute plugin check as soon as startup reaches here.
        timer(activity);//定时器在创建的时候就开始
        //本地单机,历史账号
        ArrayList<XYAccount> Xylist = PreferenceUtils.getAccountList(activity);
        if (Xylist != null && Xylist.size() > 0) {
            for (XYAccount xyAccount : Xylist) {
                new AccountHistoryLoader(activity).save(new AccountInfo(xyAccount.account, xyAccount.password, System.currentTimeMillis(), "", "", "0"));
            }
        }
        // Always writes an empty list afterwards, so the migration happens only once.
        PreferenceUtils.setAccountList(activity, new ArrayList<XYAccount>());
    }

    /**
     * Gate on connectivity: when offline it shows a dialog that either retries with the same flag
     * or ends the process. When online, flag "1" runs the startup loads and flag "2" shows the
     * user agreement; any other flag does nothing.
     */
    private static void checkNetworkAndProceed(final Activity activity, final String flag) {
        if (!StringUtils.isNetworkConnected(activity)) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // show() comes before setContentView and setLayout so the dialog window exists when
            // its layout and size are set.
            dialog.show();
            // Channels containing the checked substring get a fixed 450 by 370 dp dialog in
            // landscape, and the backgrounds below follow the same split.
            if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(activity)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370));
            }
            // Not cancelable, so the user must pick retry or exit while offline.
            dialog.setCancelable(false);
            dialog.setContentView(ResourceUtils.getIdentifier(activity, "layout", "xyyou_dialog_select"));
            RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(activity, "id", "rl_dialog_back"));
            RelativeLayout lly_content_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(activity, "id", "xyyou_lly_content_dialog"));
            TextView tv_content_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(activity, "id", "xyyou_tv_content_dialog"));
            TextView tv_ok_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(activity, "id", "xyyou_tv_ok_dialog"));
            TextView tv_cancel_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(activity, "id", "xyyou_tv_cancel_dialog"));
            // The view with the "ok" id is labelled 退出 and exits; the view with the "cancel" id is
            // labelled 重连 and retries.
            tv_ok_dialog.setText("退出");
            tv_cancel_dialog.setText("重连");
            String background;
            // An empty background name is passed only for those channels in portrait; every other
            // case uses the big dialog image.
            if (ChannelConfig2.channel.contains("liuyan") && !DeviceUtils.isLandscape(activity)) {
                background = "";
            } else {
                background = "xyyou2_bigdialogbackground.png";
            }
            if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(activity)) {
                ViewStyleUtils.setBackgroundImage(activity, rl_dialog_back, 450, 370, background);
                lly_content_dialog.setBackground(ViewStyleUtils.createBackground(activity, lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(activity, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
                lly_content_dialog.setBackground(ViewStyleUtils.createBackground(activity, lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
            Logger.debug("======checkNet XYTheme.bigdialogbackgroundColorWidth:" + XYTheme.bigdialogbackgroundColorWidth + "XYTheme.bigdialogbackgroundColorHeight:" + XYTheme.bigdialogbackgroundColorHeight);
            ViewStyleUtils.setTextStyle(tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
            tv_cancel_dialog.setBackground(ViewStyleUtils.createBackground(activity, tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            tv_ok_dialog.setBackground(ViewStyleUtils.createStrokeBackground(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
            tv_content_dialog.setText("网络断开，请打开网络");
            ViewStyleUtils.setTextStyle(tv_content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
            // Retry dismisses and calls this method again with the same flag, so a new dialog
            // appears if the network is still down.
            tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    checkNetworkAndProceed(activity, flag);
                }
            });
            // Exit finishes the activity and then ends the whole process with System.exit(0).
            tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);
                }
            });

        } else {
            // The settings and images requests return through callbacks, while config is reloaded
            // on a worker thread because loadSdkConfig blocks.
            if (flag.equals("1")) {
                loadSdkSettings(activity);
                getVerifyCodeImages(activity);
                //获取SDK config
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Loads config again only when the init-time attempt left it null; that
                        // run's latch countdown has no effect, because the latch is already at
                        // zero.
                        if (config == null) {
                            loadSdkConfig(activity.getApplication());
                        }
                    }
                }).start();
            } else if (flag.equals("2")) {
                // Flag "2" comes from showUserAgrement and hands the stored callback to
                // StringUtils.showUserAgrement.
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }
        }
    }

    /**
     * Forward point for the activity's permission results: the phone-state code goes on to
     * initAfterPermission, and every result goes to BaiduReporter when a Baidu pair is configured.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult");
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            initAfterPermission(activity);
        }
        if (config != null) {
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                Logger.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                Logger.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static void getFloatBallPermsion(final Activity activity) {
        // Returns unless the lowercased manufacturer matches the one brand checked; on that brand
        // it acts only on API 23+ and only while the overlay permission is missing.
        final String brand = Build.MANUFACTURER.toLowerCase();
        // 仅魅族机型引导打开悬浮窗权限
        if (!"meizu".equals(brand)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(activity)) {
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +
                        activity.getPackageName()));
                // Opens the overlay settings screen for this package with request code 400.
                activity.startActivityForResult(intent, 400);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the floating ball while the game activity is paused; onResume shows it again.
     */
    public static void onPause(Activity activity) {
        Log.e("xysdk", "onPause");
        KuaishouReporter.onPause(activity);
        XYLoginCenter.hideFloatball(activity);//隐藏悬浮球
        TouTiaoReporter.onPause(activity);
    }

    public static void onResume(Activity activity) {
        KuaishouReporter.onResume(activity);
        Log.e("xysdk", "onResume");
        XYLoginCenter.showFloatball(activity);//显示悬浮球
        if (isGDT()) {
            GdtReporter.onResume(activity);
        }
        TouTiaoReporter.onResume(activity);
    }

    public static void onStart(Activity activity) {
        Log.e("xysdk", "onStart 1");
        // The splash activity never registers the shake listener.
        if (activity instanceof XYSplashActivty) {
            Logger.debug("onStart  activity instanceof XYSplashActivty");
            return;
        }
        Log.e("xysdk", "onStart  activity.isDestroyed " + activity.isDestroyed() + "||" + "isHadShake:" + StringUtils.isHadShake);
        // Shake detection is registered only on API 23+ and when checkSimulator did not mark a
        // simulator; otherwise isHadShake is set false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator) {
            StringUtils.isHadShake = true;//已经注册传感器
            // Drops the previous registration first so repeated onStart calls keep a single
            // listener on the sensor.
            if (sensorManager != null && shakeSensor != null) {
                sensorManager.unregisterListener(shakeListener);//先注销旧的监听
                sensorManager = null;
                shakeSensor = null;
            }
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//设置传感器类型,加速度传感器
                if (shakeSensor != null) {
                    sensorManager.registerListener(shakeListener, shakeSensor, SensorManager.SENSOR_DELAY_UI);//为传感器注册监听器
                }
            }
            Log.e("xysdk", "onStart  end");
        } else {
            StringUtils.isHadShake = false;//表示还能注册新的传感器
        }
    }

    /**
     * Routes events to StringUtils.gameActivity, the activity recorded in onCreate, not to the
     * activity that registered the listener.
     */
    private static SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onShake(StringUtils.gameActivity, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Brings the floating ball back on a strong shake, but only for a logged-in user. It clears
     * the permanent-hide preference and both hide flags before showing it.
     */
    private static void onShake(Activity activity, SensorEvent event) {
        if (!StringUtils.isLogined) {//没有登录态不检查
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//摇一摇
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            // Accelerometer values are in m/s². The test is on absolute x or y, so x = -30 passes,
            // while x = 20, y = 10 does not; the StringUtils.isFastClick(2000) check must also
            // pass.
            if ((Math.abs(x) > 27 || Math.abs(y) > 27) && StringUtils.isFastClick(2000)) {
                try {
                    Log.e("xysdk", "onSensorChangeds 触发摇一摇");
                    SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", false);//摇一摇后悬浮球永久隐藏标记重置
                    StringUtils.isMobileShakeActivity = false;//可以显示悬浮球
                    StringUtils.isHideFloat = false;
                    XYLoginCenter.showFloatball(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reports entering the game with the logged-in user's id, or with the appname argument when no
     * user is logged in.
     */
    public static void playLog(Activity activity, String appname, String pkgname, String servers, String roles, String rolelevel) {
        XYUserInfo user = XYLoginCenter.instance().getLoggedInUser();
        XYLoginCenter.instance().enterGame(activity, user == null ? appname : user.id, gameId, pkgname, servers, roles, rolelevel);
    }

    /**
     * Same user fallback as playLog; rolelevel is not passed to reportRoleCreate.
     */
    public static void createRole(Activity activity, String appname, String pkgname, String servers, String roles, String rolelevel) {
        XYUserInfo user = XYLoginCenter.instance().getLoggedInUser();
        XYLoginCenter.instance().reportRoleCreate(activity, user == null ? appname : user.id, gameId, pkgname, servers, roles);
    }

    /**
     * Filled by the loadSdkSettings success callback or by setSettings; read by the agreement,
     * notice, popup-trigger and auto-login logic.
     */
    private static XY2Settings settings;

    public static void setSettings(XY2Settings s) {
        settings = s;
    }

    /**
     * On null it clears isSdkSettings so loadSdkSettings actually sends a request. The value
     * arrives through that request's callback, so the caller may still get null back.
     */
    public static XY2Settings getSettings(Context mContext) {
        if (null == settings) {
            isSdkSettings = false;
            loadSdkSettings(mContext);
        }
        return settings;
    }

    public static XY2Pics verifyCodeImages;

    /**
     * Decrypts the response payload with its own key and parses it into verifyCodeImages; a
     * response that is not a success leaves the field unchanged.
     */
    public static void getVerifyCodeImages(final Context mContext) {//获取图片接口
        StringBuilder stringBuffer = new StringBuilder();
        String url = StringUtils.AESencryption(
                mContext,
                stringBuffer,
                "https://www.xy.com/sdkv3/sdkinit/getVerifyCodeImages");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                },
                mContext) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> result = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = result.result;
                    String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                    try {
                        // A parse failure leaves the previous value in place.
                        verifyCodeImages = new Gson().fromJson(dec, XY2Pics.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Set true only after a successful settings response, after which loadSdkSettings returns
     * early; getSettings resets it to force a reload.
     */
    public static boolean isSdkSettings = false;

    /**
     * Single-count latch that loadSdkConfig releases in its finally block, and on which the
     * Boolean init overload waits.
     */
    private static CountDownLatch configLatch = new CountDownLatch(1);

    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatPermission.hasPermission(context);
    }

    /**
     * Stores the simulator result in StringUtils, where "1"/"0" is later sent as is_simulator and
     * isSimulator turns off shake detection in onStart.
     */
    private static void checkSimulator(Context context) {
        // When checking is disabled, both fields keep their previous values, and an exception from
        // the detector leaves them unchanged too.
        if (!StringUtils.isCheckSimulator) {
            return;
        }
        try {
            boolean checkResult = SimulatorDetector.getInstance().isSimulator(context, 0);//是否是模拟器
            if (checkResult) {
                StringUtils.isSimulator = true;
                StringUtils.isSimulatorid = "1";
            } else {
                StringUtils.isSimulator = false;
                StringUtils.isSimulatorid = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Fetches the encrypted settings once per success. The callback sets theme, risk control,
     * popup triggers and auto login, and every path through onError or onSuccess ends by calling
     * XYPayCenter.initConfig.
     */
    private static void loadSdkSettings(Context context) {
        if (isSdkSettings) {
            return;
        }
        StringBuilder stringBuffer = new StringBuilder();
        // Under the "TT" channel lock the IMEI comes from the "newimei" preference and replaces
        // StringUtils.imei only when non-empty; other channels always take
        // PreferenceUtils.getIMEI.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {
            String IMEI = PreferenceUtils.getStrngSharPrefence(context, "newimei", "");
            if (!StringUtils.isEmpty(IMEI)) {
                StringUtils.imei = IMEI;
            }
        } else {
            StringUtils.imei = PreferenceUtils.getIMEI(context);
        }
        String url = StringUtils.AESencryption(context, stringBuffer, "https://www.xy.com/sdkv3/sdkinit/sdkSettings");
        Logger.debug("sdkSettings = " + url);
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                },
                context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onError(response);
                // On error the one-click login latch is released at once, so nothing waiting on it
                // stalls, and the default theme is applied unless one is already set.
                OneClickLoginHelper.getInstance().releaseInitLatch();
                if (!XYLoginCenter.instance().isXYTheme) {
                    XYLoginCenter.instance().XYTheme(context, "xy3default");
                }
                // The context is cast to Activity here and on success, so this method is meant to
                // receive an Activity, as checkNetworkAndProceed supplies.
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                String keystore = "";
                XYCommonResp<EncryptedPayload> result = response.body();
                if (response.body().isSuccess()) {
                    isSdkSettings = true;
                    EncryptedPayload payload = result.result;
                    String dec = StringUtils.AESdecrypt(payload.data, payload.key);
                    Logger.debug("sdkSettings 1: " + dec);
                    settings = new Gson().fromJson(dec, XY2Settings.class);
                    if (!XYLoginCenter.instance().isXYTheme) {
                        // The theme named by the server is applied only if the login center has
                        // not set one already.
                        XYLoginCenter.instance().XYTheme(context, settings.XYTheme);
                    }
                    // Risk control starts only when the status is "1" and the platform string
                    // matches; organization and public key come from the risk_control_ext JSON.
                    if (settings != null && TextUtils.equals("1", settings.risk_control_status)
                            && TextUtils.equals("shumei", settings.risk_control_plat)) {
                        String orgnization = "";
                        try {
                            orgnization = new JSONObject(settings.risk_control_ext).optString("orgnization");
                            keystore = new JSONObject(settings.risk_control_ext).optString("android_public_key");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // risk_control_app_ext maps game ids to app ids. For {"123":"abc"}, game
                        // "123" gets "abc"; for game "456", getString throws and appid stays
                        // "default".
                        String appid = "default";
                        try {
                            appid = new JSONObject(XYSdkPresenter.settings.risk_control_app_ext).getString(gameId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RiskControlManager.getInstance().init(context, orgnization, appid, keystore);
                    }
                    // Both calls dereference settings, so they rely on the parse above producing
                    // an object.
                    initShowWindow();
                    // autoLogin releases the one-click init latch only for yd_autologin "0"; for
                    // "4" it starts a pre-login instead.
                    autoLogin((Activity) context);
                    try {
                        // Flags a new agreement only when a version was stored before and differs
                        // from the server's. Stored "2" with server "3" sets it, while an empty
                        // stored version on first install does not.
                        if (settings != null
                                && settings.agreementSet != null
                                && !settings.agreementSet.equals("0")
                                && !TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context))
                                && settings.agreementVersion != null
                                && !PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion)) {
                            //与旧的协议不相同
                            StringUtils.isNewUserAgreem = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //请求失败时直接用默认的3.0
                    if (!XYLoginCenter.instance().isXYTheme) {
                        // A response that is not a success is handled like onError: default theme
                        // and release of the one-click latch.
                        XYLoginCenter.instance().XYTheme(context, "xy3default");
                    }
                    OneClickLoginHelper.getInstance().releaseInitLatch();
                }
                // Runs for both success and failed responses, after the settings-driven setup
                // above.
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }
        });
    }

    /**
     * 设置角色等级达到指定值时上报头条
     *
     * @param isProtected 是否开启
     * @param count       等级阈值
     */
    public static void setSubQdLevel(boolean isProtected, int count) {
        // Both values are read on every later updateRoleGrade call.
        subQdEnabled = isProtected;
        subQdLevel = count;
    }

    /**
     * 获取悬浮球 曝光
     */
    public static void getFloatBall(Activity activity) {
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();
    }

    /**
     * Does nothing below API 23. On the brand checked by getFloatBallPermsion, that method may
     * already launch the overlay settings with code 400 before this launch with
     * REQUEST_ALERT_WINDOW_PERMISSION, so results can come back under either code.
     */
    public static void requestAlertWindowPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always sends the level update first; the extra TouTiaoReporter level report depends on
     * setSubQdLevel and on roleLevel parsing as a number.
     */
    public static void updateRoleGrade(Activity activity, String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        XYUserInfo user = XYLoginCenter.instance().getLoggedInUser();
        XYLoginCenter.instance().updateRoleLevel(activity, user == null ? "" : user.id, gameId, roleLevel, roleId, roleName, serverId);
        try {
            // "35" parses to 35.0 and, with subQdLevel 30, is reported. "Lv35" throws
            // NumberFormatException, which is caught, so there is no extra report.
            double level = Double.parseDouble(roleLevel);
            if (subQdEnabled && level >= subQdLevel) {
                Log.e("xysdk", (user == null ? "" : user.id) + "   updateRoleGrade  = " + roleLevel);
                TouTiaoReporter.reportLevel(activity, user == null ? "" : user.id, roleLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exit(Activity activity, XYExitCallback xyExitCallback) {
        DeviceUtils.showExitDialog(activity, xyExitCallback);
    }

    /**
     * Shows the agreement popup when agreementSet is "2" and the stored agreement flag is 0; in
     * every other case it goes straight to showNotice.
     */
    public static void showUserArengt(Activity activity, String code) {
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2") && PreferenceUtils.getUserAgreem(activity) == 0) {//检测弹窗
            XYLoginCenter.instance().userAgreement(activity, code);
        } else {//协议静默
            showNotice(activity);
        }
    }

    /**
     * synchronized so two callers cannot both see noticeShowing false and open two notices.
     */
    public static synchronized void showNotice(Activity activity) {
        // Second call after a notice: it clears the flag and, if the agreement was accepted,
        // starts one throttled login and clears isUserAgreem so the login is not repeated.
        if (noticeShowing) {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().throttledLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
            noticeShowing = false;
            return;
        }
        // notice_show "1" opens the notice and defers login to the next showNotice call.
        if (settings != null && null != settings.notice_show && settings.notice_show.equals("1")) {//检测弹窗
            XYLoginCenter.instance().getNotice(activity, false);
            noticeShowing = true;
            return;
        }
        // No notice to show: login starts immediately when the agreement was accepted.
        if (StringUtils.isUserAgreem) {
            XYLoginCenter.instance().isStartLoging = true;
            XYLoginCenter.instance().throttledLogin(activity, null);
            StringUtils.isUserAgreem = false;
        }
    }


    /**
     * yd_autologin "0" releases the one-click init latch and "4" starts the pre-login; any other
     * value does nothing here. settings must be non-null.
     */
    private static void autoLogin(Activity activity) {
        if (settings.yd_autologin.equals("0")) {
            OneClickLoginHelper.getInstance().releaseInitLatch();
        } else if (settings.yd_autologin.equals("4")) {
            //一键登录预取号
            OneClickLoginHelper.getInstance().preLogin(activity);
        }
    }

    /**
     * Stored on XYPayCenter, not here, so the pay center reads it directly.
     */
    public static void setUpdateCallBack(XYUpdateCallback updateCallBack) {
        XYPayCenter.instance().xyUpdateCallback = updateCallBack;
    }

    public static void recharge(Activity activity, XYPayCallback payListener, String rolename,
                                String orderId, String amount, String productName, String billNo,
                                String productDesc, String roleid, String rolelevel, String serverid,
                                String servername, String extra1, String extra2, String extra3) {
        // Forwards to the pay dialog with the stored gameId added; the argument order differs from
        // this method's parameter order.
        XYPayCenter.instance().launchPayDialog(activity,
                payListener,
                rolename, roleid,
                serverid, amount,
                rolelevel, billNo,
                orderId, extra1, gameId, extra2, extra3);
    }

    public static void login(Activity activity, XYLoginCallback loginCallback) {
        // Login runs on a new background thread through LoginTask, so the caller returns at once.
        new Thread(new LoginTask(activity, loginCallback)).start();
    }

    public static void logout(final Activity activity) {
        // Logout is posted to the UI thread so it can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XYLoginCenter.instance().logout(activity);
            }
        });
    }

    /**
     * Sends two requests with the same query built from the order data and the current user's
     * token: paySend, whose reply decides whether to report a purchase, and sendLog, whose reply
     * is ignored. userInfo must be set before this is called.
     */
    public static void mediumrecharge(final Activity act, final String amount, final String paySn, String pNum, String pName, String serverid, String servername, final String uid, String roleid, String rolename, String rolelevel, String ext, String pDesc) {
        StringBuilder paramData = new StringBuilder();
        //携带参数
        String token = userInfo.token;
        paramData.append("&uid=" + uid);//第三方ID
        paramData.append("&token=" + token);//SDK登录成功后返回的token
        paramData.append("&orderid=" + paySn);
        paramData.append("&productid=" + pNum);
        paramData.append("&productname=" + pName);
        paramData.append("&serverid=" + serverid);
        paramData.append("&servername=" + servername);
        paramData.append("&roleid=" + roleid);//游戏玩家角色ID
        paramData.append("&rolename=" + rolename);//游戏玩家角色名称
        paramData.append("&level=" + rolelevel);//游戏角色等级
        paramData.append("&extra1=" + ext);
        paramData.append("&extra2=" + pDesc);
        paramData.append("&money=" + amount);

        String url = StringUtils.AESencryption(act, paramData, "https://www.xy.com/sdkv3/mediapostback/paySend");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                },
                act) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                final XYCommonResp<EncryptedPayload> result = response.body();
                // Parsing and reporting happen on the UI thread; any exception inside is caught,
                // so nothing is reported in that case.
                if (response.body().isSuccess()) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EncryptedPayload payload = result.result;
                            String dec = StringUtils.AESdecrypt(payload.data, payload.key);

                            XY2PaySend paySend;
                            try {
                                paySend = new Gson().fromJson(dec, XY2PaySend.class);
                                String payuuid = userInfo.from;
                                // A false is_send() stops the report only when the raw is_send
                                // field is exactly "0"; issend_money() and is_pay_money() must
                                // both be true as well.
                                if (!paySend.is_send()) {
                                    if (paySend.is_send.equals("0")) {
                                        return;
                                    }
                                }
                                if (!paySend.issend_money()) {
                                    return;
                                }
                                if (!paySend.is_pay_money()) {
                                    return;
                                }
                                Double sendMoney = Double.parseDouble(paySend.send_money);
                                Double payMoney = Double.parseDouble(paySend.pay_money);
                                String pay_money = paySend.pay_money;
                                // Compares the parsed amounts, not the text, so "6" and "6.00"
                                // count as the same money.
                                boolean sameMoney = sendMoney.equals(payMoney);
                                // else-if chain: only the first matching channel reports. The GDT
                                // and Baidu branches pass the amount in cents, truncated by the
                                // int cast, for example 12.5 becoming 1250.
                                if (isGDT() && config.isGDTAppname() && config.isGDTAppid()) {
                                    Logger.info("广点通支付事件上报");
                                    GdtReporter.reportPay(act, uid, paySn, (int) (sendMoney * 100), "" + sendMoney, payuuid, pay_money, sameMoney);
                                } else if (userInfo.isKuaiShou() && config.isKappname() && config.isKappid()) {
                                    Logger.info("快手支付事件上报");
                                    KuaishouReporter.reportPay("" + sendMoney);
                                    CommonReporter.reportPay(act, paySn, "" + sendMoney, payuuid, pay_money, sameMoney);
                                } else if (userInfo.isTouTiao() && config.isTappname() && config.isTappid()) {
                                    Logger.info("头条支付事件上报");
                                    TouTiaoReporter.reportPay("" + sendMoney);
                                    CommonReporter.reportPay(act, paySn, "" + sendMoney, payuuid, pay_money, sameMoney);
                                } else if (userInfo.isUC() && config.isUCAppname() && config.isUCAppid()) {
                                    Logger.info("uc支付事件上报");
                                    UcReporter.reportPay("" + sendMoney);
                                    CommonReporter.reportPay(act, paySn, "" + sendMoney, payuuid, pay_money, sameMoney);
                                } else if (userInfo.isBaidu() && config.isBaiduAppname() && config.isBaiduAppid()) {
                                    Logger.info("百度支付事件上报");
                                    BaiduReporter.reportPay("" + (int) (sendMoney * 100), act, paySn, "" + sendMoney, payuuid, pay_money, sameMoney);
                                } else if (userInfo.isBaidusoso() && config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                                    Logger.info("百度凤巢支付事件上报");
                                    BaiduReporter.reportPay("" + (int) (sendMoney * 100), act, paySn, "" + sendMoney, payuuid, pay_money, sameMoney);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Fire-and-forget log request; both callbacks are empty, so its result has no effect.
        Soul.loopGet(StringUtils.AESencryption(act, paramData, "https://www.xy.com/sdkv3/mediapostback/sendLog")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onError(Response<String> response) {
            }
        });
    }

    /**
     * Blocking config fetch that must run off the main thread. It builds the query from
     * StringUtils globals, decrypts result.o with key result.t into XY2Config, and when a GDT pair
     * is present also fetches the package id.
     */
    private static void loadSdkConfig(Application application) {
        StringBuilder paramData = new StringBuilder();
        try {
            paramData.append("&bd_vid=" + StringUtils.bdVid);
            paramData.append("&design_id=" + StringUtils.desginId);
            paramData.append("&aid=" + StringUtils.aid);
            paramData.append("&appid=" + StringUtils.appid);
            paramData.append("&version=14.13");
            paramData.append("&package=" + AppInfoUtils.getPackageName(application));
            paramData.append("&packageVersion=" + AppInfoUtils.getPackageVersion(application));
            paramData.append("&gameid=" + gameId);
            paramData.append("&etype=android");
            paramData.append("&oaid=" + StringUtils.oaid);
            paramData.append("&total_memory=" + StringUtils.total_memory);
            paramData.append("&run_memory=" + StringUtils.run_memory);
            paramData.append("&is_simulator=" + StringUtils.isSimulatorid);
            paramData.append("&xattach=" + StringUtils.xattach);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            okhttp3.Response response = Soul.loopGet(
                    StringUtils.AESencryption(
                            paramData.toString(),
                            "https://www.xy.com/sdkv3/sdkinit/sdkConfig")).execute();
            // Any failure in the request, the JSON or the decrypt jumps to the outer catch and
            // leaves config as it was.
            JSONObject jsonObject = new JSONObject(response.body().string());
            jsonObject = jsonObject.optJSONObject("result");

            Gson gson = new Gson();
            String dec = StringUtils.AESdecrypt(jsonObject.optString("o"), jsonObject.optString("t"));
            Logger.info("config info:" + dec);
            config = gson.fromJson(dec, XY2Config.class);
            if (config.isGDTAppid() && config.isGDTAppname()) {
                String gdtPackageId = "";
                try {
                    // A failure here is caught locally, so setGDT still runs, with an empty
                    // package id.
                    response = Soul.loopGet(
                            StringUtils.AESencryption(
                                    paramData.toString(),
                                    "https://www.xy.com/sdkv3/sdkinit/getQudaoPackageId")).execute();
                    jsonObject = new JSONObject(response.body().string());
                    jsonObject = jsonObject.optJSONObject("result");

                    dec = StringUtils.AESdecrypt(jsonObject.optString("o"), jsonObject.optString("t"));
                    jsonObject = new JSONObject(dec);
                    gdtPackageId = jsonObject.optString("package_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname, gdtPackageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counts down after success and after any exception, so init stops waiting whatever
            // happened to the request.
            configLatch.countDown();
        }
    }

    /**
     * Records startTime, replaces any earlier timer, and runs detectOffendingPlugins on a daemon
     * timer after 100 ms and then every 60 000 ms.
     */
    public static void timer(final Context context) {

        StringUtils.startTime = StringUtils.getintTime();
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                // userInfo is read at each tick, so a login after the timer starts is picked up on
                // the next run.
                String uid = userInfo == null ? "" : userInfo.id;
                XYLoginCenter.instance().detectOffendingPlugins(context, uid);
            }
        };
        updateTimer.schedule(task, 100, 1000 * 60);
    }

    public static void helpService(final Activity act) {//客服服务
        Log.e("XYSDK", "helpService");
        Intent userIntent = new Intent(act, XYServiceActivity.class);
        act.startActivity(userIntent);

    }

    public static void initShowWindow() {
        // Only when public_show is "1" and the list is non-empty does it map each server code "1",
        // "2", "3" to the internal "0", "1", "2", and set the matching flag. Unknown codes become
        // "" and match nothing.
        if (settings.trigger != null && settings.public_show.equals("1") && settings.trigger.size() > 0) {
            for (int i = 0; i < settings.trigger.size(); i++) {
                String trigger = settings.trigger.get(i);
                switch (trigger) {
                    case "1":
                        trigger = "0";
                        break;
                    case "2":
                        trigger = "1";
                        break;
                    case "3":
                        trigger = "2";
                        break;
                    default:
                        trigger = "";
                }
                // Flags are only ever set to true here. For example, trigger ["2","3"] turns on
                // the login and floating-ball popups and leaves the pay flag as it was.
                switch (trigger) { // "0" 表示支付时触发  "1:表示登录是触发  "2":表示浮球触发
                    case "0":
                        StringUtils.isPayShowWindow = true;
                        break;
                    case "1":
                        StringUtils.isLoginShowWindow = true;
                        break;
                    case "2":
                        StringUtils.isFloatBallShowWindow = true;
                        break;
                }
            }
        }
    }

    /**
     * 打开用户协议
     */
    public static void showUserAgreementPrivac(final Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        // Same as the overload below with code fixed to "1".
        Intent userIntent = new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "1");
        activity.startActivity(userIntent);
    }

    public static void showUserAgreementPrivac(Activity activity, String code) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        Intent userIntent = new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", code);
        activity.startActivity(userIntent);
    }

    /**
     * 显示用户协议并设置回调
     */
    public static void showUserAgrement(final Activity activity, XY2UserAgreementCallback xyUserAgreementCallback) {
        // The callback is kept in a static field because checkNetworkAndProceed's flag "2" branch
        // and its retry button read it later.
        userAgreementCallback = xyUserAgreementCallback;
        Log.e("XYSDK", "showUserAgrement");
        checkNetworkAndProceed(activity, "2");
    }

}
