package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mu.MainActivityBase;
import com.netease.nis.quicklogin.QuickLoginPage;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.xy.fusiontsjl.MainActivity;
import com.xy.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The other ways to log in, from the app's start: phone code, one click, auto login at a later start, switch account. */
@RunWith(Login.Fresh.class)
public class LoginWaysTest {

    private static String login() {
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
    }

    /** The game got CALLBACK_LOGIN for the user, the SDK's screens closed and nothing was thrown; stops the server. */
    private static void assertLoggedIn(Login app, String uid) throws Exception {
        // Compares only the userid from the callback JSON.
        assertEquals(uid, new JSONObject(login()).getString("userid"));
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void phoneCodeLoginEndsInTheGamesLoginWithThePhonesUser() throws Exception {
        Login app = new Login();
        // Two phones have accounts, so the test shows the code login picks the typed number's
        // user.
        app.server.uids.put("13900001111", "20001");
        app.server.uids.put("13900002222", "20002");
        sendCode(app, "13900002222");
        assertEquals("139****2222", app.text("xy_tv_phone_login"));
        // The code typed is the one the server recorded as sent to this number.
        typeCode(app, app.server.smsCodes.get("13900002222"), () -> login() != null);
        assertLoggedIn(app, "20002");
    }

    @Test
    public void aMalformedNumberOrACodeTheServerDidNotSendLogsNobodyIn() throws Exception {
        Login app = new Login();
        // A ten-digit number gets a format message, and no code is requested from the server.
        app.type("xy_et_phone_login", "1390000111");
        app.click("xy_btn_action_login", app::answered);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.smsCodes.isEmpty()); // no SMS was asked for
        sendCode(app, "13900001111");
        String sent = app.server.smsCodes.get("13900001111");
        // Picks a six-digit code that surely differs from the one sent.
        typeCode(app, sent.equals("123456") ? "654321" : "123456", app::answered);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        // The screen stays on the code page.
        assertEquals("输入短信验证码", app.text("xy_tv_title_login"));
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void oneClickLoginEndsInTheGamesLoginWithTheSimsUser() throws Exception {
        // oneClick seeds the settings before start, and the walk ends on the quick-login page
        // instead of the login screen.
        Login app = new Login(LoginWaysTest::oneClick, a -> a.top() instanceof QuickLoginPage);
        // The page shows the SIM's number masked; oneClick mapped that number to uid 20001.
        assertEquals("138****0000", ((TextView) tagged(app, "yd_number")).getText().toString());
        tagged(app, "yd_login").performClick();
        app.until(() -> login() != null);
        assertLoggedIn(app, "20001");
    }

    @Test
    public void cancelOnTheOneClickPageOpensTheLoginScreen() throws Exception {
        Login app = new Login(LoginWaysTest::oneClick, a -> a.top() instanceof QuickLoginPage);
        tagged(app, "yd_back").performClick();
        app.until(() -> app.top() instanceof XYLoginThemeActivity);
        assertEquals(View.VISIBLE, app.view("xy_rl_inputphone_login").getVisibility()); // the phone page
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void accountsKeptByTheOlderListMoveToTheHistoryEvenWhenTheLastHasNoPassword() throws Exception {
        // Seeds the older account list before start. The walk ends once the history loader returns
        // accounts, that is, once the SDK has moved them.
        Login app = new Login(s -> PreferenceUtils.setAccountList(RuntimeEnvironment.getApplication(),
                new ArrayList<>(List.of(new XYAccount("old01", "pw-old01"), new XYAccount("old02", "")))),
                a -> !new AccountHistoryLoader(a.top()).getAccounts().isEmpty());
        List<String> moved = new ArrayList<>();
        new AccountHistoryLoader(app.top()).getAccounts().forEach(i -> moved.add(i.getAccount() + "/" + i.getPassword()));
        // old02, the last entry of the older list, comes first and keeps its empty password.
        assertEquals(List.of("old02/", "old01/pw-old01"), moved);
        app.server.stop();
    }

    @Test
    public void aOneClickTokenThatFailsOpensTheLoginScreen() throws Exception {
        Login app = new Login(LoginWaysTest::oneClick, a -> a.top() instanceof QuickLoginPage);
        // Without an active network the one-click token request fails, and the SDK falls back to
        // the login screen.
        shadowOf((ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tagged(app, "yd_login").performClick();
        app.until(() -> app.top() instanceof XYLoginThemeActivity);
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void autoLoginAtALaterStartGreetsTheSavedAccountAndLogsItIn() throws Exception {
        // The walk ends on the login callback itself, since auto login needs no taps.
        Login app = new Login(s -> saved(s, "player01", "20001", 2, true), a -> login() != null);
        // The auto-login screen is looked up among all screens StartApp recorded, because it is no
        // longer on top once the game has its login.
        Activity auto = app.start.screens.stream().map(c -> (Activity) c.get())
                .filter(a -> a instanceof XYAutoLoginActivity).findFirst().get();
        assertEquals("亲爱的玩家 player01", text(auto.getWindow().getDecorView(), "xy_tv_account_autologin"));
        assertLoggedIn(app, "20001");
    }

    @Test
    public void aSavedTokenTheServerRefusesShowsItsMessageAndTheLoginScreenWithTheAccount() throws Exception {
        Login app = new Login(s -> {
            saved(s, "player01", "20001", 2, true);
            s.tokens.clear(); // the saved token has expired
        }, a -> a.top() instanceof XYLoginThemeActivity);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The account field is filled with the saved account.
        assertEquals("player01", app.text("xy_et_account_login"));
        assertEquals(View.VISIBLE, app.view("xy_et_password_login").getVisibility()); // the account page
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void switchAccountListsLocalAndServerAccountsDeletesOneAndLogsInThePickedOne() throws Exception {
        // this device: player01 (the latest) and player03 kept locally, player02 only in the server's list
        Login app = new Login(s -> {
            // minutesAgo 1 makes player01 the latest login, and local false keeps player02 only in
            // the server's list.
            saved(s, "player01", "20001", 1, true);
            saved(s, "player02", "20002", 2, false);
            saved(s, "player03", "20003", 3, true);
        }, a -> a.top() instanceof XYAutoLoginActivity);
        app.click("xy_btn_switch_autologin", () -> app.top() instanceof XYChangeAccountActivity);
        assertEquals("player01", app.text("xy_tv_account_changeAccount"));
        app.click("xy_rl_input_changeAccount", () -> true);
        // Local accounts come newest first, then the account only the server knows.
        assertEquals(List.of("player01", "player03", "player02"), rows(app));
        // delete player03 after the confirm dialog: gone from the list, the device and the server
        row(app, 1).findViewById(id(app.top(), "xy_iv_del_itemaccount")).performClick();
        // xyyou_tv_cancel_dialog is this dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(id(app.top(), "xyyou_tv_cancel_dialog")).performClick();
        // Waits until the server no longer lists player03 for this device.
        app.until(() -> !app.server.deviceAccounts.get(device()).containsKey("player03"));
        assertEquals(List.of("player01", "player02"), rows(app));
        assertFalse(new AccountHistoryLoader(app.top()).getAccounts().stream().anyMatch(i -> i.getAccount().equals("player03")));
        // pick player02 and log in with its token
        row(app, 1).performClick();
        assertEquals("player02", app.text("xy_tv_account_changeAccount"));
        app.click("xy_btn_action_changeAccount", () -> login() != null);
        assertLoggedIn(app, "20002");
    }

    @Test
    public void aPickedAccountsTokenTheServerRefusesShowsItsMessageAndTheLoginScreen() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> login() != null);
        // The logout keeps the account saved, so the next SDKLogin opens the change-account
        // screen.
        app.game().SDKLogout();
        app.server.tokens.clear(); // the saved token has expired
        MainActivityBase.callbacks.clear();
        app.game().SDKLogin();
        app.until(() -> app.top() instanceof XYChangeAccountActivity);
        // The action button logs in with the saved token, which the server now refuses.
        app.click("xy_btn_action_changeAccount", () -> app.top() instanceof XYLoginThemeActivity);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", app.text("xy_et_account_login"));
        assertNull(login());
        app.server.stop();
    }

    /** Types the number on the phone page and taps 发送验证码; runs until the code page shows. */
    private static void sendCode(Login app, String phone) throws Exception {
        app.type("xy_et_phone_login", phone);
        // Done when no loading dialog shows and the server has recorded a code for this number.
        app.click("xy_btn_action_login", () -> app.answered() && app.server.smsCodes.containsKey(phone));
        assertEquals("输入短信验证码", app.text("xy_tv_title_login"));
    }

    /** Types the code into the code cells, one digit a cell (the last one submits); runs until done. */
    private static void typeCode(Login app, String code, BooleanSupplier done) throws Exception {
        // Each child of the code view is one EditText cell, so the code must not have more digits
        // than there are cells.
        ViewGroup cells = (ViewGroup) app.view("xy_cv_code_login");
        for (int i = 0; i < code.length(); i++) {
            ((EditText) cells.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        // No click is needed, since filling the last cell submits the code.
        app.until(done);
    }

    /** Settings that turn one-click login on; the SIM's number and another phone have accounts. */
    private static void oneClick(StandInServer s) {
        s.sdkConfig.put("ydappid", "yd-business-id");
        s.sdkSettings.put("yd_autologin", "4");
        // The SIM's number maps to 20001 and another phone to 20002, so the one-click user can be
        // told apart.
        s.uids.put(s.oneClickMobile, "20001");
        s.uids.put("13900002222", "20002");
    }

    /**
     * An account that logged in on this device before, kept as the SDK keeps it: in the local history (if local),
     * in the server's list of the device, with a token the server gave; minutesAgo orders the logins.
     */
    private static void saved(StandInServer s, String account, String uid, int minutesAgo, boolean local) {
        Context app = RuntimeEnvironment.getApplication();
        // With minutesAgo 2 the login time is now minus 120000 ms; a smaller value means a later
        // login.
        long time = System.currentTimeMillis() - minutesAgo * 60000L;
        // The token is named after the account and is registered on the server for the same uid.
        String token = "token-" + account;
        s.uids.put(account, uid);
        s.tokens.put(token, uid);
        if (local) {
            // Local accounts go into the history store with the password "pw-" plus the account
            // name.
            new AccountHistoryLoader(app).save(new AccountInfo(account, "pw-" + account, time, uid, token, "0"));
        }
        // The server's device list is keyed by the device id and keeps insertion order for each
        // device.
        s.deviceAccounts.computeIfAbsent(device(), d -> new LinkedHashMap<>()).put(account,
                Map.of("account", account, "loginTime", time, "token", token, "uid", uid, "type", "0"));
        SharedPreferencesUtil.setParam(app, "isFirstLogin", false); // a login has completed on this device
    }

    /** This device's id in the server's requests. */
    private static String device() {
        // Reads the same device id the SDK sends, so seeded entries land under the key the server
        // looks up.
        return PreferenceUtils.getIMEI(RuntimeEnvironment.getApplication());
    }

    private static View tagged(Login app, String tag) {
        // Finds the quick-login page's views, which are located by tag rather than by these id
        // names.
        return app.top().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Row i of the account list, as the list shows it. */
    private static View row(Login app, int i) {
        ListView list = (ListView) app.view("xy_lv_account_changeAccount");
        // Each call builds a fresh row view from the adapter, independent of which rows are laid
        // out on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> rows(Login app) {
        ListView list = (ListView) app.view("xy_lv_account_changeAccount");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(app, i), "xy_tv_account_itemaccount"));
        }
        return names;
    }

    private static String text(View root, String id) {
        // Resolves ids through the application context, so root can be any view, such as a row
        // with no activity of its own.
        return ((TextView) root.findViewById(id(RuntimeEnvironment.getApplication(), id))).getText().toString();
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }
}
