/*
 * Holds the SDK-wide mutable state in public static fields that the login, payment, real-name and
 * float flows read and write directly, together with the helpers they share. Requests to the SDK's
 * server go through AESencryption, which appends the imei, encrypts the whole query with
 * CryptoUtils and puts the cipher text and its IV seed into the URL as o and t. Replies are opened
 * with AESdecrypt. The two log calls at the end send and ignore the answer. No field is
 * synchronized or volatile.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.xy.common.xysdk.Interface.SlidingCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * The SDK's global state and helpers.
 */
public class StringUtils {

    /** Key of the request and reply encryption shared with the SDK's server. */
    public static final String AES_KEY = "xysdk-aes-key";

    /**
     * Appended to every encrypted query, so until it is set, requests carry an empty imei.
     */
    public static String imei = "";

    public static String appid = "";
    /**
     * Starts as "0" and goes into both log requests as aid.
     */
    public static String aid = "0";
    public static String channelLock = "";
    public static String appVersionName = "";
    public static String oaid = "";
    public static String bdVid = "";
    public static String desginId = "";
    public static String xattach = "";
    public static String openId = "";
    public static String total_memory = "";
    public static String run_memory = "";
    public static boolean isCheckSimulator = true;
    public static boolean isSimulator = false;
    public static String isSimulatorid = "0";

    /**
     * The game's activity; XYVIPServiceNew passes it to getLoginGift.
     */
    public static Activity gameActivity;
    public static Activity payActivity;
    public static Activity addictionLoginActivity;

    public static XY2LoginCallBack loginCallBack;
    /**
     * Set by showUserAgrement before the agreement screen starts, because an Intent cannot carry
     * the callback object.
     */
    public static XY2UserAgreementCallback xy2UserAgreementCallback;
    /**
     * The page XYSwipCaptchaActivity calls this on release, so it has to be set before that page
     * starts.
     */
    public static SlidingCallback xy2SlidingCallback;
    public static boolean isLogined = false;
    public static int loginType = 0;
    public static boolean isUserAgreem = false;
    public static boolean isNewUserAgreem = false;
    public static boolean isOneClickLogin = false;
    public static boolean isHadHistoryAccount = false;
    public static boolean isHideLogin = false;
    public static boolean isLandScape = false;
    public static boolean tips = false;
    public static String onekeyusername = "";
    public static String onekeypassword = "";
    public static String changName = "";

    /** 用户中心"账号管理"格子（功能 1）的标题 */
    public static String account = "账号管理";
    public static String bindPhone = "";
    public static String pwdPhone = "";
    public static String loginPhone = "";
    public static String isbang = "";
    public static String isetpass = "";
    public static String ismodify = "";
    public static String islogin = "";
    public static boolean isAccountCancel = false;

    public static boolean isRealName = false;
    public static String realname = "";
    public static String realcard = "";
    public static String agestatus = "";
    public static int realnamerules = 0;
    public static String realnameremindcopywriter = "";
    public static boolean isFromManger = false;
    public static boolean isAminorID = false;
    public static boolean isPayAction = false;
    public static boolean ispayAntiAddiction = false;
    public static boolean isOpenisclick = false;
    public static boolean isrefreshUi = false;
    public static boolean islimit_loginone = false;
    public static int antiAddictionType = 0;
    public static int antiAddictionLoginType = 0;
    public static int unsmz_limit_login = 0;
    public static String touristsTime = "";
    public static boolean isnewonlineTimeMi = true;
    public static String payTips = "";
    public static String timeTips = "";
    public static String remainingamount = "";
    public static int startTime = 0;
    public static int endTime = 0;

    public static boolean isHideFloat = false;
    public static boolean isShowHideView = false;
    public static boolean isMobileShakeActivity = false;
    public static boolean isHadShake = false;
    public static boolean isPayShowWindow = false;
    public static boolean isLoginShowWindow = false;
    public static boolean isFloatBallShowWindow = false;

    public static String sid = "";
    public static String roleId = "";
    public static String roleName = "";

    public static String downloadUrl = "";
    public static String fileMd5 = "";

    /**
     * Shared by all callers of isFastClick, so one gate covers every button that uses it.
     */
    private static long lastClickTime = 0;

    /**
     * Returns the GET URL for {@code url} carrying the query (with the device's imei) encrypted:
     * {@code o} is the cipher text, {@code t} the random text its IV is made from. The builder is left as it is.
     */
    public static String AESencryption(Context context, CharSequence params, String url) {
        // The imei goes last: params "&uid=1" with imei "abc" encrypt "&uid=1&imei=abc".
        return AESencryption(params.toString() + "&imei=" + imei, url);
    }

    public static String AESencryption(String params, String url) {
        // t is the first 16 hex digits of a random UUID. It seeds the IV and travels in plain text
        // beside the cipher text, so every request encrypts differently.
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        try {
            String o = CryptoUtils.encrypt(params, AES_KEY, t);
            // The cipher text is URL-encoded because Base64 can hold +, / and =. "?" or "&" is
            // chosen by whether url already has a query, so ".../account/x" gets "?o=...&t=...".
            return url + (url.contains("?") ? "&" : "?") + "o=" + URLEncoder.encode(o, "UTF-8") + "&t=" + t;
        } catch (Exception e) {
            Log.e("StringUtils", "AESencryption", e);
            // On failure the bare url is returned, so the request goes out with no parameters.
            return url;
        }
    }

    public static String YYBAESencryption(Context context, StringBuilder params, String url) {
        return AESencryption(context, params, url);
    }

    /** Decrypts a reply's {@code o} with its {@code t}; null when it can't be read. */
    public static String AESdecrypt(String cipher, String t) {
        try {
            return CryptoUtils.decrypt(cipher, AES_KEY, t);
        } catch (Exception e) {
            Log.e("StringUtils", "AESdecrypt", e);
            return null;
        }
    }

    /** Resets the state of one real-name / anti-addiction flow (the login callback and login state stay). */
    public static void init() {
        isPayAction = false;
        ispayAntiAddiction = false;
        isFromManger = false;
        isAminorID = false;
        antiAddictionType = 0;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** A mobile number for display, e.g. 138****5678; any other text as it is. */
    public static String getPhone(String phone) {
        if (!isMobileNO(phone)) {
            return phone;
        }
        // substring(7) keeps the last four of the 11 digits that isMobileNO guarantees, and the
        // first three stay in front.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String settingphone(String phone) {
        return getPhone(phone);
    }

    public static boolean isMobileNO(String mobile) {
        // Requires 11 digits, 1 followed by 3 to 9. matches checks the whole string, so spaces or
        // a +86 prefix fail.
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }

    /** A Chinese name: 2 to 30 Chinese characters, "·" allowed between parts. */
    public static boolean isLegalName(String name) {
        // name must not be null. The range is the basic CJK block, so "张三" passes while a single
        // character or Latin letters fail.
        return name.matches("[\\u4e00-\\u9fa5·]{2,30}");
    }

    /** True when at least {@code interval} ms have passed since the last time this returned true. */
    public static boolean isFastClick(int interval) {
        long now = System.currentTimeMillis();
        // With interval 1000, calls at 0 ms and 400 ms give true and then false. The false call
        // leaves lastClickTime unchanged, so a call at 1000 ms gives true.
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Seconds since the epoch. */
    public static int getintTime() {
        // Dividing before the cast drops the milliseconds.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void closeSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's token is used; it still belongs to the
            // activity's window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyText(String text, Activity activity, String tip) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was on the clipboard, and the toast shows tip every time.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    /** The user agreement (code "2"); accepting it calls {@code callback.success()}. */
    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback callback) {
        xy2UserAgreementCallback = callback;
        // The screen class follows the current orientation, so a landscape game opens
        // XYUserAgreementLandActivity.
        Class<?> screen = getOrentaionLandscape(activity) ? XYUserAgreementLandActivity.class : XYUserAgreementPortraitActivity.class;
        activity.startActivity(new Intent(activity, screen).putExtra("code", "2"));
    }

    public static boolean getOrentaionLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null active network, e.g. in airplane mode, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Activity activity) {
        return isNetworkAvailable(activity);
    }

    /** Whether the connection in use is mobile data (one-click sign-in goes through the carrier). */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so Wi-Fi in use with mobile data also on gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** Free internal storage in MB. */
    public static long availROMSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes are divided by 1024 twice and truncated: 1610612736 bytes give 1536.
        return stat.getAvailableBytes() / 1024 / 1024;
    }

    /** Total RAM in MB. */
    public static long getTotalMemory(Application application) {
        return memoryInfo(application).totalMem / 1024 / 1024;
    }

    /** Available RAM in MB. */
    public static long getAvailMemory(Application application) {
        return memoryInfo(application).availMem / 1024 / 1024;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        am.getMemoryInfo(info);
        return info;
    }

    /** Event log: {@code event} (e.g. "LogoutSuc") of user {@code uid}; the reply is not read. */
    public static void openisclick(Context context, String type, String uid, String event, String value) {
        // Values are appended raw before encryption, and appid and aid are read from the static
        // fields at call time.
        StringBuilder params = new StringBuilder();
        params.append("&type=").append(type)
                .append("&uid=").append(uid)
                .append("&event=").append(event)
                .append("&value=").append(value)
                .append("&appid=").append(appid)
                .append("&aid=").append(aid);
        // The empty onSuccess ignores the reply, and no onError is overridden.
        Soul.loopGet(AESencryption(context, params, "https://www.sdkhost.example/sdkv3/log/openisclick")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /** Online-time report: type "1" the game came to the front, "0" it left; {@code exit} when the game closes. */
    public static void gameonlineout(Activity activity, String type, String uid, String token, boolean exit) {
        StringBuilder params = new StringBuilder();
        params.append("&type=").append(type)
                .append("&uid=").append(uid)
                .append("&token=").append(token)
                .append("&is_exit=").append(exit ? "1" : "0")
                .append("&time=").append(getintTime())
                .append("&appid=").append(appid)
                .append("&aid=").append(aid);
        Soul.loopGet(AESencryption(activity, params, "https://www.sdkhost.example/sdkv3/log/gameonlineout")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }
}
