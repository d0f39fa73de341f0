package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.FloatActivity;
import com.xy.common.xysdk.ui.XYAccountManagementActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYFloatingItems;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYPrivatDescriptionActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYThinkMemberActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.ui.XYUserCenterMoreActivity;
import com.xy.common.xysdk.ui.XYVIPServiceNew;
import com.xy.fusiontsjl.MainActivity;
import com.ys.floatingitem.FloatItemSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** After a login from the app's start: the float ball, the user centre, the portal, the VIP prompt, help service, the exit dialog. */
@RunWith(Login.Fresh.class)
public class FloatBallTest {

    /**
     * Latest argument the game received for CALLBACK_LOGOUT, or null while it has not logged out;
     * the tests expect an empty string after a logout.
     */
    private static String logout() {
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT);
    }

    /** Starts the app (seed fills the server first) and logs account in from the login screen. */
    private static Login loggedIn(java.util.function.Consumer<com.xy.standin.StandInServer> seed, String account) throws Exception {
        // The constructor already runs the app up to the login screen with the server live, so the
        // password is registered after it but before logIn taps the button.
        Login app = new Login(seed);
        app.server.passwords.put(account, "secret01");
        // Done only when the game has received CALLBACK_LOGIN, not merely when the login screen
        // has closed.
        app.logIn(account, "secret01", () -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN) != null);
        return app;
    }

    /** The float ball on the game's screen (the view showing "XY"), or null. */
    private static View ball(Login app) {
        // Searches only the game activity's decor view, so null means the ball is not attached to
        // that window.
        return find(app.game().getWindow().getDecorView(), "XY");
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null when no view in the tree matches.
     */
    private static View find(View v, String text) {
        // contentEquals compares with whatever CharSequence the TextView holds, including styled
        // text, not only a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the grid tile with this title on the top screen. */
    private static void tile(Login app, String grid, String title, java.util.function.BooleanSupplier done) throws Exception {
        GridView g = (GridView) app.view(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each adapter item is a Map whose "text" entry is the tile's title. The first match
            // is clicked, with its index used as both position and id.
            if (title.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("text"))) {
                g.performItemClick(null, i, i);
                app.until(done);
                return;
            }
        }
        // A missing title fails the test here instead of the tap being skipped.
        throw new AssertionError("no tile " + title);
    }

    private static void dialogButton(Login app, String id) {
        // Works on the most recently created dialog and resolves the button id in the top
        // activity's resources, so call it right after the dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(app.top().getResources().getIdentifier(id, "id", app.top().getPackageName())).performClick();
    }

    private static boolean back(Activity screen) {
        // Sends only a key-down event straight to onKeyDown and returns its result, which is true
        // when the screen consumed the key.
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theBallOpensTheUserCentreWhoseTilesOpenTheirScreensAndSwitchAccountLogsOut() throws Exception {
        // Four floatSwitchSet codes give the four-entry grid asserted below: three tiles plus
        // 更多功能.
        Login app = loggedIn(s -> s.sdkSettings.put("floatSwitchSet", List.of("1", "4", "6", "11")), "13812345678");
        assertEquals(View.VISIBLE, ball(app).getVisibility());
        ball(app).performClick();
        app.until(() -> app.top() instanceof XYUserCenterActivity);
        assertNull(XYFloatingItems.get()); // hidden while the game is paused
        app.click("iv_usercenter_switch", () -> ball(app) != null); // closed: the game shows it again
        ball(app).performClick();
        app.until(() -> app.top() instanceof XYUserCenterActivity);
        String uid = app.server.uids.get("13812345678");
        // The phone number is shown masked, keeping its first three and last four digits:
        // 13812345678 becomes 138****5678.
        assertEquals("138****5678", app.text("tv_usercenter_phone"));
        assertEquals("UID " + uid, app.text("tv_usercenter_uid_name"));
        assertEquals("未实名", app.text("tv_usercenter_relaname"));
        // Tapping the UID row copies the uid to the clipboard and shows a toast; no server answer
        // is needed before those checks.
        app.click("rl_usercenter_uid_bck", () -> true);
        ClipboardManager clip = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("UID已复制", ShadowToast.getTextOfLatestToast());
        // three tiles and 更多功能; 账号管理 opens account management, 协议说明 (on the more page) the agreements
        assertEquals(4, ((GridView) app.view("gird_usercenter")).getAdapter().getCount());
        tile(app, "gird_usercenter", "账号管理", () -> app.top() instanceof XYAccountManagementActivity);
        app.click("xyyou_iv_page_close", () -> app.top() instanceof XYUserCenterActivity);
        tile(app, "gird_usercenter", "更多功能", () -> app.top() instanceof XYUserCenterMoreActivity);
        tile(app, "gird_usercenter_more", "协议说明", () -> app.top() instanceof XYPrivatDescriptionActivity);
        app.click("xyyou_iv_page_close", () -> app.top() instanceof XYUserCenterMoreActivity);
        app.click("iv_query_back", () -> app.top() instanceof XYUserCenterActivity);
        // closed, and the float settings change: the next opening shows their tiles, here and on the more page
        app.click("iv_usercenter_switch", () -> ball(app) != null);
        // Changes the cached settings object in place, which the next opening of the user centre
        // reads. Because 11 is listed first, 协议说明 becomes tile 0.
        XYSdkPresenter.getSettings(app.top()).floatSwitchSet = List.of("11", "4", "6", "1", "7");
        ball(app).performClick();
        app.until(() -> app.top() instanceof XYUserCenterActivity);
        assertEquals("协议说明", ((Map<?, ?>) ((GridView) app.view("gird_usercenter")).getAdapter().getItem(0)).get("text"));
        tile(app, "gird_usercenter", "更多功能", () -> app.top() instanceof XYUserCenterMoreActivity);
        // With these five codes, the more page holds two entries.
        assertEquals(2, ((GridView) app.view("gird_usercenter_more")).getAdapter().getCount());
        app.click("iv_query_back", () -> app.top() instanceof XYUserCenterActivity);
        // 切换账号, 确定: the user centre closes and the game logs out
        app.click("rl_usercenter_switch_bck", () -> true);
        // In this dialog, xyyou_tv_cancel_dialog is the confirm button, as in the exit dialog
        // below.
        dialogButton(app, "xyyou_tv_cancel_dialog");
        app.until(() -> logout() != null);
        // A logout hands the game an empty string.
        assertEquals("", logout());
        assertTrue(app.top() instanceof MainActivity);
        assertNull(ball(app));
        // An empty list means StartApp recorded no problem while the app ran.
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aFailedStatusLoadHidesTheTilesUntilTheNextLoadSucceeds() throws Exception {
        Login app = loggedIn(s -> s.sdkSettings.put("floatSwitchSet", List.of("1", "11")), "player01");
        // The login callback's JSON carries the token the server issued. Removing its mapping
        // makes the server refuse the user centre's status request.
        String token = new JSONObject(MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN)).getString("token");
        String uid = app.server.tokens.remove(token); // the server no longer knows the token
        ball(app).performClick();
        // The user centre opens first, and its failed status load then makes tv_token_old visible;
        // the grid stays GONE after that.
        app.until(() -> app.top() instanceof XYUserCenterActivity && app.view("tv_token_old").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, app.view("gird_usercenter").getVisibility());
        // Restoring the mapping lets the next status load succeed.
        app.server.tokens.put(token, uid);
        // the VIP icon's page and back: the user centre loads the status again
        app.click("iv_vip", () -> app.top() instanceof XYVIPServiceNew);
        // Returning from the VIP page loads the status again, so the failure notice goes and the
        // grid shows.
        app.click("xyyou_iv_page_close", () -> app.top() instanceof XYUserCenterActivity
                && app.view("tv_token_old").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, app.view("gird_usercenter").getVisibility());
        app.server.stop();
    }

    @Test
    public void theSecondStyleBallOpensThePortalWithItsBridgeFileChooserAndDownloads() throws Exception {
        // Set before the app starts, so the ball built after login uses the second style and opens
        // the portal.
        FloatItemSettings.useFloat2 = true; // the float-ball library's second style, as a game sets it
        Login app = loggedIn(s -> { }, "player01");
        JSONObject login = new JSONObject(MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN));
        ball(app).performClick();
        app.until(() -> app.top() instanceof FloatActivity);
        Activity portal = app.top();
        WebView web = (WebView) app.view("xyyou_webView");
        // The portal URL carries the login's userid and token as query parameters.
        assertEquals("https://mobile.portal.example?userId=" + login.getString("userid") + "&token=" + login.getString("token"),
                shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("JS");
        // getUserInfo returns a JSON string whose gid, 423, matches the gid of the login callback.
        JSONObject user = new JSONObject((String) js(js, "getUserInfo"));
        assertEquals(login.getString("userid") + "/" + login.getString("token") + "/423",
                user.get("uid") + "/" + user.get("token") + "/" + user.get("gid"));
        // the page's file input: the picked image goes back to the page
        Uri[][] picked = new Uri[1][];
        // The callback stores the Uri array the chrome client hands back, so picked[0] is that
        // array.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Sending the chooser's own intent back as the result lets the portal match it to its
        // request and pass the content Uri to the page.
        shadowOf(portal).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals(Uri.parse("content://media/7"), picked[0][0]);
        // a download from the page: the file arrives and the installer opens
        shadowOf(web).getDownloadListener().onDownloadStart(System.getProperty("xy.api.host") + "/portal/files/app.apk",
                "", "", "application/vnd.android.package-archive", 3);
        assertEquals("正在下载，请稍等。。。", ShadowToast.getTextOfLatestToast());
        Intent install = null;
        // Polls for up to 10 s in 50 ms steps, idling the main looper so the finished download can
        // start the installer intent.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data path is a real file holding the downloaded bytes.
        assertEquals("APK", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath())));
        // a link to the portal's own page stays in it; a link to another site opens outside, away from the bridge
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mobile.portal.example/gift"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page"));
        Intent away = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://other.example/page", away.getAction() + " " + away.getData());
        // the page's close: only the portal closes
        js(js, "close");
        // The portal is destroyed and the ball is back on the game, so the game itself stayed
        // open.
        app.until(() -> portal.isDestroyed() && ball(app) != null);
        assertTrue(app.top() instanceof MainActivity);
        ball(app).performClick();
        // Requires a new FloatActivity instance, so the bridge fetched next belongs to the new
        // page.
        app.until(() -> app.top() instanceof FloatActivity && app.top() != portal);
        js = shadowOf((WebView) app.view("xyyou_webView")).getJavascriptInterface("JS");
        // the page's 重新登录: the portal closes, the ball goes and the game logs out
        js(js, "showLoginPage");
        app.until(() -> logout() != null);
        assertTrue(app.top() instanceof MainActivity);
        assertNull(ball(app));
        app.server.stop();
    }

    /** Calls a method of the page's bridge object as the page's script does. */
    private static Object js(Object bridge, String name) throws Exception {
        // getMethod finds only public methods, including inherited ones. setAccessible lets the
        // call through even when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    @Test
    public void theVipPromptsDontRemindKeepsItAwayAtTheNextLogin() throws Exception {
        // With vip_kfchat_pop_status set to 1, the prompt screen XYThinkMemberActivity appears
        // right after login, so logIn waits for that screen instead of the callback.
        Login app = new Login(s -> s.vipService.put("vip_kfchat_pop_status", "1"));
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> app.top() instanceof XYThinkMemberActivity);
        app.click("xyyou_lly_vip_click", () -> true); // 不再提醒
        app.click("iv_open_vx", () -> app.top() instanceof XYVIPServiceNew);
        app.click("xyyou_iv_page_close", () -> app.top() instanceof MainActivity);
        // log out and in again: no prompt this time
        app.game().SDKLogout();
        app.until(() -> logout() != null);
        // Clearing the recorded callbacks makes the later CALLBACK_LOGIN wait see only the second
        // login.
        MainActivityBase.callbacks.clear();
        app.game().SDKLogin();
        // With a saved account, SDKLogin opens the account switch screen, and 其他方式登录 there leads
        // to the login page.
        app.until(() -> app.top() instanceof XYChangeAccountActivity);
        app.click("xy_tv_other_changeAccount", () -> app.top() instanceof XYLoginThemeActivity);
        app.logIn("player01", "secret01", () -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN) != null);
        // The game is on top straight after the login, so the prompt did not appear again.
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void helpServiceCarriesTheRoleAndBackWalksThePageHistoryThenCloses() throws Exception {
        Login app = loggedIn(s -> { }, "player01");
        String uid = app.server.uids.get("player01");
        // The role arguments reach the service URL as sid, rolename and roleid.
        app.game().helpService(uid, "s9", "Hero", "r77");
        app.until(() -> app.top() instanceof XYServiceActivity);
        Activity service = app.top();
        WebView web = (WebView) app.view("xyyou_wv_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/kfsys?type=h5&uid=" + uid + "&"));
        assertTrue(url, url.contains("&sid=s9&rolename=Hero&") && url.endsWith("&roleid=r77"));
        // Pushing two entries gives the WebView a page to go back to, so the first back press
        // stays inside it.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("https://service.example/kfsys/chat"); // the user opened a page in it
        assertTrue(back(service)); // once: the page before
        // Exactly one goBack happened and the screen is still open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(service.isFinishing());
        // The second back press closes the service screen and returns to the game with the ball.
        back(service); // twice: closed
        app.until(() -> app.top() instanceof MainActivity && ball(app) != null);
        assertTrue(service.isDestroyed());
        app.server.stop();
    }

    @Test
    public void backOnTheGameAsksBeforeExitingCancelKeepsItConfirmClosesItsScreens() throws Exception {
        Login app = loggedIn(s -> { }, "player01");
        MainActivity game = app.game();
        // Baseline count, so the check below can show that the first back press opened no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        back(game);
        // The first back press only shows this toast; the second one opens the confirm dialog.
        assertEquals("  再按一次退出游戏  ", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        back(game);
        assertEquals("是否确认退出游戏？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(game.getResources().getIdentifier("xyyou_tv_content_dialog", "id", game.getPackageName()))).getText());
        // In this dialog, xyyou_tv_ok_dialog is the cancel button and xyyou_tv_cancel_dialog the
        // confirm one.
        dialogButton(app, "xyyou_tv_ok_dialog"); // 取消
        app.until(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
        back(game);
        back(game);
        dialogButton(app, "xyyou_tv_cancel_dialog"); // 确定
        // top() returns null once no activity is left, so confirming finishes the game as well.
        app.until(() -> app.top() == null);
        assertTrue(game.isDestroyed());
        app.server.stop();
    }
}
