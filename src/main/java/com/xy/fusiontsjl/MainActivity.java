/*
 * Connects the game's base activity to the XYSdk singleton in both directions. Activity lifecycle
 * events, permission and activity results, and key presses are forwarded to the SDK. The game's
 * own requests (login, logout, payment, role reports, user agreement, help service) are turned
 * into SDK calls. Login results come back through mUserListener, which passes them to the game via
 * sendCallback with MainActivityBase codes. In onCreate the order is fixed: super first, then the
 * listener, then SDK init, then the SDK's onCreate.
 */
package com.xy.fusiontsjl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mu.MainActivityBase;
import com.mu.update.ConfigInfo;
import com.xy.mid_common.XYSdk;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.LogUtil;
import com.xy.mid_common.utils.XyUtil;
import com.ys.soul.Soul;

import org.json.JSONObject;

public class MainActivity extends com.qiji.tsjl.MainActivity {
    /**
     * Holds the bundle given to onCreate so it can be passed to XYSdk.onCreate after init; it is
     * set only in onCreate.
     */
    private Bundle mSavedInstanceState;
    /**
     * Receives the SDK's login-state events and turns each into a game callback: success sends a
     * JSON payload, while failure and logout both send CALLBACK_LOGOUT with an empty string.
     */
    private UserListener mUserListener = new UserListener() {
        @Override
        public void loginSuccess(XYUserInfo userInfo) {
            /**
             * 对登陆成功之后数据做处理
             *sdkUid
             *sdkAccessToken
             *sdkLoginTime
             */
            JSONObject object = new JSONObject();
            // Exceptions from put are swallowed, so if one put fails, the later keys are missing
            // but the partial object is still sent.
            try {
                object.put("userid", userInfo.id);
                object.put("token", userInfo.token);
                object.put("time", userInfo.loginTime);
                object.put("pid", ConfigInfo.pId);
                object.put("channel", ConfigInfo.Channel);
                object.put("gid", ConfigInfo.SDKGameID);
                object.put("opName", "");
            }catch (Exception e){

            }
            LogUtil.e("loginSuccess userid = " + userInfo.id);
            // The game receives a JSON string shaped like
            // {"userid":…,"token":…,"time":…,"pid":…,"channel":…,"gid":…,"opName":""}.
            MainActivity.this.sendCallback(MainActivityBase.CALLBACK_LOGIN,object.toString());
        }


        @Override
        public void loginFail(int code, String msg) {
            // A failed login is reported to the game as a logout, and the code and msg are not
            // forwarded.
            MainActivity.this.sendCallback(MainActivityBase.CALLBACK_LOGOUT,"");
        }


        @Override
        public void resume() {

        }

        @Override
        public void logout() {
            LogUtil.e("logout = ");
            MainActivity.this.sendCallback(MainActivityBase.CALLBACK_LOGOUT,"");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e("SDKOnCreate");
        mSavedInstanceState = savedInstanceState;
        // The listener is registered before init and before the SDK's onCreate, so it is already
        // in place when either of them runs.
        super.onCreate(savedInstanceState);
        XYSdk.getInstance().setUserListener(mUserListener);
        Soul.getUserAgent(this.getApplication());
        // Both init callbacks are empty, so init success or failure causes no action in this
        // class.
        XYSdk.getInstance().init(this, new MidCallback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
        XYSdk.getInstance().onCreate(this, mSavedInstanceState);
        LogUtil.e("SDKOnCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        XYSdk.getInstance().onResume(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        XYSdk.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        // Pause and destroy call the SDK before super, while start, resume, stop and the other
        // forwards call super first.
        XYSdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XYSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XYSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XYSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        XYSdk.getInstance().onDestroy(this);
        LogUtil.e("SDKOnDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XYSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XYSdk.getInstance().onSaveInstanceState(this, outState);
    }

    /**
     * super.onBackPressed is not called, so the activity's default back behaviour is skipped and
     * back handling is left entirely to the SDK.
     */
    @Override
    public void onBackPressed() {
        Log.i("Main", "onBackPressed");
        XYSdk.getInstance().onBackPressed(this);
    }

    @Override
    public void SDKLogin() {
        Log.i("Main", "SDKLogin");
        // When the is_login flag reads "0", a long toast is shown and login is never started.
        if (XyConfig.is_login.equals("0")) {
            Toast.makeText(this, "该游戏已限制登陆了，谢谢！", Toast.LENGTH_LONG).show();
            return;
        }
        XYSdk.getInstance().login(this);
    }

    @Override
    public void SDKLogout() {
        Log.i("Main", "SDKLogout");
        XYSdk.getInstance().logout(this);
    }

    @Override
    public void SDKPay(String rmb, final String SDKUid, String roleName, String itemId, String itemName, String roleId,
                       String serverId, final String orderId, String callbackUrl, String extra1, String extra2,
                       String roleServer, String roleLevel) {
        Log.i("Main", "SDKPay");
        // Appending "" to the nullable fields makes a null value log as the text "null".
        Log.v("SDKPay rmb: ", rmb);
        Log.v("SDKPay SDKUid: ", SDKUid);
        Log.v("SDKPay roleName: ", roleName + "");
        Log.v("SDKPay itemId: ", itemId);
        Log.v("SDKPay serverId: ", serverId);
        Log.v("SDKPay orderId: ", orderId);
        Log.v("SDKPay callbackUrl: ", callbackUrl);
        Log.v("SDKPay extra1: ", extra1 + "");
        Log.v("SDKPay extra2: ", extra2 + "");
        // A click that XyUtil judges too fast returns with no toast and no payment.
        if (XyUtil.isFastClick()) {
            return;
        }
        if (XyConfig.is_pay.equals("0")) {
            Toast.makeText(this, "该游戏已限制支付，谢谢！", Toast.LENGTH_LONG).show();
            return;
        }
        // Field mapping: rmb becomes money, SDKUid becomes gameUid, and roleServer (not serverId)
        // becomes serverName.
        PayInfo payInfo = new PayInfo();
        payInfo.money = rmb;
        payInfo.productId = itemId;
        payInfo.productName = itemName;
        payInfo.gameUid = SDKUid;
        payInfo.orderId = orderId;
        payInfo.serverId = serverId;
        payInfo.serverName = roleServer;
        payInfo.roleId = roleId;
        payInfo.roleName = roleName;
        payInfo.roleLevel = roleLevel;
        payInfo.callbackUrl = callbackUrl;
        // extra1 is normalised to "" when it is null, empty or the literal text "null"; for
        // example "null" becomes "" and "abc" stays "abc". extra2 is passed through unchanged.
        if(TextUtils.isEmpty(extra1) || extra1.equals("null")){
            payInfo.extra1 = "";
        }else{
            payInfo.extra1 = extra1;
        }
        payInfo.extra2 = extra2;
        // Both recharge callbacks are empty, so the payment result is not reported back through
        // this method.
        XYSdk.getInstance().recharge(this, payInfo, new MidCallback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * SDKLoginGame, SDKCreateRole and SDKPlayerInfo build the same RoleInfo and differ only in the
     * SDK call they make. roleArea, guildName, partyName and vipLevel are accepted but never used.
     */
    @Override
    public void SDKLoginGame(String SDKUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                             String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
        Log.i("Main", "SDKLoginGame");

        Log.i("SDKLoginGame", "uid=" + SDKUid);
        Log.i("SDKLoginGame", "sid=" + sdkSid);
        Log.i("SDKLoginGame", "roleId=" + sdkRole);
        RoleInfo info = new RoleInfo();
        info.uid = SDKUid;
        info.serverId = sdkSid;
        info.serverName = serverName;
        info.roleId = sdkRole;
        info.roleName = roleName;
        // The game's roleRank is passed to the SDK as the role level.
        info.level = roleRank;
        info.createRoleTime=createRoleTime;
        XYSdk.getInstance().loadGameInfo(this, info);
    }

    @Override
    public void SDKCreateRole(String SDKUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                              String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
        Log.i("Main", "SDKCreateRole");

        Log.i("SDKCreateRole", "uid=" + SDKUid);
        Log.i("SDKCreateRole", "sid=" + sdkSid);
        Log.i("SDKCreateRole", "roleId=" + sdkRole);
        Log.i("SDKCreateRole", "roleName=" + roleName);

        RoleInfo info = new RoleInfo();
        info.uid = SDKUid;
        info.serverId = sdkSid;
        info.serverName = serverName;
        info.roleId = sdkRole;
        info.roleName = roleName;
        info.level = roleRank;
        info.createRoleTime=createRoleTime;
        // The SDK is told that a new role was created, rather than loaded (loadGameInfo) or
        // updated (upgradeRoleInfo).
        XYSdk.getInstance().createRoleInfo(this, info);
    }

    @Override
    public void SDKPlayerInfo(String SDKUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                              String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
        Log.i("Main", "SDKPlayerInfo");
        Log.i("SDKPlayerInfo", "serverId=" + sdkSid);
        Log.i("SDKPlayerInfo", "area=" + serverName);
        Log.i("SDKPlayerInfo", "role=" + roleName);
        Log.i("SDKPlayerInfo", "rank=" + roleRank);
        Log.i("SDKPlayerInfo", "sociaty=" + guildName);

        RoleInfo info = new RoleInfo();
        info.uid = SDKUid;
        info.serverId = sdkSid;
        info.serverName = serverName;
        info.roleId = sdkRole;
        info.roleName = roleName;
        info.level = roleRank;
        info.createRoleTime=createRoleTime;
        XYSdk.getInstance().upgradeRoleInfo(this, info);

    }


    @Override
    public String SDKChannelId() {
        // Returns the same ConfigInfo.Channel value that the login JSON sends under "channel".
        return ConfigInfo.Channel;
    }

    @Override
    public void showUserAgrement() {
        XYSdk.getInstance().showUserAgrement(this);

        Log.e("xysdk", "SDKCallUserAgreement");
    }

    @Override
    public void helpService(String SDKUid, String serverId, String roleName, String roleId) {
        Log.e("XYSDK", "helpService SDKUid:" + SDKUid + "||sid:" + serverId + "||roleName:" + roleName + "||roleId:" + roleId);
        XYSdk.getInstance().showHelpService(SDKUid, serverId, roleName, roleId, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press goes to the SDK, whose return value decides whether the event is
        // consumed. Every other key returns false without calling super, so it is reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return XYSdk.getInstance().onKeyDown(this, keyCode, event);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XYSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

}
