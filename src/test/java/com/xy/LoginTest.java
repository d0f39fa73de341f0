package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.fusiontsjl.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** SDKLogin's screen as a user meets it: password login, register, then SDKLogout and SDKLogin again. */
@RunWith(Login.Fresh.class)
public class LoginTest {

    /**
     * Null until the game has been given a login result.
     */
    private static String login() {
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
    }

    @Test
    public void passwordLoginEndsInTheGamesLoginWithTheServersUser() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> login() != null);
        JSONObject got = new JSONObject(login());
        assertEquals(app.server.uids.get("player01"), got.getString("userid"));
        // The token the game received must map on the server to the same userid the game was told.
        assertEquals(got.getString("userid"), app.server.tokens.get(got.getString("token")));
        assertTrue(got.getLong("time") > 0);
        // Joins pid, channel and gid so that one assertion checks all three.
        assertEquals("5/5/423", got.get("pid") + "/" + got.get("channel") + "/" + got.get("gid"));
        assertTrue(app.top() instanceof MainActivity); // the login screen closed
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedOnTheScreen() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        // app::answered waits only for the loading dialog to go, because a refused login leaves
        // the screen in place.
        app.logIn("player01", "wrong-one", app::answered);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // An emptied account field gets its own message, different from the wrong-password one.
        app.type("xy_et_account_login", "");
        app.click("xy_btn_action_login", app::answered);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertNull(login());
        // Still on the login screen and not finishing, so neither refusal closed it.
        assertTrue(app.top() instanceof XYLoginThemeActivity && !app.top().isFinishing());
        app.server.stop();
    }

    @Test
    public void registerWithARandomAccountEndsInTheGamesLoginAfterTheResultPage() throws Exception {
        Login app = new Login();
        app.click("xy_ll_btnaccount_login", () -> true);
        // Opening register fills the account field with a generated account; the wait ends once
        // that field is non-empty.
        app.click("xy_tv_register_login", () -> !app.text("xy_et_account_login").isEmpty());
        String first = app.text("xy_et_account_login");
        // The refresh icon puts in a different account, so the wait compares against the first
        // one.
        app.click("xy_iv_refresh_login", () -> !app.text("xy_et_account_login").equals(first));
        String account = app.text("xy_et_account_login");
        String password = app.text("xy_et_password_login");
        // the result page: its 5-second start counts down once the account's picture is saved; 开始游戏 ends it
        app.click("xy_btn_action_login", () -> app.text("xy_btn_action_login").matches("开始游戏（[1-4]s）"));
        assertNull(login());
        // The server already stored the new pair before the game received any login.
        assertEquals(password, app.server.passwords.get(account));
        app.click("xy_btn_action_login", () -> login() != null);
        assertEquals(app.server.uids.get(account), new JSONObject(login()).getString("userid"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aTakenAccountIsRefusedOnRegister() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.click("xy_ll_btnaccount_login", () -> true);
        app.click("xy_tv_register_login", () -> !app.text("xy_et_account_login").isEmpty());
        app.type("xy_et_account_login", "player01");
        app.type("xy_et_password_login", "other-pw");
        // The refused register ends with the loading dialog gone and the screen unchanged.
        app.click("xy_btn_action_login", app::answered);
        assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
        assertEquals("一键注册", app.text("xy_btn_action_login")); // no result page
        // The existing account keeps its password.
        assertEquals("secret01", app.server.passwords.get("player01"));
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void logoutEndsInTheGamesLogoutAndALaterSDKLoginLogsInAgain() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> login() != null);
        // Clearing first lets the wait below see only the logout, and the size check proves no
        // other callback came with it.
        MainActivityBase.callbacks.clear();
        app.game().SDKLogout();
        app.until(() -> !MainActivityBase.callbacks.isEmpty());
        assertEquals("", MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT));
        assertEquals(1, MainActivityBase.callbacks.size());
        // the login screen for the saved account, then 其他方式登录 and a password login as at first
        app.game().SDKLogin();
        app.until(() -> app.top() instanceof XYChangeAccountActivity);
        // The change-account screen names the saved account.
        assertEquals("player01", app.text("xy_tv_account_changeAccount"));
        app.click("xy_tv_other_changeAccount", () -> app.top() instanceof XYLoginThemeActivity);
        app.logIn("player01", "secret01", () -> login() != null);
        assertEquals(app.server.uids.get("player01"), new JSONObject(login()).getString("userid"));
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }
}
