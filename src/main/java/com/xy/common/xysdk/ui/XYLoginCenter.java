/*
 * Runs the SDK's login lifecycle as a lazily created singleton. It picks the login screen,
 * completes a login, logs out and resets global state, and sends the server and channel reports
 * around these events. A completed login runs as a chain of encrypted requests, each callback
 * starting the next step: completeLogin, fetchOpenid, proceedAfterLogin, loadTipsAndOpen, then
 * openisclick, which finally posts onLoginSuccess. A parallel branch runs the privacy check, the
 * VIP service popup and the login gift. State is shared through static fields here and in
 * StringUtils and XYSdkPresenter, and logout puts those back to their starting values through
 * resetLoginState. Both this class's userInfo and XYSdkPresenter.userInfo are read, and most
 * requests take token and uid from the presenter's copy.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.gdt.action.GDTAction;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.DownloadDialog;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.FlagResult;
import com.xy.common.xysdk.Interface.PlatformCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.AgreementVersionBean;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.GameOpenid;
import com.xy.common.xysdk.data.Guest;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.PayUser;
import com.xy.common.xysdk.data.QdFakePay;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2AntiAddiction;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XY2VipkfpopBean;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountListFetcher;
import com.xy.common.xysdk.util.BaiduReporter;
import com.xy.common.xysdk.util.CommonReporter;
import com.xy.common.xysdk.util.CryptoUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.Md5Utils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ThemeManager;
import com.xy.common.xysdk.util.TouTiaoReporter;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.UidTracker;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.guard.app.AppScanner;
import com.ys.floatingitem.FloatItemSettings;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so callers reach the shared object through instance(); static fields
 * such as userInfo and callback are shared by every caller regardless.
 */
public class XYLoginCenter {
    // 静态变量
    private static XYLoginCenter instance;
    /**
     * Static listener that the request callbacks report into: onLoginError when the status, tips
     * or user-status requests fail, onLoginSuccess from openisclick, and onLogout at the end of
     * logout.
     */
    public static XYLoginCallback callback;
    /**
     * Last anti-addiction status decoded by openisclick; enterGame reads it to decide whether to
     * show the tourist time bar, and resetLoginState does not clear it.
     */
    public static XY2AntiAddiction antiAddiction;
    /**
     * Slot 0 holds the uptime of the last accepted throttledLogin call and slot 1 the uptime of
     * the current call; the difference between them drives the two-second throttle.
     */
    private static long[] loginTimestamps = new long[2];
    // 检测插件时传入的 Activity，倒计时结束后用于退出
    private Context activityContext;
    // 主线程 Handler
    private Handler mainHandler;
    /**
     * Text views of the tourist time bar, reassigned on every touristsToast call so they always
     * point at the most recently inflated bar.
     */
    public TextView tv_touristshide, tv_touristshideone;

    /**
     * Logged-in user for this class: completeLogin sets it, logout sets it back to null, and
     * isLogined, getUser and the delayed payment report all test it.
     */
    private static XYUserInfo userInfo;
    /**
     * When true, throttledLogin lets a call through even if it comes within two seconds of the
     * previous accepted one.
     */
    public boolean isStartLoging = false;
    /**
     * Set to true by XYTheme whenever it recognises one of its theme codes.
     */
    public boolean isXYTheme = false;
    public XYOtherLoginCallback xyOtherLoginCallback;

    /**
     * Saved accounts loaded by init; the guest-registration callback walks and appends to this
     * list, so init has to load it before registerGuest runs.
     */
    protected ArrayList<XYAccount> accountList;

    /**
     * Holds the last non-null callback given to throttledLogin; the delayed runnable reads it when
     * it runs, so a newer callback replaces an older one that has not fired yet.
     */
    private XYLoginCallback pendingCallback;

    /**
     * A new count-one latch is created for each guest request, and both request callbacks count it
     * down so any waiting thread is released on success, error or a non-success body.
     */
    protected CountDownLatch guestLatch = null;
    public CountDownLatch initCountDownLatch = new CountDownLatch(3);
    /**
     * Guard in startLoginFlow: once it is true, later calls return early instead of opening a
     * second login theme screen.
     */
    protected boolean isOpening = false;

    private View touristsView;

    /**
     * Set back to true by logout and to false when openisclick takes the login-success branch.
     */
    protected static boolean loginFlag = true;

    /**
     * VIP popup settings decoded by getVipService; showThinkMember does nothing while it is null,
     * and resetLoginState clears it.
     */
    public XY2VipkfpopBean xy2VipkfpopBean = null;
    /**
     * Replaced by the list decoded in getLoginGift; only its first entry is used here to choose
     * which screen to open.
     */
    public List<LoginGift.MLoginGift> giftList = new ArrayList<>();
    /**
     * Reset to 0 each time a non-empty gift list is loaded.
     */
    public int currentPostion = 0;

    // 检测到违规插件后的延迟退出计时器
    private CountDownTimer exitTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division: 2999 ms left gives 2.
            int count = (int) (millisUntilFinished / 1000);
            // A reading of 4 is shown as 3, so the warning never shows more seconds than the
            // countdown actually has left.
            if (count == 4) {
                count--;
            }
            Log.e("", "detectOffendingPlugins time:" + count);
            // Reaching 0 on a tick exits right away through onFinish instead of showing a "0
            // seconds" warning.
            if (count == 0) {
                onFinish(); // 计数到 0 时调用 finish
            } else {
                ToastUtils.showAlert(activityContext, "检测到游戏环境存在风险," + count + "秒之后退出游戏!");
            }
        }

        @Override
        public void onFinish() {
            // 强制退出游戏
            ((Activity) activityContext).finish();
            // Finishes the activity saved by detectOffendingPlugins and then ends the whole
            // process. The cast requires activityContext to be an Activity.
            System.exit(0);
        }
    };

    public static void isShowWindow(Context applicationContext, String sdkShowWindowUrl) {
    }

    /**
     * The code value goes to XYHelpActivity as an intent extra.
     */
    public void getAppHelp(Activity gameactivity, String code) {
        Intent intent = new Intent(gameactivity, XYHelpActivity.class);
        intent.putExtra("10001", code);
        gameactivity.startActivity(intent);
    }

    public static void propagandaWindow() {
    }

    /**
     * Opens the agreement screen with code "5". isLoginNotice carries the inverse of show, so
     * show=true sends false.
     */
    public void getNotice(Activity activity, Boolean show) {
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "5").putExtra("isLoginNotice", !show));
    }

    public void registerLog(Context context, String info) {
    }

    private XYLoginCenter() {
    }

    /**
     * Creates the instance on first use; every later call returns that same object.
     */
    public static XYLoginCenter instance() {
        if (null == instance) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    /**
     * Tests this class's userInfo, not StringUtils.isLogined. The two become true at different
     * steps: userInfo in completeLogin, the StringUtils flag later in loadTipsAndOpen.
     */
    public boolean isLogined() {
        return userInfo != null;
    }

    XYUserInfo getLoggedInUser() {
        return userInfo;
    }

    /**
     * Loads the account list before starting guest registration, because the guest callback
     * iterates and extends accountList.
     */
    public void init(Context context) {
        accountList = PreferenceUtils.getAccountList(context);
        registerGuest(context);
    }

    /**
     * UC 渠道在随机延迟后执行 MultipleLoginTask
     */
    public void loginMultiple(final Context context, final XYUserInfo user) {
        // nextInt(10) is already 0..9, so the delay is 1 to 10 seconds; for example 6 gives 7
        // seconds.
        int seconds = new Random().nextInt(10) % 10 + 1;

        // A null user leaves nothing to report, so the method returns before building any request.
        if (user == null) {
            return;
        }
        String from = TextUtils.isEmpty(user.from) ? "" : user.from;
        // uid, from and token are packed into an encrypted request URL; a null from is sent as an
        // empty value so the string never contains "null".
        String url = StringUtils.YYBAESencryption(context, new StringBuilder().append("&uid=" + user.id).append("&from=" + from).append("&token=" + user.token), "");
        // 只有 UC 渠道需要处理
        if (user.isUC()) {
            // Only users flagged isUC get the delayed MultipleLoginTask; the Handler is bound to
            // the calling thread's looper.
            new Handler().postDelayed(new MultipleLoginTask(this, url, user), seconds * 1000);
        }
    }

    // 按渠道锁定和渠道配置补全空的 from 字段
    public static void checkChannelLock() {
        // Returns when the presenter config is missing. Each rule below fires only while from is
        // still empty, so the first matching rule wins and later ones are skipped. Every rule also
        // requires aid "0" and both config flags of its channel.
        if (XYSdkPresenter.config == null) {
            return;
        }
        // The toutiao rule is the only one that requires channelLock to be "TT".
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("TT",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isTappname() && XYSdkPresenter.config.isTappid()){
            XYSdkPresenter.userInfo.from = "toutiao";
        }
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname() ){
            XYSdkPresenter.userInfo.from = "kuaishou";
        }
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname() ){
            XYSdkPresenter.userInfo.from = "baidu";
        }
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname() ){
            XYSdkPresenter.userInfo.from = "baidu";
        }
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname() ){
            XYSdkPresenter.userInfo.from = "";
        }
        if(TextUtils.isEmpty(XYSdkPresenter.userInfo.from) && TextUtils.equals("",StringUtils.channelLock) && TextUtils.equals("0",StringUtils.aid) && XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname() ){
            XYSdkPresenter.userInfo.from = "";
        }
    }

    /**
     * 显示防沉迷弹窗
     */
    public void AntiAddictionDialog(final Activity context, int usertype, int logintype, int spec_limit, int accum_limit, int unsmz_limit_login) {
        // Any failure to start the anti-addiction screen is printed and swallowed, so callers
        // continue regardless.
        try {
            context.startActivity(new Intent(context, XYAntiAddictionActivity.class).putExtra("usertype", usertype).putExtra("logintype", logintype)
                    .putExtra("spec_limit", spec_limit).putExtra("accum_limit", accum_limit).putExtra("unsmz_limit_login", unsmz_limit_login));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Theme manager
    public void XYTheme(Context context, String themecolor) {

        // Maps numeric theme codes to the value ThemeManager expects. "1" or anything containing
        // "default" and the codes "4", "5", "6" become an empty name, and "3" becomes "lzzxgame";
        // each sets isXYTheme.
        if (themecolor != null && (themecolor.equals("1") || themecolor.contains("default"))) {
            themecolor = "";
            Logger.debug("");
            isXYTheme = true;
        } else if (themecolor != null && themecolor.equals("3")) {
            themecolor = "lzzxgame";
            isXYTheme = true;

        } else if (themecolor != null && themecolor.equals("4")) {
            themecolor = "";
            isXYTheme = true;

        } else if (themecolor != null && themecolor.equals("5")) {
            themecolor = "";
            isXYTheme = true;

        } else if (themecolor != null && themecolor.equals("6")) {
            themecolor = "";
            isXYTheme = true;
        }
        // Codes not matched above, null included, reach applyTheme unchanged and leave isXYTheme
        // as it was; for example "2" is applied as "2".
        ThemeManager.applyTheme(context, themecolor);
    }

    // 检测违规插件，命中后上报并倒计时退出
    public void detectOffendingPlugins(Context context, String accountId) {
        // The context is saved on every call, even after a ban, so the exit timer finishes
        // whichever activity called last.
        activityContext = context; // 保存用于后续退出倒计时
        // A hit is handled only once per process: later calls skip the scan entirely.
        if (pluginBanned) {
            return;
        }
        // AppScanner does the scan; its result name and package are read below only when it
        // reports a hit.
        boolean isBan = AppScanner.instance().scan(context);
        Log.e("", "detectOffendingPlugins isBan:" + isBan);
        if (isBan) {
            // The flag is set before the report and timer, so a second call made while the
            // countdown runs returns early.
            pluginBanned = true;
            StringBuilder params = new StringBuilder();
            params.append("&uid=" + accountId);
            params.append("&appname=" + AppScanner.instance().getResultName());
            params.append("&apppackage=" + AppScanner.instance().getResultPkg());
            Log.e("", "detectOffendingPlugins SendCodeUrl:" + params.toString());
            // The uid and the detected app's name and package become an encrypted request; the
            // empty callback means the reply is not inspected.
            String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/sdkinit/blackappLog");
            Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, context) {

            });
            // Cancelling first makes start() run a fresh four-second countdown instead of
            // overlapping a running one.
            exitTimer.cancel();
            exitTimer.start();
        }
    }

    public void dingxiang(Activity activity) {
        activity.startActivity(new Intent(activity, dingxiang.class));
    }

    public void getPesmisonActivity(Activity activity) {
        Log.e("", "getPesmisonActivity");
        activity.startActivity(new Intent(activity, XYPermisonActivity.class));
    }

    /**
     * Runs only while StringUtils.isLogined is true. When the ball exists it remembers a position
     * for the next show, then removes the ball if ball_show is "1", and always leaves the menu
     * collapsed. Exceptions are printed and swallowed.
     */
    public static void hideFloatball(Activity activity) {
        if (StringUtils.isLogined) {
            Log.e("", "onPause hideFloatball ");
            try {
                if (FloatItemSettings.isInitialized && XYFloatingItems.get() != null) {
                    if (FloatItemSettings.isExpanded) {
                        if (FloatItemSettings.useFloat2) {
                            XYFloatingItems.setLastLocation(activity, FloatItemSettings.lastX, FloatItemSettings.lastY);
                        } else {
                            // An expanded ball is pinned 50 dp in from the right edge and 25 dp
                            // below its current y; at density 3 on a 1080 px wide screen that
                            // gives x = 1080 - 150 = 930 px.
                            XYFloatingItems.setLastLocation(activity,
                                    FloatItemSettings.getScreenWidth(activity) - DensityUtils.dp2px(activity, 50.0F),
                                    XYFloatingItems.get().getCurrentY() + DensityUtils.dp2px(activity, 25.0F));
                        }
                    } else if (FloatItemSettings.useFloat2) {
                        XYFloatingItems.initFloat2(activity);
                    } else {
                        // A collapsed ball keeps its current y without the 25 dp offset.
                        XYFloatingItems.setLastLocation(activity,
                                FloatItemSettings.getScreenWidth(activity) - DensityUtils.dp2px(activity, 50.0F),
                                XYFloatingItems.get().getCurrentY());
                    }
                } else if (FloatItemSettings.useFloat2) {
                    XYFloatingItems.initFloat2(activity);
                }
                // When ball_show is "1" the ball is destroyed here, so showFloatball rebuilds it
                // on resume.
                if (XYSdkPresenter.getSettings(activity).ball_show != null
                        && TextUtils.equals(XYSdkPresenter.getSettings(activity).ball_show, "1")) {
                    Log.e("", "hideFloatball  float");
                    if (XYFloatingItems.get() != null) {
                        XYFloatingItems.disappear();
                        XYFloatingItems.destroy();
                    }
                }
                FloatItemSettings.isExpanded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showFloatball(final Activity activity) {
        Log.e("", " onResume mContext is destory?" + activity.isDestroyed());
        // The forever-hide preference stops the ball from being shown at all, before any delay is
        // scheduled.
        if ((Boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        // The 500 ms delay lets the resumed activity settle before the ball is attached; the login
        // check runs after the delay, not before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isLogined) {
                    try {
                        if (XYSdkPresenter.getSettings(activity).ball_show != null
                                && TextUtils.equals(XYSdkPresenter.getSettings(activity).ball_show, "1")
                                && !StringUtils.isHideFloat) {
                            Log.e("", "onResume show float");
                            // Destroying before creating keeps at most one ball attached after
                            // repeated resumes.
                            XYFloatingItems.destroy();
                            XYFloatingItems.create(activity);
                            XYFloatingItems.display();
                        } else {
                            Log.e("", "onResume show float fail");
                        }
                    } catch (Exception e) {
                        Log.e("", "onResume show float fail");
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Builds a plain query from device, app and user fields; if the package lookup throws, appId
     * and xyId stay empty and the request is still sent. The reply is not inspected.
     */
    public static void loginGame(Context context, String uid, String part1, String part2) {
        String appId = "";
        String xyId = "";
        try {
            xyId = DeviceUtils.getMetaParam(context);
            appId = DeviceUtils.getAppId(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String oaid = StringUtils.oaid;
        String gameId = XYPayCenter.instance().gameId;
        String uidParam = "&uid=" + uid;
        String part1Param = "" + part1;
        String part2Param = "" + part2;
        String xyIdParam = "" + xyId;
        String equipParam = "&equip=" + StringUtils.imei;
        String oaidParam = "&oaid=" + oaid;
        String appIdParam = "&appid=" + appId;
        String gameIdParam = "&gameid=" + gameId;
        String simulatorParam = "&is_simulator=" + StringUtils.isSimulatorid;
        String openIdParam = "&wx_user_openid=" + StringUtils.openId;
        String xattachParam = "&xattach=" + StringUtils.xattach;
        Soul.loopGet(new StringBuilder().append("https://www.sdkhost.example/h5/game/logingame?")
                .append(uidParam + part1Param + part2Param + xyIdParam + equipParam + oaidParam + appIdParam + gameIdParam
                        + simulatorParam + openIdParam + xattachParam + "&version=14.13&etype=android")
                .toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /**
     * Reads token and uid from the presenter's user. The context is cast to Activity when a screen
     * is opened, so it has to be an activity.
     */
    public void getLoginGift(final Context context) {
        StringBuilder params = new StringBuilder();
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        String info = StringUtils.AESencryption(context, params, "");
        Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                Logger.debug("");
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                XYCommonResp resp = response.body();
                // A non-success body is only logged; no gift screen opens.
                if (response.body().isSuccess()) {
                    EncryptedPayload result = (EncryptedPayload) resp.result;
                    String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                    Logger.debug("vip getLoginGift " + decryptStr);
                    LoginGift loginGift = new Gson().fromJson(decryptStr, LoginGift.class);
                    // An empty list leaves both screens closed; otherwise the first entry's type
                    // picks the screen.
                    giftList = loginGift.list;
                    int size = giftList.size();
                    Logger.debug("vip getLoginGift giftList.size:" + size);
                    if (size > 0) {
                        LoginGift.MLoginGift gift = giftList.get(0);
                        Logger.debug("vip getLoginGift gift:" + gift.toString());
                        // Type "1" opens the login gift screen; any other type opens the public
                        // center.
                        if (gift.type.equals("1")) {
                            showLoginGift((Activity) context);
                        } else {
                            showPublicCenter((Activity) context);
                        }
                        currentPostion = 0;
                    }
                } else {
                    Logger.debug("" + resp.msg);
                }
            }

        });
    }

    public void showLoginGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYLoginGiftActivity.class));
    }

    public void showPublicCenter(Activity activity) {
        activity.startActivity(new Intent(activity, XYPublicCenterActivity.class));
    }

    /**
     * Fetches the VIP popup settings. On the login path (CODE_LOGIN_PREPARE) every failure falls
     * back to getLoginGift, so the gift step still runs.
     */
    public void getVipService(final Context context, final int code) {
        StringBuilder params = new StringBuilder();
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        XY2Settings settings = XYSdkPresenter.getSettings(context);
        // A blank config_id is normalised before it is appended; when settings are null the
        // parameter is still sent, with an empty value.
        if (settings != null && TextUtils.isEmpty(XYSdkPresenter.getSettings(context).config_id)) {
            XYSdkPresenter.getSettings(context).config_id = "";
        }
        params.append("&config_id=" + (XYSdkPresenter.getSettings(context) != null ? XYSdkPresenter.getSettings(context).config_id : ""));
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/profile/getVipService");
        Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                XYCommonResp resp = response.body();
                // On success the decoded settings are stored in xy2VipkfpopBean and handed to
                // showThinkMember with the same code.
                if (response.body().isSuccess()) {
                    EncryptedPayload result = (EncryptedPayload) resp.result;
                    String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                    Logger.debug("vip getVipService xy2VipkfpopBean=" + decryptStr);
                    Gson gson = new Gson();
                    xy2VipkfpopBean = gson.fromJson(decryptStr, XY2VipkfpopBean.class);
                    showThinkMember((Activity) context, code);
                } else {
                    Logger.debug("" + resp.msg);
                    // Failure on the login path continues to the gift step instead of ending the
                    // chain.
                    if (code == CODE_LOGIN_PREPARE) {
                        getLoginGift(context);
                    }
                }
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                Logger.debug("");
                if (code == CODE_LOGIN_PREPARE) {
                    getLoginGift(context);
                }
            }
        });
    }

    /**
     * Request codes passed to the VIP screens as the "code" extra. Only CODE_LOGIN_PREPARE, used
     * by the login chain, falls back to getLoginGift when nothing is shown.
     */
    private static final int CODE_LOGIN_PREPARE = 1;
    private static final int CODE_GAME_CLICK = 2;
    private static final int CODE_GAME_GIVE = 3;

    /**
     * Chooses per code whether to show the VIP popup. Login prepare depends on
     * vip_kfchat_pop_status, floating-ball click on clickFloatingBall, and CODE_GAME_GIVE opens
     * the service screen directly.
     */
    public void showThinkMember(final Activity context, final int code) {
        if (xy2VipkfpopBean == null) {
            return;
        }
        Logger.debug("vip showThinkMember xy2VipkfpopBean=" + xy2VipkfpopBean.clickFloatingBall + "||" + xy2VipkfpopBean.vip_kfchat_pop_status + "||" + xy2VipkfpopBean.vip_kfchat_ball + "||" + code);
        switch (code) {
            case CODE_LOGIN_PREPARE: {
                // Status "1" lets the seven-day check decide; any other value goes straight to the
                // gift step.
                if (xy2VipkfpopBean.vip_kfchat_pop_status.equals("1")) {
                    showVipServiceIfDue(context, code);
                } else {
                    getLoginGift(context);
                }
                break;
            }
            case CODE_GAME_CLICK: {
                // A click does nothing unless clickFloatingBall is "1"; no gift fallback exists
                // for this code.
                if (xy2VipkfpopBean.clickFloatingBall.equals("1")) {
                    showVipServiceIfDue(context, code);
                }
                break;
            }
            case CODE_GAME_GIVE: {
                openVipServiceActivity(context, code);
                break;
            }
        }
    }

    // 距上次展示满 7 天（按分钟计）才再次展示
    private void showVipServiceIfDue(final Activity context, final int code) {
        // Reads the minute stamp of the last popup for this uid; with nothing stored the default
        // is 0, so the popup is due.
        int lastMinutes = (Integer) SharedPreferencesUtil.getParam(StringUtils.gameActivity, "isShowWXKefu" + XYSdkPresenter.userInfo.id, 0);
        // Current time in whole minutes since the epoch, narrowed to int through a string round
        // trip.
        int diff = Integer.parseInt(String.valueOf(Long.valueOf(System.currentTimeMillis() / 1000 / 60))) - lastMinutes;
        // 60 * 24 * 7 = 10080 minutes. A stamp 5000 minutes old is too recent; one 10080 minutes
        // old or older shows the popup.
        if (diff >= 60 * 24 * 7) {
            Logger.debug("vip showThinkMember timeDifference=" + diff);
            context.startActivity(new Intent(context, XYThinkMemberActivity.class).putExtra("code", code));
        } else if (code == CODE_LOGIN_PREPARE) {
            getLoginGift(context);
        }
    }

    private void openVipServiceActivity(final Activity context, final int code) {
        // The landscape flag is refreshed from the game activity just before the choice, so an
        // orientation change since start-up is taken into account.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        if (StringUtils.isLandScape) {
            Intent intent = new Intent(context, XYVIPServiceNewLandActivity.class);
            intent.putExtra("code", code);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, XYVIPServiceNew.class);
            intent.putExtra("code", code);
            context.startActivity(intent);
        }
    }

    public void switchAccount(Context context, XYLoginCallback callback) {
        switchAccount(context, callback, false);
    }

    public static XYUserInfo getUser() {
        return userInfo;
    }

    /**
     * With isRefreshUI true the current session is kept and only the login check runs again;
     * otherwise logout runs first.
     */
    public void switchAccount(Context context, XYLoginCallback callback, boolean isRefreshUI) {
        if (!isRefreshUI) {
            logout(context);
        }
        loginOnUiThread(context, callback, isRefreshUI);
    }

    // 打开绑定手机界面
    public void isbindphone(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYIsBindPhoneActivity.class));
    }

    // 打开用户协议
    public void userAgreement(Activity gameactivity, String code) {
        gameactivity.startActivity(new Intent(gameactivity, XYUserAgreementActivity.class).putExtra("code", code));
    }

    // 进入实名认证界面
    public void getRealName(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYRealNameActivity.class));
    }

    // 进入游戏动态密保
    public void getDynamic(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYDynamicPaswActivity.class));
    }

    // 获取帮助与客服
    public void getHelpService(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYServiceActivity.class));
    }

    // 进入拼图验证
    public void swipCaptcha(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYSwipCaptchaActivity.class));
    }

    // 一键登录模式为 4 时打开空白页，需要时关闭当前页面
    public void tyOrJy(Context context, boolean isClose) {
        try {
            // Auto-login mode "4" opens an empty activity. Any exception, including one from
            // reading settings, is printed and swallowed.
            if(XYSdkPresenter.getSettings(context).yd_autologin.equals("4")) {
                context.startActivity(new Intent(context, XYEmptyActivity.class));
            }
            // Closing finishes the calling activity and broadcasts close_all 3 to the screens
            // listening for activity_control.
            if (isClose) {
                Activity gameActivity = (Activity) context;
                gameActivity.finish();
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 3);
                context.sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 资源下载
    public void getVDownload(Activity gameactivity) {
        new DownloadDialog(gameactivity).show();
    }

    /**
     * 打开用户中心
     */
    public void accountManagement(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYAccountManagementActivity.class));
    }

    /**
     * 打开礼包中心
     */
    public void getGift(Activity gameactivity) {
        gameactivity.startActivity(new Intent(gameactivity, XYGiftActivity.class));
    }

    /**
     * Requests online-time tips only when nonage_limit_login is "1" and the anti-addiction login
     * type is 3, 4 or 5.
     */
    public void getGameOnlineTimeInfo(final Context context) {
        Logger.log("getGameOnlineTimeInfo 0:" + StringUtils.antiAddictionLoginType);
        if (XYSdkPresenter.getSettings(context) != null
                && XYSdkPresenter.getSettings(context).nonage_limit_login.equals("1")) {
            int loginType = StringUtils.antiAddictionLoginType;
            if (loginType == 3 || loginType == 4 || loginType == 5) {
                StringBuilder params = new StringBuilder();
                params.append("&token=" + XYSdkPresenter.userInfo.token);
                params.append("&uid=" + XYSdkPresenter.userInfo.id);
                String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/profile/getGameOnlineTimeInfo");
                Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp resp = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload result = (EncryptedPayload) resp.result;
                            String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                            Logger.log("getGameOnlineTimeInfo:" + decryptStr);
                            try {
                                // The decoded timeTips string is stored globally; a JSON error
                                // leaves the previous value in place.
                                StringUtils.timeTips = new JSONObject(decryptStr).getString("timeTips");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests the payment-limit tips only when nonage_limit_pay is set to "1".
     */
    public void getSurPayNum(final Context context, String info) {
        if (XYSdkPresenter.getSettings(context) != null
                && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).nonage_limit_pay)
                && XYSdkPresenter.getSettings(context).nonage_limit_pay.equals("1")) {
            StringBuilder params = new StringBuilder();
            params.append("&token=" + XYSdkPresenter.userInfo.token);
            params.append("&uid=" + XYSdkPresenter.userInfo.id);
            String url = StringUtils.AESencryption(context, params, "");
            Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, context) {
                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                    XYCommonResp resp = response.body();
                    if (response.body().isSuccess()) {
                        EncryptedPayload result = (EncryptedPayload) resp.result;
                        String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                        try {
                            // payTips is replaced only on a successful parse; otherwise the old
                            // value stays.
                            StringUtils.payTips = new JSONObject(decryptStr).getString("payTips");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for the user's identity status. A successful reply updates the real-name globals; a
     * failure reports onLoginError.
     */
    public void getuserstatus(final Context context) {
        StringBuilder params = new StringBuilder();
        params.append("" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/profile/getUserStatus");
        Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onError(response);
                callback.onLoginError("");
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload result = (EncryptedPayload) resp.result;
                    String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                    XY2AccountManagement management = new Gson().fromJson(decryptStr, XY2AccountManagement.class);
                    // isbang "1" records the real name and card and marks the user real-named,
                    // then fetches both the pay and online-time tips. Those tip requests start
                    // only from this branch.
                    if (TextUtils.equals(management.isbang, "1")) {
                        StringUtils.realcard = management.realcard;
                        StringUtils.realname = management.realname;
                        StringUtils.isRealName = true;
                        getSurPayNum(context, "");
                        getGameOnlineTimeInfo(context);
                    } else {
                        // Any other value marks the user as not real-named; the stored name and
                        // card keep whatever values they had.
                        StringUtils.isRealName = false;
                    }
                } else {
                    callback.onLoginError("");
                }
            }
        });
    }

    /**
     * 查询防沉迷状态并完成登录回调
     */
    public void openisclick(final Context context, String uid, String type, String status, final String tip) {
        // Final step of the login chain. It decodes the anti-addiction status, closes the login
        // screens, and then either stops at the tourist check, shows the limit dialog, or
        // completes the login with a delayed onLoginSuccess, channel reports and a toast. Errors
        // and non-success bodies report onLoginError.
        StringBuilder params = new StringBuilder();
        params.append("&status=" + status);
        params.append("&type=" + type);
        params.append("&uid=" + uid);
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/profile/getfcmstatus");
        Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                callback.onLoginError("");
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp resp = response.body();
                if (response.body().isSuccess()) {

                    EncryptedPayload result = (EncryptedPayload) resp.result;
                    String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                    antiAddiction = new Gson().fromJson(decryptStr, XY2AntiAddiction.class);
                    // close_all 3 and then 2 go out before the outcome is chosen, so the login
                    // screens close in every successful-response case.
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 3);
                    context.sendBroadcast(intent);
                    Intent intent1 = new Intent("activity_control");
                    intent1.putExtra("close_all", 2);
                    context.sendBroadcast(intent1);
                    // 保存游客防沉迷未上报实名信息是否限制登录参数
                    StringUtils.unsmz_limit_login = antiAddiction.unsmz_limit_login;
                    StringUtils.antiAddictionLoginType = antiAddiction.usertype;
                    // The user-status request starts in parallel; the branches below do not wait
                    // for it.
                    getuserstatus(context);
                    // A tourist with remaining time and a login limit gets the time recorded. If
                    // the tourist bar is already visible, the method returns here, skipping the
                    // success callback and the isFirstLogin write.
                    if (antiAddiction != null && antiAddiction.usertype == 1 && antiAddiction.onlineTimeMi >= 0 && antiAddiction.unsmz_limit_login != 0) {
                        StringUtils.touristsTime = "" + antiAddiction.onlineTimeMi;
                        if (touristsView != null && touristsView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                    }
                    // Either limit blocks the login: the anti-addiction dialog opens,
                    // StringUtils.isLogined is cleared, and no success callback fires.
                    if (antiAddiction != null && (antiAddiction.spec_limit == 1 || antiAddiction.accum_limit == 1)) {
                        instance().AntiAddictionDialog(StringUtils.gameActivity, antiAddiction.usertype, 2, antiAddiction.spec_limit, antiAddiction.accum_limit, antiAddiction.unsmz_limit_login);
                        StringUtils.antiAddictionType = 2;
                        // The one-login limit flag is true only for a tourist (usertype 1) whose
                        // unregistered-login limit is 1.
                        if (antiAddiction.usertype == 1 && antiAddiction.unsmz_limit_login == 1) {
                            StringUtils.islimit_loginone = true;
                        } else {
                            StringUtils.islimit_loginone = false;
                        }
                        StringUtils.isLogined = false;

                    } else {

                        if (callback != null) {
                            // Success is posted 500 ms later, after the close broadcasts above
                            // have been sent; the user falls back to the presenter's copy when
                            // this class has none.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    callback.onLoginSuccess(userInfo != null ? userInfo : XYSdkPresenter.userInfo);
                                }
                            }, 500);

                        }

                        loginMultiple(context, userInfo != null ? userInfo : XYSdkPresenter.userInfo);

                        try {
                            ToastUtils.show(StringUtils.gameActivity, tip + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Queries the paying-user state and reports it per channel, using this
                        // class's user when set and the presenter's otherwise.
                        XYLoginCenter.getPayUser(context, userInfo != null ? userInfo.id : XYSdkPresenter.userInfo.id, userInfo != null ? userInfo.from : XYSdkPresenter.userInfo.from);
                        loginFlag = false;
                    }
                    // Written on every successful response except the tourist early return above.
                    SharedPreferencesUtil.setParam(context, "isFirstLogin", false);
                } else {
                    callback.onLoginError("");

                }
            }
        });
    }

    /**
     * 退出登录并清理本地登录状态
     */
    void logout(Context context) {
        // Logs out in a fixed order: logout and online-time reports while the user is still set,
        // then flags, float ball, preferences, userInfo, loading flags, tourist bar and global
        // state, and onLogout last, so the listener sees a fully cleared session.
        try {
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogoutSuc", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The online-time report is sent only while a user is still held; later steps clear
        // userInfo.
        if (getUser() != null) {
            StringUtils.gameonlineout((Activity) context, "0", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, false);
        }
        // A login type of 0 becomes 1 on logout; any other value is kept.
        if (StringUtils.loginType == 0) {
            StringUtils.loginType = 1;
        }
        loginFlag = true;
        PreferenceUtils.setUserLogout(context, true);
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        // Removing the float ball is posted to the main looper so the view work runs on the UI
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (XYFloatingItems.get() != null) {
                    XYFloatingItems.disappear();
                    XYFloatingItems.destroy();
                }
            }
        });
        clearUserPrefs(context);
        // Clearing this field also stops the payment report scheduled by completeLogin if it has
        // not run yet.
        userInfo = null;
        setLoading(context, false);
        setGuestLoading(context, false);
        deltouristsToast();
        resetLoginState(context);
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Only hides the bar; it stays attached, and the visibility checks in openisclick and
     * enterGame read this hidden state.
     */
    public void deltouristsToast() {
        if (touristsView != null) {
            touristsView.setVisibility(View.GONE);
        }
    }

    // 游客剩余时长提示条
    public void touristsToast(final Activity activity) {
        // Each call inflates and attaches a new bar showing the remaining tourist time;
        // touristsView then points at the newest one.
        String text = "" + StringUtils.touristsTime + "";
        // The layout and view ids are looked up by resource name at runtime.
        touristsView = LayoutInflater.from(activity).inflate(ResourceUtils.getIdentifier(activity, "layout", "xyyou2_tourists_float"), null);
        touristsView.setBackground(ViewStyleUtils.createBackground(activity, XYTheme.floatBacKColor, XYTheme.UIRadius));
        tv_touristshide = touristsView.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_touristshide"));
        tv_touristshideone = touristsView.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_touristshideone"));
        LinearLayout layout = touristsView.findViewById(ResourceUtils.getIdentifier(activity, "id", "xyyou2_ll_touristshide"));
        ViewStyleUtils.applyTextStyle(tv_touristshideone, XYTheme.buttonSize, XYTheme.highlightColor);
        tv_touristshideone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_touristshideone.getPaint().setAntiAlias(true);
        // Tapping the bar opens real-name verification and sets isAminorID.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, XYRealNameActivity.class));
                StringUtils.isAminorID = true;
            }
        });
        tv_touristshide.setText(text);
        // 200 x 24 dp at the top, 10 dp down and 60 dp in; at density 3 that is 600 x 72 px,
        // offset 30 px and 180 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity, 200.0F), DensityUtils.dp2px(activity, 24.0F));
        params.gravity = Gravity.TOP;
        params.topMargin = DensityUtils.dp2px(activity, 10.0F);
        params.leftMargin = DensityUtils.dp2px(activity, 60.0F);
        // The bar is added to StringUtils.gameActivity, not to the activity passed in, which is
        // used only for inflation and the click.
        StringUtils.gameActivity.addContentView(touristsView, params);
    }

    // 在 UI 线程执行登录检查
    private void loginOnUiThread(final Context context, final XYLoginCallback callback, final boolean isRefreshUI) {
        // The context must be an Activity, since the login check is queued with runOnUiThread.
        final Activity gameactivity = (Activity) context;
        gameactivity.runOnUiThread(new LoginCheckTask(this, context, callback, isRefreshUI));
    }

    /**
     * Returns every per-session global to its starting value so the next login starts clean;
     * xy2VipkfpopBean is cleared too, so no stale popup settings survive.
     */
    private void resetLoginState(Context context) {
        StringUtils.islimit_loginone = false;
        StringUtils.isLogined = false;
        StringUtils.isrefreshUi = false;
        StringUtils.antiAddictionType = 0;
        StringUtils.antiAddictionLoginType = 0;
        //重置未实名是否限制登录的逻辑
        StringUtils.unsmz_limit_login = 0;
        StringUtils.isPayAction = false;
        StringUtils.isFromManger = false;
        StringUtils.isAminorID = false;
        StringUtils.isOpenisclick = false;
        StringUtils.touristsTime = "";
        StringUtils.startTime = 0;
        StringUtils.endTime = 0;
        StringUtils.isHideFloat = false;
        StringUtils.isShowHideView = false;
        StringUtils.isRealName = false;
        StringUtils.ispayAntiAddiction = false;
        StringUtils.isnewonlineTimeMi = true;
        StringUtils.payTips = "";
        StringUtils.timeTips = "";
        StringUtils.realcard = "";
        StringUtils.realname = "";
        StringUtils.openId = "";
        xy2VipkfpopBean = null;
        // In auto-login mode "4" the one-click login is prepared again for the next session; in
        // both branches isOneClickLogin ends up false.
        if (XYSdkPresenter.getSettings(context).yd_autologin.equals("4")) {
            OneClickLoginHelper.getInstance().preLogin(context);
            StringUtils.isOneClickLogin = false;
        } else {
            StringUtils.isOneClickLogin = false;
        }
        StringUtils.isHideLogin = false;
    }

    // 违规插件只处理一次
    private boolean pluginBanned = false;

    /**
     * Chooses the first login screen. Saved accounts with isAlive open the change-account or
     * auto-login screen; otherwise one-click login may take over; otherwise the login theme screen
     * opens once.
     */
    final void startLoginFlow(Context context, List<AccountInfo> userList, boolean isAlive, boolean changeAccount) {
        Log.e("", "realLogin start");
        // isAlive must be true and the list non-empty; changeAccount chooses between the two
        // history screens.
        if (userList != null && userList.size() > 0 && isAlive != false) {
            if (changeAccount) {
                Log.e("", "realLogin XYChangeAccountActivity");
                Intent intent = new Intent(context, XYChangeAccountActivity.class);
                context.startActivity(intent);
            } else {
                Log.e("", "realLogin XYAutoLoginActivity");
                Intent intent = new Intent(context, XYAutoLoginActivity.class);
                context.startActivity(intent);
            }
            // Marks that history exists, and returns so that no other login screen opens.
            StringUtils.isHadHistoryAccount = true;
            return;
        }
        //没有历史账号时走一键登录或登录界面
        if (TextUtils.isEmpty(StringUtils.channelLock) || !TextUtils.equals("TT", StringUtils.channelLock)) {
            Log.e("", "realLogin tyOrJy:" + StringUtils.isMobile(context) + "||" + StringUtils.isOneClickLogin+ "||" + XYSdkPresenter.getSettings(context).yd_autologin.equals("0"));
        // One-click login runs only outside the "TT" channel lock, when isMobile and
        // isOneClickLogin are both true and yd_autologin is not "0".
        if (StringUtils.isMobile(context) && StringUtils.isOneClickLogin && !XYSdkPresenter.getSettings(context).yd_autologin.equals("0")) {
            StringUtils.openisclick(context, "1", "", "OneclickLogin", "1");
            tyOrJy(context, false);
            return;
        }
        }
        // The flag is tested on the singleton and set right after, so a second call while the
        // first screen is open returns without opening another.
        if (instance().isOpening) {
            Log.e("", "realLogin isOpening");
            return;
        }
        instance().isOpening = true;
        Intent intent = new Intent(context, XYLoginThemeActivity.class);
        // Under the "TT" channel lock the login screen is asked to search accounts.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {
            intent.putExtra("isSearchAccount", true);
        }
        // NEW_TASK lets the screen start from a non-activity context as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.e("", "realLogin start XYLoginThemeActivity");
    }

    /**
     * Sends the SDK config report at most once per calendar day, when the stored timestamp lies on
     * an earlier day.
     */
    public void onDestroy(Activity activity) {

        Context context = activity.getApplicationContext();

        Calendar calendar = Calendar.getInstance();

        Calendar calendarLast = Calendar.getInstance();
        calendarLast.setTimeInMillis(PreferenceUtils.getLastTimeOfSDKConfig(context));

        // 跨天后上报一次 SDK 配置
        if (calendar.get(Calendar.YEAR) > calendarLast.get(Calendar.YEAR)
                || (calendar.get(Calendar.YEAR) == calendarLast.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) > calendarLast.get(Calendar.DAY_OF_YEAR))) {
            // The same seconds value is passed to the encryption and to the request, so both sides
            // share one time value.
            long timeS = System.currentTimeMillis() / 1000;
            String time = "" + timeS;
            StringBuilder builder = new StringBuilder();
            XYUserInfo user = XYLoginCenter.instance().getLoggedInUser();

            try {
                String xyId = DeviceUtils.getMetaParam(context);
                String appId = DeviceUtils.getAppId(context);
                String accountId = "";
                // Without a logged-in user, the uid saved in preferences is used.
                if (user != null) {
                    accountId = user.id;
                } else {
                    accountId = PreferenceUtils.getUid(context);
                }
                String oaid = StringUtils.oaid;
                // If encryption or encoding throws, the builder stays empty and the request is
                // still sent with an empty payload.
                String text = CryptoUtils.encrypt("uid=" + accountId + "" + xyId + "&appid=" + appId
                        + "&equip=" + StringUtils.imei + "&oaid=" + oaid + "&version=213&package="
                        + context.getPackageName() + "&is_simulator=" + StringUtils.isSimulatorid
                        + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&gameid="
                        + XYSdkPresenter.gameId + "&etype=android", "", time);
                // UTF-8 编码
                builder.append(URLEncoder.encode(text, "UTF-8"));


            } catch (Exception e) {
                e.printStackTrace();
            }

            // 上报 SDK 配置（发送后无需处理返回结果）
            Soul.loopGet("https://www.sdkhost.example/mgsdk/sdkconfig/logingame?nowap=yes")
                    .params("", time)
                    .params("", builder.toString())
                    .params("version", "213")
                    .params("etype", "android")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }

                    });
            // The timestamp is saved right after sending, without waiting for the reply, so a
            // failed request is not retried the same day.
            PreferenceUtils.setLastTimeOfSDKConfig(context, System.currentTimeMillis());
        }
    }

    /*查询支付用户并按渠道上报支付数据*/
    public static void getPayUser(final Context context, final String uid, final String from) {
        Random random = new Random();
        int i = random.nextInt(30);
        int j = (i % 26) + 5;
        Logger.debug("time = " + j);
        // The sign is an MD5 hash of uid, appid and aid joined together.
        String md5 = Md5Utils.md5(uid + StringUtils.appid + StringUtils.aid  + "");
        // checkChannelLock may fill in the presenter's from, but the request and branches below
        // use the from argument captured by the caller.
        checkChannelLock();
        Soul.loopGet("")
                .params("uid", uid)
                .params("appid", StringUtils.appid)
                .params("", StringUtils.aid)
                .params("from", from)
                .params("sign", md5)
                .execute(new JsonCallback<XYCommonResp<PayUser>>(new TypeToken<XYCommonResp<PayUser>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<PayUser>> response) {
                        try {
                            // errNo "1" is the only code that leads to a report; other codes and
                            // exceptions are ignored.
                            if (response.body().errNo.equals("1")) {
                                // Each known from value goes to its own reporter; toutiao and
                                // kuaishou report a fixed value of "1".
                                if (from.equals("toutiao")) {
                                    Logger.debug("上报头条支付数据");
                                    TouTiaoReporter.reportPay("1");
                                    CommonReporter.reportPay(context, "", "1", from, "0", false);
                                } else if (from.equals("")) {
                                    Logger.debug("" + response.body().result.money);
                                    UcReporter.reportPay(response.body().result.money);
                                    String money = response.body().result.money;
                                    CommonReporter.reportPay(context, "", money, from, "0", false);
                                } else if (from.equals("kuaishou")) {
                                    KuaishouReporter.reportPay("1");
                                    CommonReporter.reportPay(context, "", "1", from, "0", false);
                                } else if (from.equals("baidu")) {
                                    Logger.debug("上报百度支付数据 " + response.body().result.money);
                                    String money = response.body().result.money;
                                    // The amount is multiplied by 100 as an integer, so "30"
                                    // becomes "3000"; a decimal like "30.5" makes parseInt throw,
                                    // which the catch below swallows.
                                    BaiduReporter.reportPay(Integer.parseInt(money) * 100 + "", context, "", money, from, "0", false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Persists the six session fields that clearUserPrefs later blanks.
     */
    protected void saveUserPrefs(Context context, XYUserInfo user) {
        PreferenceUtils.setUid(context, user.id);
        PreferenceUtils.setUserName(context, user.nickName);
        PreferenceUtils.setUserImgUrl(context, user.headImgUrl);
        PreferenceUtils.setUserSex(context, user.sex);
        PreferenceUtils.setUserLoginTime(context, user.loginTime);
        PreferenceUtils.setToken(context, user.token);
    }

    /**
     * Blanks the same six keys that saveUserPrefs writes.
     */
    protected void clearUserPrefs(Context context) {
        PreferenceUtils.setUid(context, "");
        PreferenceUtils.setUserName(context, "");
        PreferenceUtils.setUserImgUrl(context, "");
        PreferenceUtils.setUserSex(context, "");
        PreferenceUtils.setUserLoginTime(context, "");
        PreferenceUtils.setToken(context, "");
    }

    /**
     * Saving the last account also sets the loading flag to true.
     */
    protected void saveLastAccount(Context context, XYAccount account) {
        PreferenceUtils.setLastAccountLogin(context, account.account);
        PreferenceUtils.setLastAccountPwd(context, account.password);
        setLoading(context, true);
    }

    protected XYAccount loadLastAccount(Context context) {
        String account = PreferenceUtils.getLastAccountLogin(context);
        String password = PreferenceUtils.getLastAccountPwd(context);
        return new XYAccount(account, password);
    }

    protected void setLoading(Context context, Boolean loading) {
        PreferenceUtils.setLoding(context, loading);
    }

    protected void setGuestLoading(Context context, Boolean loading) {
        PreferenceUtils.setGuestLoding(context, loading);
    }

    // 没有上次登录的账号时申请游客账号
    protected void registerGuest(final Context context) {
        // Registration runs only when no last-login account is saved; the object returned here is
        // the one later filled with the guest credentials.
        final XYAccount account = instance().loadLastAccount(context);
        if (TextUtils.isEmpty(account.account)) {
            // A new latch replaces any earlier one, so waiters always see the latch of the latest
            // request.
            guestLatch = new CountDownLatch(1);
            long timeS = System.currentTimeMillis() / 1000;
            String sign = "";
            String time = "" + timeS;
            try {
                // The uid is sent only when a user is already logged in.
                String uid = instance().isLogined() ? instance().getLoggedInUser().id : "";
                String gameId = XYPayCenter.instance().gameId;
                String appId = DeviceUtils.getAppId(context);
                String xyId = DeviceUtils.getMetaParam(context);
                String oaid = StringUtils.oaid;
                String macAddr = PreferenceUtils.getMacAddr(context);
                String params = "equip=" + StringUtils.imei + "&oaid=" + oaid + "&macaddr=" + macAddr + "" + xyId
                        + "&appid=" + appId + "&gameid=" + gameId + "&is_simulator=" + StringUtils.isSimulatorid
                        + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&uid=" + uid
                        + "&version=14.13&etype=android";
                // The parameters are encrypted with the same time value sent as a separate
                // parameter, then URL-encoded; an encoding or package-lookup failure leaves sign
                // empty.
                sign = URLEncoder.encode(XYPayCenter.instance().encryptParams(params, time), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Soul.loopGet("")
                    .params("", time)
                    .params("", sign)
                    .params("etype", "android")
                    .execute(new JsonCallback<XYCommonResp<EData>>(new TypeToken<XYCommonResp<EData>>() {
                    }) {
                        @Override
                        public void onError(Response<XYCommonResp<EData>> response) {
                            super.onError(response);
                            // The field is copied into a local first, so the null test and
                            // countDown act on the same latch.
                            CountDownLatch latch = guestLatch;
                            if (latch != null) {
                                latch.countDown();
                            }
                        }

                        @Override
                        public void onSuccess(Response<XYCommonResp<EData>> response) {
                            XYCommonResp resp = response.body();
                            if (resp.isSuccess()) {
                                EData result = (EData) resp.result;
                                String text = null;
                                try {
                                    // The payload is decrypted using the t value from the
                                    // response; a failure leaves text null.
                                    text = CryptoUtils.decrypt(result.o, "", result.t);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Guest guest = new Gson().fromJson(text, Guest.class);
                                account.account = guest.guestName;
                                account.password = guest.guestPass;
                                // Guest names are compared with the saved accounts so a returning
                                // device does not add a duplicate.
                                boolean exists = false;
                                for (XYAccount saved : accountList) {
                                    if (TextUtils.equals(saved.account, account.account)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                // Only new registered guests (isReg) are added to the persisted
                                // account list.
                                if (!exists && guest.isReg()) {
                                    accountList.add(account);
                                    PreferenceUtils.setAccountList(context, accountList);
                                }
                                // The guest becomes the last account even if it was not added to
                                // the list; the login config then stores 1 for registered guests
                                // and 0 otherwise.
                                saveLastAccount(context, account);
                                PreferenceUtils.setLoginConfig(context, guest.isReg() ? 1 : 0);
                            }
                            // Counted down after the body is handled, including non-success
                            // bodies.
                            CountDownLatch latch = guestLatch;
                            if (latch != null) {
                                latch.countDown();
                            }
                        }
                    });
        }
    }

    public void setXyOtherLoginCallback(XYOtherLoginCallback otherLoginCallback) {
        xyOtherLoginCallback = otherLoginCallback;
    }

    // 以当前用户完成登录并关闭登录相关页面
    public void otherLogin(Context context) {
        // Completes the login with the presenter's user, then closes the login screens with
        // close_all broadcasts 2, 3 and 7.
        completeLogin(context, XYSdkPresenter.userInfo);
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        context.sendBroadcast(intent);
        Intent intent1 = new Intent("activity_control");
        intent1.putExtra("close_all", 3);
        context.sendBroadcast(intent1);
        Intent otherLogin2 = new Intent("activity_control");
        otherLogin2.putExtra("close_all", 7);
        context.sendBroadcast(otherLogin2);
    }

    /**
     * Starts the login chain for user: it records the session, saves account history, logs the
     * account kind, schedules the payment report, and hands off to fetchOpenid. The context is
     * cast to Activity along the way.
     */
    void completeLogin(final Context context, XYUserInfo user) {
        // One-key credentials, when both are present, are saved to history with no id or token.
        if (!TextUtils.isEmpty(StringUtils.onekeyusername) && !TextUtils.isEmpty(StringUtils.onekeypassword)) {
            AccountHistoryLoader loader = new AccountHistoryLoader(context);
            loader.save(new AccountInfo(StringUtils.onekeyusername, StringUtils.onekeypassword, System.currentTimeMillis(), "", "", "0"));
        }
        // The logout flag is cleared and userInfo is set before anything else reads the session.
        PreferenceUtils.setUserLogout(context, false);
        userInfo = user;
        XYPayDialogActivity.checkPayStatusOnce((Activity) context, "");
        UidTracker.track(user.id);
        saveUserPrefs(context, user);

        // Users of type "3" are not saved to account history and their account list is not
        // fetched.
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.type) || !TextUtils.equals("3", XYSdkPresenter.userInfo.type)){
            AccountHistoryLoader mAccountHistoryLoader = new AccountHistoryLoader(context);
            AccountInfo ac = new AccountInfo(user.account, user.password, System.currentTimeMillis(), user.id, user.token, user.type);
            ac.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            mAccountHistoryLoader.save(ac);
            AccountListFetcher.fetch(StringUtils.gameActivity, user.id, user.token, user.account, user.type);
        }

        // A non-empty ischild other than "0" is logged as a second account; everything else as the
        // main account.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) && !TextUtils.equals(XYSdkPresenter.userInfo.ischild, "0")) {
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogType-secondAccount", "1");

        } else {
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogType-mainAccount", "1");

        }
        // 3 分钟后上报支付回传
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not after a logout, which has cleared the user the report reads.
                if (userInfo != null) {
                    reportPayment(context);
                }
            }
        }, 180000);
        // The rest of the chain continues in fetchOpenid's callbacks.
        fetchOpenid(context);
    }

    // ==================== 上报逻辑 ====================
    // 查询小游戏 openid，确定本次登录使用的 openid
    private void fetchOpenid(final Context context) {
        // Decides which openid this session uses. Every path except the login refusal ends in
        // proceedAfterLogin, either directly or through the platform choice dialog.
        Logger.debug("getOpenid context isDestroyed:" + ((Activity) context).isDestroyed());
        try {
            StringBuilder params = new StringBuilder();
            params.append("&token=" + XYSdkPresenter.userInfo.token);
            params.append("&uid=" + XYSdkPresenter.userInfo.id);
            String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/account/getMiniGameInfo");
            Logger.debug("getOpenid context isDestroyed 00:" + ((Activity) context).isDestroyed());
            Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, context) {
                @Override
                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                    super.onError(response);
                    // 失败时使用用户 id 作为 openid
                    userInfo.bangWx = "";
                    StringUtils.openId = userInfo.id;
                    proceedAfterLogin(context);
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                    Logger.debug("getOpenid context isDestroyed 222:" + ((Activity) context).isDestroyed());
                    if (response.body().isSuccess()) {
                        EncryptedPayload encryptedPayload = response.body().result;
                        String decryptStr = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                        GameOpenid openid = new Gson().fromJson(decryptStr, GameOpenid.class);
                        Log.e("", "getOpenid:" + openid.openid + "||info:" + decryptStr);
                        // is_login 0 refuses the login: a styled toast, onLoginError, then after
                        // 1.5 s a close_all 10 broadcast and a fresh login screen without a back
                        // option.
                        if (openid.is_login == 0) {
                            Log.e("", "");
                            ToastUtils.showStyled(context, "", 2);
                            callback.onLoginError("");
                            if (mainHandler == null) {
                                mainHandler = new Handler(context.getMainLooper());
                            }
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("activity_control");
                                    intent.putExtra("close_all", 10);
                                    context.sendBroadcast(intent);
                                    context.startActivity(new Intent(context, XYLoginThemeActivity.class).putExtra("isNeedBack", false));

                                }
                            }, 1500);
                        } else if (!TextUtils.isEmpty(openid.is_bind_openid + "") && openid.is_bind_openid == 1) {
                            // A bound openid with is_play 1 lets the user choose between user id
                            // and openid; without is_play the returned openid is used directly.
                            if (openid.is_play == 1) {
                                showWxPlatChoice(context, openid);
                            } else {
                                userInfo.bangWx = "";
                                StringUtils.openId = openid.openid;
                                proceedAfterLogin(context);
                            }
                        } else {
                            userInfo.bangWx = "";
                            // Unbound users use their own id as the openid.
                            StringUtils.openId = userInfo.id;
                            proceedAfterLogin(context);
                        }
                    } else {
                        // 兜底处理，使用用户 id 作为 openid
                        userInfo.bangWx = "";
                        StringUtils.openId = userInfo.id;
                        proceedAfterLogin(context);
                        Log.e("", "getOpenid：" + response.body().msg);
                    }

                }
            });
        } catch (Exception e) {
            // 兜底处理
            userInfo.bangWx = "";
            // Any exception while building the request falls back to the user id as well.
            StringUtils.openId = userInfo.id;
            proceedAfterLogin(context);
        }
    }

    /**
     * Both dialog choices record the openid and continue to proceedAfterLogin, so the chain
     * resumes only after the user picks.
     */
    private void showWxPlatChoice(final Context context, final GameOpenid openid) {
        final Activity activity = (Activity) context;
        Logger.debug("showChoosePlat context isDestroyed:" + activity.isDestroyed());
        DeviceUtils.showPlatformDialog(activity, new PlatformCallback() {
            @Override
            public void onUserIdChosen() {
                //使用用户 id 作为 openid
                userInfo.bangWx = "";
                StringUtils.openId = userInfo.id;
                Log.e("", "showChoosePlat wxPlat" + StringUtils.openId);
                proceedAfterLogin(context);
            }

            @Override
            public void onOpenidChosen() {
                //使用接口返回的 openid
                userInfo.bangWx = "";
                StringUtils.openId = openid.openid;
                Log.e("", "showChoosePlat wxPlat :" + StringUtils.openId);
                proceedAfterLogin(context);
            }
        });
    }

    /**
     * Stores the chosen openid on the user, starts the tips request, schedules the online-time
     * report, and starts the privacy or VIP branch. These run in parallel.
     */
    private void proceedAfterLogin(final Context context) {

            // 设置用户openid为游戏openid
            userInfo.gameOpenId = StringUtils.openId;

            // 获取账号与提示语
            String accountName = TextUtils.equals(XYSdkPresenter.userInfo.type, "0") ? XYSdkPresenter.userInfo.account : !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account;
            // Type "0" shows the account name; other types prefer uname when present. The name
            // becomes the toast tip shown at the end of openisclick.
            loadTipsAndOpen(context, accountName);

            // 在线时长上报
            if (null == mainHandler) {
                mainHandler = new Handler(context.getMainLooper());
            }
            // Ten seconds after login, an online-time report with status "1" is sent.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    StringUtils.gameonlineout(activity, "1", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, false);
                }
            }, 10 * 1000);  // 10秒

            // Unless agreementSet is "0", the privacy check runs first and decides whether the VIP
            // step follows.
            if (null != XYSdkPresenter.getSettings(context) && !TextUtils.equals("0", XYSdkPresenter.getSettings(context).agreementSet)) {
                checkPrivacyAgreement(context, userInfo);

            } else {
                getVipService(context, CODE_LOGIN_PREPARE);
            }

    }

    // 读取提示开关后关闭登录页并查询防沉迷状态
    private void loadTipsAndOpen(final Context context, final String tip) {
        // Reads the tips switch, marks the session logged in, closes the login screen and starts
        // openisclick; failures report onLoginError.
        StringBuilder params = new StringBuilder();
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/notice/tips");
        Soul.loopGet(info).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onError(response);
                callback.onLoginError("");
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload result = (EncryptedPayload) resp.result;
                    String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                    try {
                        // Only "1" enables tips; a missing key throws JSONException, which skips
                        // the rest of this block.
                        if (new JSONObject(decryptStr).getString("tips").equals("1")) {
                            StringUtils.tips = true;
                        } else {
                            StringUtils.tips = false;
                        }
                        StringUtils.isOpenisclick = false;
                        StringUtils.antiAddictionType = 0;
                        // StringUtils.isLogined turns true here, before the anti-addiction check
                        // in openisclick may set it back to false.
                        StringUtils.isLogined = true;
                        // Type "3" users keep the current activity open.
                        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.type)
                                || !TextUtils.equals("3", XYSdkPresenter.userInfo.type)) {
                            ((Activity) context).finish();
                        }
                        // Runs on the game activity, not the login context, because that context
                        // may have just been finished.
                        openisclick(StringUtils.gameActivity, userInfo.id, "1", "", tip);
                        XYSdkPresenter.timer(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onLoginError("");
                }
            }
        });
    }

    private void checkPrivacyAgreement(final Context context, XYUserInfo userInfo) {
        String agreementVersion = "";
        if (null != XYSdkPresenter.getSettings(context) && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).agreementVersion)) {
            agreementVersion = XYSdkPresenter.getSettings(context).agreementVersion;
        }
        StringBuilder params = new StringBuilder();
        params.append("&uid=" + userInfo.id);
        // Type "0" users send their token; other types send the autotoken.
        params.append("&token=" + (TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken));
        params.append("&privacy_version=" + agreementVersion);
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/notice/tanPrivacy");
        Soul.loopGet(info).execute(new JsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onError(response);
                getVipService(context, CODE_LOGIN_PREPARE);
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                try {
                    XYCommonResp resp = response.body();
                    if (response.body().isSuccess()) {
                        EncryptedPayload result = (EncryptedPayload) resp.result;
                        String decryptStr = StringUtils.AESdecrypt(result.data, result.key);
                        AgreementVersionBean agreementVersionBean = new Gson().fromJson(decryptStr, AgreementVersionBean.class);
                        // is_tan "1" opens the agreement with code "3" and stops here, so the VIP
                        // and gift steps do not run from this path.
                        if (!TextUtils.isEmpty(agreementVersionBean.is_tan) && TextUtils.equals("1", agreementVersionBean.is_tan)) {
                                userAgreement(StringUtils.gameActivity, "3");
                                return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing or unparseable reply, a non-success body, or an agreement that need
                // not be shown all continue to the VIP step.
                getVipService(context, CODE_LOGIN_PREPARE);
            }
        });
    }

    /**
     * Drops a call that comes within two seconds of the last accepted one unless isStartLoging is
     * set; accepted calls run the login check one second later on the UI thread.
     */
    void throttledLogin(final Context context, XYLoginCallback callback) {
        loginTimestamps[1] = SystemClock.uptimeMillis();
        // With the last accepted call at 10000 ms and this call at 11500 ms, the 1500 ms gap is
        // under 2000, so the call is dropped.
        if ((loginTimestamps[1] - loginTimestamps[0] < 2000) && !isStartLoging) {
            Logger.log("");
            return;
        }
        // A null callback keeps the earlier pending one rather than clearing it.
        if (null != callback) {
            pendingCallback = callback;
        }

        // 延迟一秒后继续登录流程
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // pendingCallback is read when the runnable runs, so the newest callback set
                // within that second is used.
                loginOnUiThread(context, pendingCallback, true);
            }
        }, 1000);
        // Only accepted calls move the reference time, so dropped calls never extend the window.
        loginTimestamps[0] = loginTimestamps[1];

    }

    // ==================== 统计上报逻辑 ====================
    /**
     * 上报支付相关数据到广点通/百度/快手/头条/UC渠道
     */
    private void reportPayment(final Context context) {
        // Asks the server whether to send a payment event; when is_send is "1" it reports
        // send_money to the first channel whose user flag and config flags all match.
        StringBuilder params = new StringBuilder();
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        String info = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv3/mediapostback/pay");
        Soul.loopGet(info).execute(new JsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {

                if (response.body().isSuccess()) {
                    EncryptedPayload encryptedPayload = response.body().result;
                    String decryptStr = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                    QdFakePay qdFakePay = new Gson().fromJson(decryptStr, QdFakePay.class);
                    if (TextUtils.equals("1", qdFakePay.is_send)) {
                        // The channel fields are filled in before the channel is read for the
                        // report.
                        checkChannelLock();
                        //广点通
                        if(XYSdkPresenter.isGDT()){
                            // GDT mode overrides from before it is copied into channel.
                            XYLoginCenter.userInfo.from = "";
                        }
                        String channel = XYLoginCenter.userInfo.from;
                        String time = System.currentTimeMillis() + "";
                        double money = 0;
                        try {
                            // An unparseable amount stays 0 and is still reported.
                            money = Double.parseDouble(qdFakePay.send_money);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (XYSdkPresenter.isGDT() && (XYSdkPresenter.config.isGDTAppname() && XYSdkPresenter.config.isGDTAppid())) {
                            Logger.log("广点通支付事件上报");
                            // Amounts are converted to whole cents by truncation: "6.5" gives 650.
                            GdtReporter.reportPay(context, XYLoginCenter.userInfo.id, time, (int)(money * 100), "" + qdFakePay.send_money, channel, qdFakePay.send_money, false);
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("uid", XYLoginCenter.userInfo.id);
                                properties.put("", "true");
                                properties.put("outer_action_id", XYLoginCenter.userInfo.id);
                                // Also logs a COMPLETE_ORDER action to GDTAction, with the uid as
                                // outer_action_id.
                                GDTAction.logAction("COMPLETE_ORDER", properties);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            //快手
                        } else if (XYSdkPresenter.userInfo.isKuaiShou() && (XYSdkPresenter.config.isKappname() && XYSdkPresenter.config.isKappid())) {
                            KuaishouReporter.reportPay(money + "");
                            CommonReporter.reportPay(context, time, money + "", channel, money + "", false);
                            //头条
                        } else if (XYSdkPresenter.userInfo.isTouTiao() && (XYSdkPresenter.config.isTappname() && XYSdkPresenter.config.isTappid())) {
                            TouTiaoReporter.reportPay(money + "");
                            CommonReporter.reportPay(context, time, money + "", channel, money + "", false);
                            //UC
                        } else if (XYSdkPresenter.userInfo.isUC() && (XYSdkPresenter.config.isUCAppname() && XYSdkPresenter.config.isUCAppid())) {
                            UcReporter.reportPay(money + "");
                            CommonReporter.reportPay(context, time, money + "", channel, money + "", false);
                            //百度
                        } else if (XYSdkPresenter.userInfo.isBaidu() && (XYSdkPresenter.config.isBaiduAppname() && XYSdkPresenter.config.isBaiduAppid())) {
                            Logger.log("百度支付事件上报");
                            // Both Baidu branches send the truncated cent amount first, followed
                            // by the decimal amount as a string.
                            BaiduReporter.reportPay((int) (money*100) + "", context, time, money + "", channel, money + "", false);
                            //百度凤巢
                        } else if (XYSdkPresenter.userInfo.isBaidusoso() && (XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname())) {
                            Logger.log("百度凤巢支付事件上报");
                            BaiduReporter.reportPay((int) (money*100) + "", context, time, money + "", channel, money + "", false);
                        }
                    }
                }
            }

        });
    }

    // 按渠道上报登录
    protected void reportChannelLogin(final Context context, final XYUserInfo user) {
        // For channel users it sends a signed login report to the server, and forwards to the
        // channel SDK only when the server replies errNo "0" with result a "1". Errors are printed
        // and swallowed.
        try {
            checkChannelLock();
            if (user.isTouTiao() || user.isUC() || XYSdkPresenter.isGDT() || user.isKuaiShou() || user.isBaidu() || user.isBaidusoso()) {
                if (XYSdkPresenter.isGDT()) {
                    user.from = "";
                }
                String time = "" + System.currentTimeMillis() / 1000;
                String sign;
                try {
                    // The signed string carries uid, appid, from, time, device and openid fields;
                    // if encryption fails, an empty sign is sent.
                    sign = URLEncoder.encode(CryptoUtils.encrypt("uid=" + user.id + "" + StringUtils.aid
                            + "&appid=" + StringUtils.appid + "&from=" + user.from + "&time=" + time + "&imei="
                            + StringUtils.imei + "" + XYSdkPresenter.gameId + "&is_simulator="
                            + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach="
                            + StringUtils.xattach + "&oaid=" + StringUtils.oaid, "", time), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    sign = "";
                }
                // TouTiaoReporter is prepared before the request, so it is ready if the
                // confirmation arrives.
                if (user.isTouTiao() && XYSdkPresenter.config.isTappid() && XYSdkPresenter.config.isTappname()) {
                    TouTiaoReporter.prepareLogin();
                }
                Soul.loopGet("https://www.sdkhost.example/gameapi/andsdk/loginSend")
                        .params("", "" + time)
                        .params("", sign)
                        .execute(new JsonCallback<XYCommonResp<FlagResult>>(new TypeToken<XYCommonResp<FlagResult>>() {
                        }) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<FlagResult>> response) {
                                try {
                                    if (TextUtils.equals(response.body().errNo, "0")
                                            && TextUtils.equals(response.body().result.a, "1")) {
                                        reportChannelLoginSuccess(context, user);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按渠道上报登录事件
    protected void reportChannelLoginAt(final Context context, final XYUserInfo user, String extra) {
        // Same flow as reportChannelLogin, except the signed string has no time field,
        // TouTiaoReporter is not prepared, and the request goes to a different URL.
        try {
            checkChannelLock();
            if (user.isTouTiao() || user.isUC() || XYSdkPresenter.isGDT() || user.isKuaiShou() || user.isBaidu() || user.isBaidusoso()) {
                if (XYSdkPresenter.isGDT()) {
                    user.from = "";
                }
                String time = "" + System.currentTimeMillis() / 1000;
                String sign;
                try {
                    sign = URLEncoder.encode(CryptoUtils.encrypt("uid=" + user.id + "" + StringUtils.aid
                            + "&appid=" + StringUtils.appid + "&from=" + user.from + "&imei=" + StringUtils.imei
                            + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId
                            + "&xattach=" + StringUtils.xattach + "" + XYSdkPresenter.gameId + "&oaid="
                            + StringUtils.oaid, "", time), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    sign = "";
                }
                Soul.loopGet("")
                        .params("", "" + time)
                        .params("", sign)
                        .execute(new JsonCallback<XYCommonResp<FlagResult>>(new TypeToken<XYCommonResp<FlagResult>>() {
                        }) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<FlagResult>> response) {
                                try {
                                    if (TextUtils.equals(response.body().errNo, "0")
                                            && TextUtils.equals(response.body().result.a, "1")) {
                                        reportChannelLoginSuccess(context, user);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 服务端确认后向对应渠道 SDK 上报
    private void reportChannelLoginSuccess(Context context, XYUserInfo user) {
        // Only the first matching channel reports. The GDT branch calls GdtReporter alone, without
        // CommonReporter.
        if (user.isTouTiao() && XYSdkPresenter.config.isTappid()
                && XYSdkPresenter.config.isTappname()) {
            TouTiaoReporter.reportLogin(user.id);
            CommonReporter.reportLogin(user.from, context);
        } else if (XYSdkPresenter.isGDT() && XYSdkPresenter.config.isGDTAppid()
                && XYSdkPresenter.config.isGDTAppname()) {
            GdtReporter.reportLogin(context, user.id, user.nickName, StringUtils.imei, StringUtils.oaid, user.from);
        } else if (user.isKuaiShou() && XYSdkPresenter.config.isKappid()
                && XYSdkPresenter.config.isKappname()) {
            KuaishouReporter.reportLogin();
            CommonReporter.reportLogin(user.from, context);
        } else if (user.isUC() && XYSdkPresenter.config.isUCAppid()
                && XYSdkPresenter.config.isUCAppname()) {
            UcReporter.reportLogin();
            CommonReporter.reportLogin(user.from, context);
        } else if (user.isBaidu() && XYSdkPresenter.config.isBaiduAppid()
                && XYSdkPresenter.config.isBaiduAppname()) {
            BaiduReporter.reportLogin(user.from, context);
        } else if (user.isBaidusoso() && XYSdkPresenter.config.isBaidusosoAppid()
                && XYSdkPresenter.config.isBaidusosoAppname()) {
            BaiduReporter.reportLogin(user.from, context);
        }
    }

    //创角上报
    void reportRoleCreate(Context context, String uid, String gameid, String sid, String roleId, String roleName) {
        // A real role creation: the server report plus the channel role reports.
        createRoleReport(context, uid, gameid, sid, roleId, roleName, true);
    }

    //请求创角上报
    void createRoleReport(Context context, String uid, String gameid, String sid, String roleId, String roleName, boolean isCreate) {
        // Saves server, role id and name globally, then sends a signed role report. When isCreate
        // is true it also reports role creation to UcReporter and KuaishouReporter.
        StringUtils.sid = sid;
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
        String timeString = System.currentTimeMillis() / 1000 + "";
        String sign;
        try {
            String gameId = XYPayCenter.instance().gameId;
            String xyId = DeviceUtils.getMetaParam(context);
            String appId = DeviceUtils.getAppId(context);
            String oaid = StringUtils.oaid;
            String metaStr = "uid=" + uid + "" + gameid + "" + sid + "&role_id=" + roleId + "&role_name=" + roleName
                    + "&appid=" + appId + "" + xyId + "&gameid=" + gameId + "&is_simulator=" + StringUtils.isSimulatorid
                    + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach
                    + "&version=14.13&equip=" + StringUtils.imei + "&oaid=" + oaid + "&etype=android";

            // A package-lookup or encoding failure leaves sign empty; the request is still sent.
            sign = URLEncoder.encode(XYPayCenter.instance().encryptParams(metaStr, timeString), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sign = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }
        String timeParam = "" + timeString;
        String signParam = "" + sign;
        Soul.loopGet(new StringBuilder().append("https://www.sdkhost.example/mgsdk/account/createRole?")
                .append(timeParam + signParam + "&etype=android").toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                });


        // enterGame's delayed resend passes false, so it repeats only the server report, not the
        // channel reports.
        if(isCreate){
            //创角上报
            try {
                //UC 上报创建角色
                if (TextUtils.isEmpty(XYSdkPresenter.userInfo.id)) {
                    // UcReporter still receives a report when the presenter user has no id.
                    UcReporter.reportCreateRole("");
                } else {
                    UcReporter.reportCreateRole(XYSdkPresenter.userInfo.id);
                }
                //快手上报创建角色
                if (!TextUtils.isEmpty(StringUtils.roleName)) {
                    // KuaishouReporter is skipped when the role name is empty.
                    KuaishouReporter.reportCreateRole(StringUtils.roleName);
                    Logger.debug("kuaishou createRole success :" + StringUtils.roleName);
                } else {
                    Logger.debug("kuaishou createRole error :" + XYSdkPresenter.userInfo.id);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    // 进入游戏上报，稍后补发一次创角上报，并按需显示游客提示条
    void enterGame(final Context context, final String uid, final String gameid, final String sid, final String roleId, final String roleName, String level) {
        // Stores the role globals, sends a signed enter-game report, resends the role report to
        // the server after 10.8 s, and may show the tourist time bar.
        StringUtils.sid = sid;
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
        long timeS = System.currentTimeMillis() / 1000;
        String sign = "";
        String time = "" + timeS;
        try {
            String gameId = XYPayCenter.instance().gameId;
            String xyId = DeviceUtils.getMetaParam(context);
            String appId = DeviceUtils.getAppId(context);
            String oaid = StringUtils.oaid;
            String metaStr = new StringBuilder().append("uid=").append(uid).append("").append(gameid).append("").append(sid)
                    .append("&role_id=").append(roleId).append("&role_name=").append(roleName).append("&level=").append(level)
                    .append("&appid=").append(appId).append("").append(xyId).append("&gameid=").append(gameId)
                    .append("&is_simulator=").append(StringUtils.isSimulatorid).append("&wx_user_openid=")
                    .append(StringUtils.openId).append("&xattach=").append(StringUtils.xattach).append("&version=")
                    .append("14.13").append("&equip=").append(StringUtils.imei).append("&oaid=").append(oaid)
                    .append("&etype=android").toString();
            // A failure leaves sign empty and the request still goes out.
            sign = URLEncoder.encode(XYPayCenter.instance().encryptParams(metaStr, time), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String timeParam = "" + time;
        String signParam = "" + sign;
        Soul.loopGet(new StringBuilder().append("https://www.sdkhost.example/mgsdk/account/enterGame?")
                .append(timeParam + signParam + "&etype=android").toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        // 10800 ms is 10.8 seconds after entering the game.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createRoleReport(context, uid, gameid, sid, roleId, roleName, false);
            }
        }, 10800);
        // The bar shows only for a tourist with remaining time and a login limit, when no bar is
        // visible, the user is not real-named, and a game activity exists.
        if (antiAddiction != null && antiAddiction.usertype == 1 && antiAddiction.onlineTimeMi >= 0
                && antiAddiction.unsmz_limit_login != 0) {
            if (touristsView != null && touristsView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (StringUtils.isRealName) {
                return;
            }
            Activity gameActivity = StringUtils.gameActivity;
            if (gameActivity != null) {
                touristsToast(gameActivity);
            }
        }
    }


    //角色升级上报
    void updateRoleLevel(Activity context, String uid, String gameid, String level, String roleId, String roleName, String roleGrade) {
        // Sends the role level to the server as an encrypted request, then reports the level to
        // KuaishouReporter.
        StringBuilder params = new StringBuilder();
        params.append("&uid=" + uid);
        params.append("" + gameid);
        params.append("&level=" + level);
        params.append("&appid=" + StringUtils.appid);
        params.append("&role_id=" + roleId);
        params.append("&role_name=" + roleName);
        params.append("" + roleGrade);
        String info = StringUtils.YYBAESencryption(context, params, "https://www.sdkhost.example/mgsdk/account/updateLevel");
        Soul.loopGet(info).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }

        });
        //快手上报角色等级
        if (!TextUtils.isEmpty(level)) {
            try {
                // A non-numeric level makes parseInt throw; the catch logs it and skips the
                // report.
                KuaishouReporter.reportLevel(Integer.parseInt(level));
                Logger.debug("kuaiShou updateRoleGrade success :" + level);
            } catch (Exception e) {
                Logger.debug("kuaiShou updateRoleGrade error");
                e.printStackTrace();
            }
        } else {
            Logger.debug("kuaiShou updateRoleGrade error");
        }

    }


}
