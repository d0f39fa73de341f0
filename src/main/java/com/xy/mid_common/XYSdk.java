/*
 * Forwards the game's lifecycle, login, payment, role reports and service calls to the SDK's
 * presenter and login centre through one eagerly created instance. Login results reach the game
 * only through the UserListener held here, so setUserListener has to come before login.
 * initApplication and init both start the presenter with different third arguments; init then
 * registers the scan-login callback and reports success only if the presenter's config is present.
 * Lifecycle methods with no SDK counterpart are left empty.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYOtherLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.LogUtil;
import com.xy.praise.PraiseManager;

/**
 * The game's one entry to the SDK: each call hands on to XYSdkPresenter / XYLoginCenter, and the SDK's
 * login results come back to the game's UserListener. Needs no Context (MyApp touches it in attachBaseContext).
 */
public class XYSdk {

    /**
     * Created with the class, so getInstance never returns null and every caller shares the same
     * userListener and loginCallback.
     */
    private static final XYSdk INSTANCE = new XYSdk();

    private UserListener userListener;

    /** The SDK's login callback, turned into the game's UserListener calls. */
    private final XYLoginCallback loginCallback = new XYLoginCallback() {
        @Override
        public void onLoginSuccess(com.xy.common.xysdk.data.XYUserInfo user) {
            // Copies only id, token and login time into the game's own user type.
            XYUserInfo info = new XYUserInfo();
            info.id = user.id;
            info.token = user.token;
            info.loginTime = user.loginTime;
            // With no listener set, the login result is dropped.
            if (userListener != null) {
                userListener.loginSuccess(info);
            }
        }

        @Override
        public void onLoginError(String msg) {
            if (userListener != null) {
                // Every SDK login error reaches the game with code -1 and the SDK's message.
                userListener.loginFail(-1, msg);
            }
        }

        @Override
        public void onLogout() {
            if (userListener != null) {
                userListener.logout();
            }
        }

        // Float-ball "home page" and "refresh": the game has no hook for them.
        @Override
        public void indexWeb() {
        }

        @Override
        public void refresh() {
        }
    };

    private XYSdk() {
    }

    public static XYSdk getInstance() {
        return INSTANCE;
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public void attachBaseContext(Application application, Context base) {
        // the SDK needs nothing before onCreate
    }

    /** Package values of the SDK (game id, appid/aid/channel lock from the manifest); no network. */
    public void initApplication(Application application) {
        XYSdkPresenter.init(application, XyConfig.gameId, "");
    }

    /** The SDK's start: loads its config (blocks until the server answered), then registers the scan-login callback. */
    public void init(Activity activity, MidCallback callback) {
        // Same presenter start as initApplication, with Boolean.FALSE as the third argument
        // instead of an empty string.
        XYSdkPresenter.init(activity.getApplication(), XyConfig.gameId, Boolean.FALSE);
        XYLoginCenter.instance().setXyOtherLoginCallback(new XYOtherLoginCallback() {
            @Override
            public void onLoginSuccess() {
                // A confirmed scan login is finished on the activity stored in
                // StringUtils.gameActivity, not on the activity passed to init.
                XYLoginCenter.instance().otherLogin(StringUtils.gameActivity);
            }
        });
        // Success depends only on whether the presenter's config is present afterwards; the bundle
        // sent is always empty.
        if (XYSdkPresenter.config != null) {
            callback.onSuccess(new Bundle());
        } else {
            callback.onFail(-1, "sdk config not loaded");
        }
    }

    /** The SDK's per-activity start, then the forced-update check (an update due opens DownloadUpActivity). */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        XYSdkPresenter.onCreate(activity);
        XYSdkPresenter.checkUpdate(activity);
    }

    public void onStart(Activity activity) {
        XYSdkPresenter.onStart(activity);
    }

    public void onResume(Activity activity) {
        XYSdkPresenter.onResume(activity);
    }

    public void onPause(Activity activity) {
        XYSdkPresenter.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        XYSdkPresenter.onDestroy(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        XYSdkPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    // The SDK has no hook for these.
    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /** The praise module's gallery pick comes back here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PraiseManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity) {
        // Passes the shared loginCallback, so each login's result goes through the mapping above
        // to userListener.
        XYSdkPresenter.login(activity, loginCallback);
    }

    public void logout(Activity activity) {
        XYSdkPresenter.logout(activity);
    }

    /**
     * The game's order; the pay screen's result goes to callback (success carries "orderId"). billNo is the
     * item's id (it sits among the product's fields), productDesc the item's name (PayInfo has no description),
     * extra3 the game's callback URL (the one order field left after extra1 and extra2).
     */
    public void recharge(Activity activity, PayInfo info, final MidCallback callback) {
        XYSdkPresenter.recharge(activity, new XYPayCallback() {
            @Override
            public void onPaySuccess(String orderNo) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderNo);
                callback.onSuccess(bundle);
            }

            @Override
            public void onPayFail(int code, String msg) {
                // The SDK's failure code and message pass through unchanged.
                callback.onFail(code, msg);
            }
        }, info.roleName, info.orderId, info.money, info.productName, info.productId, info.productName,
                info.roleId, info.roleLevel, info.serverId, info.serverName, info.extra1, info.extra2, info.callbackUrl);
    }

    /** Enter-game report: playLog's parameters are (uid, server id, role id, role name, level). */
    public void loadGameInfo(Activity activity, RoleInfo info) {
        XYSdkPresenter.playLog(activity, info.uid, info.serverId, info.roleId, info.roleName, info.level);
    }

    public void createRoleInfo(Activity activity, RoleInfo info) {
        // Same argument order as playLog in loadGameInfo.
        XYSdkPresenter.createRole(activity, info.uid, info.serverId, info.roleId, info.roleName, info.level);
    }

    public void upgradeRoleInfo(Activity activity, RoleInfo info) {
        // updateRoleGrade takes its arguments in another order: role id, level, role name, server
        // id, server name, with no uid.
        XYSdkPresenter.updateRoleGrade(activity, info.roleId, info.level, info.roleName, info.serverId, info.serverName);
    }

    public void showUserAgrement(Activity activity) {
        XYSdkPresenter.showUserAgrement(activity, new XY2UserAgreementCallback() {
            @Override
            public void success() {
                // The game gets no call on acceptance; this log line under LogUtil's tag is the
                // only trace.
                LogUtil.e("user agreement accepted");
            }
        });
    }

    /** The service page reads the role from StringUtils (the user id from the logged-in user). */
    public void showHelpService(String uid, String serverId, String roleName, String roleId, Activity activity) {
        // The three StringUtils fields must be set before helpService opens the page, since the
        // page reads them from there.
        StringUtils.sid = serverId;
        StringUtils.roleName = roleName;
        StringUtils.roleId = roleId;
        XYSdkPresenter.helpService(activity);
    }

    /** Back goes to the SDK's exit dialog; confirming it closes the game. */
    public void onBackPressed(final Activity activity) {
        XYSdkPresenter.exit(activity, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                // Confirming exit finishes only the activity passed in; cancelling leaves
                // everything as it is.
                activity.finish();
            }

            @Override
            public void onExitCancel() {
            }
        });
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Opens the exit dialog through onBackPressed and returns true, so the activity does not
        // process the key further.
        onBackPressed(activity);
        return true;
    }
}
