/*
 * Persists the SDK's login, account, device and settings state in Android SharedPreferences and
 * reads it back with defaults. Most accessors go through the private typed helpers at the bottom
 * (int, long, string). These open the XY_FILE store and return the caller's default on a null
 * Context or any exception. They write with commit(), so a write finishes before the call returns
 * and a failed write is dropped silently. A few values live elsewhere: the beta-plugin flag in
 * SETTINGS_FILE, the float-window flag in its own store, and the permission-time values through
 * SpUtils. Account history is kept as two parallel delimited strings that line up by position, and
 * the device id is made once and then cached.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

/**
 * 功能：SharePreference存储策略
 */
public class PreferenceUtils {

    /**
     * Store name used by every private helper and by most of the direct accessors below; renaming
     * it leaves all existing values unreachable.
     */
    private static final String XY_FILE = "com.xylogin.token";

    /**
     * A separate store whose only key is the literal "floatwindow_showing", shared by
     * isFloatWindowShowing and setFloatWindowShowing.
     */
    private static final String FLOATWINDOW_SHOWING = "com.xylogin.floatwindow.showing";

    /**
     * A store that holds only the beta-plugin flag, kept apart from XY_FILE.
     */
    private static final String SETTINGS_FILE = "settings";

    private static final String X_AD = "x_ad";

    private static final String RESOURCE_ID = "resource_id";

    private static final String X_APPID = "appid";

    private static final String X_LODING = "loding";

    /**
     *游客登录
     */
    private static final String X_GUEST_LODING = "guestLoding";

    private static final String X_UID = "uid";

    private static final String X_TOKEN = "token";

    private static final String X_NICK = "nick";

    private static final String FORBIDFLOATWINTIPSHOWKEY = "forbidfloatwintipshow";

    private static final String XY_SDK_FIRST_ACTIVATION = "sdk_activation";// 记录sdk首次激活

    private static final String X_ACTIVATION = "activation";// 记录app首次激活

    private static final String MOBILEAUTOTOKEN = "mobileAutoToken";

    private static final String X_AUTOLOGIN = "isAutoLogin";//自动登录

    private static final String X_IMEI = "newimei";

    private static final String X_MACADDR = "macaddr"; //用于缓存MAC地址

    private final static String ACCOUNT_HISTORY = "accountHistory";

    private final static String LAST_ACCOUNT_LOGIN = "lastAccountLogin";

    private final static String K_GUEST_LOGIN = "lastGuestLogin";

    private final static String K_GUEST_PWD = "lastGuestPwd";

    private final static String K_GUEST_ISBIND = "lastGuestBind";

    private final static String K_USER_LOGIN = "lastUserlogin";

    private final static String LAST_ACCOUNT_PWD = "lastAccountPwd";

    private final static String K_TEL_LOGIN = "lastPhoneLogin";

    private final static String PASSWORD_HISTORY = "passwordHistory";

    private static final String X_RECODEPASSWORD = "isRecodePassword";//记住密码

    private static final String X_USERAGREM = "isUserAgreem";//用户使用协议

    private static final String X_USERLOGOUT = "isUserLogout";//用户退出登录标记

    private static final String X_AGREEMENTVERSION = "isAgreementVersion";//用户协议版本信息

    private final static String X_PERMISSION = "isPermission";

    private final static String K_PHONE_USER_LIST = "phoneuserlist";

    private final static String K_USER_LIST = "userlist";

    private final static String X_PLUGIN_VERSION_CODE = "pluginVersionCode";//插件版本号

    private static final String X_LOGINCONFIG = "loginConfig";//登录配置

    private static final String LAST_TIME_OF_SDK_CONFIG = "lastTimeOfSDKConfig";//sdk配置本次请求时间

    private static final String X_USERNAME = "userName";//用户昵称

    private static final String USER_IMG_URL = "userImgUrl";//用户头像链接

    private static final String K_USER_LOGIN_TIME = "userLoginTime";//保存用户登录时间

    private static final String X_USERSEX = "userSex";//用户性别

    private static final String K_USE_BETA_PLUGIN = "useBetaPlugin";

    public static int getPermissionsTime(Context mContext) {
        // The (int) cast unboxes whatever SpUtils.get returns, so it depends on setPermissionsTime
        // having stored an Integer under this key.
        return (int) SpUtils.get(mContext, "yybpermissionstime", 0);
    }

    public static void setPermissionsTime(Context mContext, int time) {
        SpUtils.put(mContext, "yybpermissionstime", time);
    }

    public static void setPermissionsWriteTime(Context mContext) {
        //当前时间(分钟)
        Long timepoint = (System.currentTimeMillis() / 1000 / 60);
        // The String round-trip narrows the Long to int; minute counts of this size are well
        // inside the int range.
        int finalpoint = Integer.parseInt(String.valueOf(timepoint));
        SpUtils.put(mContext, "yybwritepermissionstime", finalpoint);
    }

    public static int getPermissionsWriteTime(Context mContext) {
        return (int) SpUtils.get(mContext, "yybwritepermissionstime", 0);
    }


    public static void setXYPermission(Context ctx, boolean isLogin) {
        // Booleans in this class are mostly stored as int 1 or 0 rather than with putBoolean;
        // getXYPermission hands back the raw int, with 0 when nothing is stored.
        setIntSharePrefence(ctx, X_PERMISSION, isLogin ? 1 : 0);
    }

    public static int getXYPermission(Context ctx) {
        return getIntSharPrefence(ctx, X_PERMISSION, 0);
    }


    /**
     * 本地登录列表
     */
    public static ArrayList<XYAccount> getAccountList(Context context) {
        // Pairs account and password entries by index after splitting both history strings on the
        // same delimiter.
        ArrayList<XYAccount> xyAccount = new ArrayList<XYAccount>();
        try {
            String accounts = getStrngSharPrefence(context, ACCOUNT_HISTORY, "");
            String passwords = getStrngSharPrefence(context, PASSWORD_HISTORY, "");
            // Without a limit, split drops trailing empty strings, so the delimiter that
            // setAccountList writes after the last entry does not add an empty account. The
            // password split uses -1 so that empty passwords keep their slots. For example,
            // accounts "a:@xyyou;b:@xyyou;" gives [a, b], and passwords ":@xyyou;p:@xyyou;" gives
            // ["", p, ""], so a gets "" and b gets p.
            String[] accountParts = accounts.split(":@xyyou;");
            String[] passwordParts = passwords.split(":@xyyou;", -1);
            if (accountParts.length > 0) {
                for (int i = 0, length = accountParts.length; i < length; i++) {
                    // Skips empty account slots, such as the single "" that splitting an empty
                    // stored history produces.
                    if (!TextUtils.isEmpty(accountParts[i])) {
                        xyAccount.add(new XYAccount(accountParts[i], passwordParts[i]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xyAccount;
    }

    public static void setAgreementVersion(Context ctx, String isAgreementVersion) {
        setStringSharePrefence(ctx, X_AGREEMENTVERSION, isAgreementVersion);
    }

    public static String getAgreementVersion(Context ctx) {
        return getStrngSharPrefence(ctx, X_AGREEMENTVERSION, "");
    }

    public static void setUserAgreem(Context ctx, boolean isUserAgreem) {
        // The agreement flag is stored as 1 or 0, and getUserAgreem returns that int unchanged, 0
        // if never set.
        setIntSharePrefence(ctx, X_USERAGREM, isUserAgreem ? 1 : 0);
    }

    public static int getUserAgreem(Context ctx) {
        return getIntSharPrefence(ctx, X_USERAGREM, 0);
    }

    public static void setUserLogout(Context ctx, boolean isUserLogout) {
        setIntSharePrefence(ctx, X_USERLOGOUT, isUserLogout ? 1 : 0);
    }

    public static boolean isUserLogout(Context ctx) {
        // Only a stored 1 counts as logged out; missing or unreadable values read as false.
        return getIntSharPrefence(ctx, X_USERLOGOUT, 0) == 1;
    }

    public static void setRecodePassword(Context ctx, boolean isRecodePassword) {
        setIntSharePrefence(ctx, X_RECODEPASSWORD, isRecodePassword ? 1 : 0);
    }

    public static boolean isRecodePassword(Context ctx) {
        // The default is 1, so remembering the password is on until setRecodePassword(false) is
        // written.
        return getIntSharPrefence(ctx, X_RECODEPASSWORD, 1) == 1;
    }

    public static void setAutoLogin(Context ctx, boolean isAutoLogin) {
        setIntSharePrefence(ctx, X_AUTOLOGIN, isAutoLogin ? 1 : 0);
    }

    public static boolean isAutoLogin(Context ctx) {
        // Auto-login likewise defaults to on until it is cleared explicitly.
        return getIntSharPrefence(ctx, X_AUTOLOGIN, 1) == 1;
    }

    public static void setMobileAutoToken(Context ctx, String mobileAutoToken) {
        setStringSharePrefence(ctx, MOBILEAUTOTOKEN, mobileAutoToken);
    }

    public static String getMobileAutoToken(Context ctx) {
        return getStrngSharPrefence(ctx, MOBILEAUTOTOKEN, "");
    }

    public static void setUid(Context ctx, String x_uid) {
        setStringSharePrefence(ctx, X_UID, x_uid);
    }

    public static String getUid(Context ctx) {
        return getStrngSharPrefence(ctx, X_UID, "");
    }

    public static void setToken(Context ctx, String token) {
        setStringSharePrefence(ctx, X_TOKEN, token);
    }

    public static String getToken(Context ctx) {
        return getStrngSharPrefence(ctx, X_TOKEN, "");
    }

    public static void setNick(Context ctx, String nick) {
        setStringSharePrefence(ctx, X_NICK, nick);
    }

    public static String getNick(Context ctx) {
        return getStrngSharPrefence(ctx, X_NICK, "");
    }

    public static void setAppid(Context ctx, String appid) {
        if (ctx == null) {
            return;
        }
        try {
            // Writes directly instead of through setStringSharePrefence, with the same store, key
            // handling and silent failure.
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(X_APPID, appid);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static String getAppid(Context ctx) {
        try {
            if (ctx == null) {
                return DeviceUtils.getAppId(ctx);
            }
            ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            // A stored appid takes precedence; an empty or missing one falls back to
            // DeviceUtils.getAppId, and any exception returns "".
            String customAppid = getStrngSharPrefence(ctx, X_APPID, "");
            if ("".equals(customAppid)) {
                customAppid = DeviceUtils.getAppId(ctx);
            }
            return customAppid;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setMacAddr(Context ctx, String macAddr) {
        setStringSharePrefence(ctx, X_MACADDR, macAddr);
    }

    public static String getMacAddr(Context ctx) {
        // A cached MAC wins. Otherwise PhoneInfo is asked on every call, and its answer is not
        // written back here; only setMacAddr persists a value.
        String macAddr = getStrngSharPrefence(ctx, X_MACADDR, "");
        if ("".equals(macAddr)) {
            macAddr = PhoneInfo.getMacAddress(ctx);
        }
        return macAddr;
    }

    public static void setAd(Context ctx, String ad) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(X_AD, ad);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static String getAd(Context ctx) {
        // "-1" is the value for not set, null Context and read failure alike, so callers cannot
        // tell these apart.
        if (ctx == null) {
            return "-1";
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            return sp.getString(X_AD, "-1");
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * 获取新的 Ads 信息
     */
    public static String getAds(Context ctx) {
        // Reads nothing from preferences; it delegates to DeviceUtils and maps
        // PackageManager.NameNotFoundException to "".
        if (ctx == null) {
            return "";
        }
        try {
            return DeviceUtils.getAds(ctx);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setResourceId(Context ctx, String resourceid) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putString(RESOURCE_ID, resourceid);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static String getResourceId(Context ctx) {
        if (ctx == null) {
            return "-1";
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            // Same "-1" convention as getAd for a missing, unreadable or null-context resource id.
            return sp.getString(RESOURCE_ID, "-1");
        } catch (Exception e) {
            return "-1";
        }
    }

    public static void setLoding(Context ctx, Boolean loding) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            // putBoolean unboxes the Boolean, so a null argument throws inside the try and nothing
            // is written.
            editor.putBoolean(X_LODING, loding);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    //游客登录
    public static void setGuestLoding(Context ctx, Boolean loding) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putBoolean(X_GUEST_LODING, loding);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    //游客登录
    public static boolean getGuestLoding(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            // Guest login defaults to false, unlike the plain loading flag.
            return sp.getBoolean(X_GUEST_LODING, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getLoding(Context ctx) {
        if (ctx == null) {
            return true;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            // The loading flag defaults to true, including for a null Context or a read failure.
            return sp.getBoolean(X_LODING, true);
        } catch (Exception e) {
            return true;
        }
    }

    public static void setActivation(Context ctx, boolean activation) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            // App and SDK activation are separate keys in XY_FILE; both read false until set,
            // which marks a first run.
            editor.putBoolean(X_ACTIVATION, activation);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static boolean isActivation(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE,
                    Context.MODE_PRIVATE);
            return sp.getBoolean(X_ACTIVATION, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setSDKActivation(Context ctx, boolean activation) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putBoolean(XY_SDK_FIRST_ACTIVATION, activation);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static boolean isSDKActivation(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE,
                    Context.MODE_PRIVATE);
            return sp.getBoolean(XY_SDK_FIRST_ACTIVATION, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setIMEI(Context ctx, String imei) {
        setStringSharePrefence(ctx, X_IMEI, imei);
    }

    public static String getIMEI(Context ctx) {
        // Tries three sources in order: the cached id, then PhoneInfo.getPhoneId, then
        // getUniquePsuedoID. The first non-empty one is saved so later calls return the same id.
        Logger.debug("getIMEI");
        if (ctx == null) {
            return "";
        }

        String imei = "";

        String storgedIemi = getStrngSharPrefence(ctx, X_IMEI, "");

        Logger.debug("getStrngSharPrefence = " + storgedIemi);

        // A cached id returns at once, so the fallbacks run only until one id has been stored.
        if (!StringUtils.isEmpty(storgedIemi)) {
            return storgedIemi;
        }

        // Each source sits in its own try so that an exception in the phone-id lookup still lets
        // the pseudo-id fallback run.
        try {
            if (StringUtils.isEmpty(imei)) {
                imei = PhoneInfo.getPhoneId(ctx);
                Logger.debug("getPhoneID = " + imei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (StringUtils.isEmpty(imei)) {
                imei = getUniquePsuedoID();
                Logger.debug("getUniquePsuedoID = " + imei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only a non-empty id is stored, so an empty result is retried on the next call.
        if (!StringUtils.isEmpty(imei)) {
            setIMEI(ctx, imei);
        }


        return imei;
    }

    public static void setAccountList(Context mContext, ArrayList<XYAccount> newAccounts) {
        // Rebuilds both history strings in full, ending each entry with ":@xyyou;" including the
        // last, which getAccountList relies on when it splits.
        StringBuilder sb = new StringBuilder();
        StringBuilder sbPwd = new StringBuilder();
        for (XYAccount account : newAccounts) {
            sb.append(account.account + ":@xyyou;");
            // String concatenation turns a null password into the text "null", which is what
            // getAccountList will later return for it.
            sbPwd.append(account.password + ":@xyyou;");
        }
        // The two strings are written in two separate commits; the order of newAccounts sets the
        // positional pairing.
        setStringSharePrefence(mContext, ACCOUNT_HISTORY, sb.toString());
        setStringSharePrefence(mContext, PASSWORD_HISTORY, sbPwd.toString());
    }

    /**
     * 插件管理&升级
     */

    // 插件版本号
    public static void setPluginVersionCode(Context ctx, int pluginVersionCode) {
        setIntSharePrefence(ctx, X_PLUGIN_VERSION_CODE, pluginVersionCode);
    }

    public static int getPluginVerionCode(Context ctx) {
        // Returns 14 when no plugin version code has been stored.
        return getIntSharPrefence(ctx, X_PLUGIN_VERSION_CODE, 14);
    }


    public static void setUseBetaPlugin(Context ctx, boolean betaPlugin) {
        if (ctx == null) {
            return;
        }
        try {
            // Uses SETTINGS_FILE instead of XY_FILE, so this flag is not affected by anything that
            // touches the token store.
            SharedPreferences.Editor editor = ctx.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).edit();
            editor.putBoolean(K_USE_BETA_PLUGIN, betaPlugin);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static boolean isUseBetaPlugin(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(SETTINGS_FILE,
                    Context.MODE_PRIVATE);
            return sp.getBoolean(K_USE_BETA_PLUGIN, false);
        } catch (Exception e) {
            return false;
        }
    }

    // 登录配置
    public static void setLoginConfig(Context ctx, int loginConfig) {
        setIntSharePrefence(ctx, X_LOGINCONFIG, loginConfig);
    }

    public static int getLoginConfig(Context ctx) {
        return getIntSharPrefence(ctx, X_LOGINCONFIG, 0);
    }

    // SDK配置本次请求时间

    public static void setLastTimeOfSDKConfig(Context ctx, long time) {
        // Stored as a long through the long helper; getLastTimeOfSDKConfig returns 0 when nothing
        // was saved.
        setLongSharePrefence(ctx, LAST_TIME_OF_SDK_CONFIG, time);
    }

    public static long getLastTimeOfSDKConfig(Context ctx) {
        return getLongSharPrefence(ctx, LAST_TIME_OF_SDK_CONFIG, 0);
    }

    /**
     * 图标悬浮窗挂起TIP相关
     */

    public static boolean isFloatWindowShowing(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(FLOATWINDOW_SHOWING,
                    Context.MODE_PRIVATE);
            // The literal key here must match the one in setFloatWindowShowing, since no constant
            // is shared between them.
            return sp.getBoolean("floatwindow_showing", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setFloatWindowShowing(Context ctx, boolean windowShowing) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(FLOATWINDOW_SHOWING, Context.MODE_PRIVATE).edit();
            editor.putBoolean("floatwindow_showing", windowShowing);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static void setForbidFloatWinTipShow(Context ctx, boolean windowShowing) {
        if (ctx == null) {
            return;
        }
        try {
            // Stores the given flag under FORBIDFLOATWINTIPSHOWKEY in XY_FILE;
            // isForbidFloatWinTipShow reads false until it is set.
            SharedPreferences.Editor editor = ctx.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putBoolean(FORBIDFLOATWINTIPSHOWKEY, windowShowing);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    public static boolean isForbidFloatWinTipShow(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences(XY_FILE,
                    Context.MODE_PRIVATE);
            return sp.getBoolean(FORBIDFLOATWINTIPSHOWKEY, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 用户信息
     */

    //	设置获取用户昵称
    public static void setUserName(Context mContext, String userName) {
        setStringSharePrefence(mContext, X_USERNAME, userName);
    }

    public static String getUserName(Context mContext) {
        return getStrngSharPrefence(mContext, X_USERNAME, "");
    }

    //	设置获取用户性别
    public static void setUserSex(Context mContext, String userSex) {
        setStringSharePrefence(mContext, X_USERSEX, userSex);
    }

    public static void setUserImgUrl(Context mContext, String url) {
        setStringSharePrefence(mContext, USER_IMG_URL, url);
    }

    public static String getUserImgUrl(Context mContext) {
        return getStrngSharPrefence(mContext, USER_IMG_URL, "");
    }

    public static void setUserLoginTime(Context mContext, String time) {
        setStringSharePrefence(mContext, K_USER_LOGIN_TIME, time);
    }

    public static String getUserLoginTime(Context mContext) {
        return getStrngSharPrefence(mContext, K_USER_LOGIN_TIME, "");
    }

    public static String getUserSex(Context mContext) {
        return getStrngSharPrefence(mContext, X_USERSEX, "");
    }

    public static void setPhoneUserList(Context mContext, String list) {
        // Stores the caller's string as given; this class imposes no format on the phone-user or
        // user lists.
        setStringSharePrefence(mContext, K_PHONE_USER_LIST, list);
    }

    public static String getPhoneUserList(Context mContext) {
        return getStrngSharPrefence(mContext, K_PHONE_USER_LIST, "");

    }

    public static void setUserList(Context mContext, String list) {
        setStringSharePrefence(mContext, K_USER_LIST, list);
    }

    public static String getUserList(Context mContext) {
        return getStrngSharPrefence(mContext, K_USER_LIST, "");
    }

    public static void setOpenId(Context mContext, String openIdKey, String openIdValue) {
        // The key comes from the caller and shares the XY_FILE namespace with the fixed keys
        // above, so a matching name would overwrite one of them.
        setStringSharePrefence(mContext, openIdKey, openIdValue);
    }

    // 未保存时返回传入的key本身
    public static String getOpenId(Context mContext, String openIdKey) {
        String openId = getStrngSharPrefence(mContext, openIdKey, "");
        // An empty stored value counts the same as a missing one: an error is logged and the key
        // is returned.
        if (TextUtils.isEmpty(openId)) {
            Log.e("xysdk", "loginSuccess openId is empty");
        } else {
            return openId;
        }
        return openIdKey;
    }

    public static String getLastAccountLogin(Context mContext) {
        return getStrngSharPrefence(mContext, LAST_ACCOUNT_LOGIN, "");

    }

    public static void setLastAccountLogin(Context mContext, String account) {
        setStringSharePrefence(mContext, LAST_ACCOUNT_LOGIN, account);
    }

    public static String getLastGuestLogin(Context mContext) {
        return getStrngSharPrefence(mContext, K_GUEST_LOGIN, "");

    }

    public static void setLastGuestLogin(Context mContext, String account) {
        setStringSharePrefence(mContext, K_GUEST_LOGIN, account);
    }

    public static String getLastPhoneLogin(Context mContext) {
        return getStrngSharPrefence(mContext, K_TEL_LOGIN, "");

    }

    public static void setLastPhoneLogin(Context mContext, String phone) {
        setStringSharePrefence(mContext, K_TEL_LOGIN, phone);
    }

    public static String getLastGuestIsBind(Context mContext) {
        return getStrngSharPrefence(mContext, K_GUEST_ISBIND, "");
    }

    public static void setLastGuestIsBind(Context mContext, String isBind) {
        setStringSharePrefence(mContext, K_GUEST_ISBIND, isBind);
    }

    public static String getLastUserLogin(Context mContext) {
        return getStrngSharPrefence(mContext, K_USER_LOGIN, "");

    }

    public static void setLastUserLogin(Context mContext, String account) {
        setStringSharePrefence(mContext, K_USER_LOGIN, account);
    }

    public static String getLastAccountPwd(Context mContext) {
        return getStrngSharPrefence(mContext, LAST_ACCOUNT_PWD, "");

    }

    public static void setLastAccountPwd(Context mContext, String password) {
        // The last password is kept as the plain string passed in, like the other values in this
        // store.
        setStringSharePrefence(mContext, LAST_ACCOUNT_PWD, password);
    }

    public static String getLastGuestPwd(Context mContext) {
        return getStrngSharPrefence(mContext, K_GUEST_PWD, "");

    }

    public static void setLastGuestPwd(Context mContext, String password) {
        setStringSharePrefence(mContext, K_GUEST_PWD, password);
    }

    public static String getUniquePsuedoID() {
        // Each Build field adds the last digit of its length, e.g. a length of 7 adds "7" and a
        // length of 12 adds "2". The digits follow a "35" prefix and a random int seeded with the
        // current time.
        String board = Build.BOARD;
        int boardLength = board.length() % 10;

        String brand = Build.BRAND;
        int brandLength = brand.length() % 10;

        String cpuAbi = Build.CPU_ABI;
        int cpuAbiLength = cpuAbi.length() % 10;

        String device = Build.DEVICE;
        int deviceLength = device.length() % 10;

        String display = Build.DISPLAY;
        int displayLength = display.length() % 10;

        String host = Build.HOST;
        int hostLength = host.length() % 10;

        String id = Build.ID;
        int idLength = id.length() % 10;

        String manufacturer = Build.MANUFACTURER;
        int manufacturerLength = manufacturer.length() % 10;

        String model = Build.MODEL;
        int modelLength = model.length() % 10;

        String product = Build.PRODUCT;
        int productLength = product.length() % 10;

        String tags = Build.TAGS;
        int tagsLength = tags.length() % 10;

        String type = Build.TYPE;
        int typeLength = type.length() % 10;

        String user = Build.USER;
        int userLength = user.length() % 10;

        // Because of the time-seeded random suffix, each call yields a different string, so the id
        // stays stable only through the caching in getIMEI.
        String moke = "35" + boardLength + brandLength + cpuAbiLength + deviceLength + displayLength
                + hostLength + idLength + manufacturerLength + modelLength + productLength
                + tagsLength + typeLength + userLength + new Random(System.currentTimeMillis())
                .nextInt();
        // Get the hardware serial number
        String serial = null;
        try {
            // Reads Build.SERIAL by reflection and, on success, returns straight away, with the
            // hash of the string above as the high 64 bits and the serial hash as the low 64 bits.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // The int hashCodes widen to long with sign extension, so a hash of -5 becomes
            // 0xFFFFFFFFFFFFFFFB in that half.
            return new UUID(moke.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // If the reflection fails, a random "serial"-prefixed string takes the place of the
            // serial before the same UUID is built.
            serial = "serial" + new Random(System.currentTimeMillis()).nextInt();
        }

        return new UUID(moke.hashCode(), serial.hashCode()).toString();
    }

    private static void setLongSharePrefence(Context context, String key, long value) {
        // With a null Context the write is skipped. Any exception is swallowed, and the boolean
        // that commit() returns is ignored.
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    private static void setIntSharePrefence(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            // Putting an int under a key that already holds another type replaces it; later typed
            // reads of that key follow the stored type.
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    private static int getIntSharPrefence(Context context, String key, int defaultValue) {
        // A null Context, a missing key or an exception all yield defaultValue. That includes the
        // ClassCastException thrown when the key holds a non-int.
        if (context == null) {
            return defaultValue;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            return sp.getInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static void setStringSharePrefence(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE).edit();
            // Writing a null value removes the key, so the next read returns the caller's default.
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The only public helper, so other classes can read any string key in XY_FILE; a non-string
     * value under the key throws and yields defaultValue.
     */
    public static String getStrngSharPrefence(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);

            return sp.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static long getLongSharPrefence(Context context, String key, long defaultValue) {
        // Same rules as the int reader: the default comes back for a null Context, a missing key
        // or a stored value of another type.
        if (context == null) {
            return defaultValue;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(XY_FILE, Context.MODE_PRIVATE);
            return sp.getLong(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
