package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYAntiAddictionActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.xy.mid_common.config.XyConfig;
import com.xy.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** After a login from the app's start: pay, the role and online-time reports, the plugin check; and the forced update. */
@RunWith(PlayTest.Runner.class)
public class PlayTest {

    /** Login.Fresh, where the plugin check's exit countdown ends the game but its System.exit does not end the JVM. */
    public static class Runner extends Login.Fresh {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Extends the parent's configuration for each method rather than replacing it, so
            // everything Login.Fresh sets up still applies; the only additions are the countdown
            // class and the interception of System.exit.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(exitCountdown()).addInterceptedMethod(new MethodRef(System.class, "exit")).build();
        }

        /** XYLoginCenter's CountDownTimer (an anonymous class): only it is instrumented, so its exit call does nothing. */
        private static String exitCountdown() {
            // Anonymous classes of XYLoginCenter are named $1, $2 and so on; the loop probes them
            // in that order and returns the first whose direct superclass is CountDownTimer.
            for (int i = 1; ; i++) {
                try {
                    // The false argument loads the class without initializing it, so no static
                    // code of a probed class runs just to inspect it.
                    Class<?> c = Class.forName(XYLoginCenter.class.getName() + "$" + i, false, Runner.class.getClassLoader());
                    if (c.getSuperclass() == CountDownTimer.class) {
                        return c.getName();
                    }
                } catch (ClassNotFoundException e) {
                    // The first missing number means every anonymous class was seen without a
                    // match, so setup fails here instead of reaching a test whose countdown could
                    // end the JVM.
                    throw new IllegalStateException("no exit countdown in XYLoginCenter", e);
                }
            }
        }
    }

    /** The app started and logged in as player01; the game's login callback as JSON. */
    private static JSONObject logIn(Login app) throws Exception {
        app.server.passwords.put("player01", "secret01");
        // Waits for the game's login callback rather than for a screen, so the JSON read next
        // comes from this login.
        app.logIn("player01", "secret01", () -> login() != null);
        return new JSONObject(login());
    }

    private static String login() {
        // The most recent login callback, or null until one has arrived; the tests use null to
        // mean the login has not completed.
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
    }

    private static List<Map<String, String>> reports(Login app, String path) {
        // Every request the server recorded for the path, or an empty list when none came, so
        // callers can test size or isEmpty without a null check.
        return app.server.reports.getOrDefault(path, List.of());
    }

    private static void pay(MainActivity game, String uid, String extra1) {
        // The first test's order assertion shows where these land: 6 is the amount, 1001 the
        // billno shown as the product, cp-001 the orderid, the URL extra3 and 12 the role level.
        // Only uid and extra1 vary between tests.
        game.SDKPay("6", uid, "勇者", "1001", "60钻石", "r1", "s1", "cp-001", "https://game.example/notify",
                extra1, "x2", "一区", "12");
    }

    private static long opened(Login app, Class<?> screen) {
        // Counts the recorded screen controllers whose activity is of the given type, so a screen
        // opened twice would count 2.
        return app.start.screens.stream().filter(c -> screen.isInstance(c.get())).count();
    }

    @Test
    public void anItemOpensThePayScreenWhoseOrderStaysUnpaidUntilTheServerMarksItPaid() throws Exception {
        Login app = new Login();
        String uid = logIn(app).getString("userid");
        pay(app.game(), uid, null); // a null extra1 is logged and sent as ""
        pay(app.game(), uid, null); // the repeated tap is dropped
        // The amount and product lines read below show 6 and 1001 from pay's arguments.
        app.until(() -> app.top() instanceof XYPayDialogActivity);
        assertEquals("金额：6元", app.text("xyyou_tv_pay_amount"));
        assertEquals("商品：1001", app.text("xyyou_tv_pay_product"));
        app.click("xyyou_bt_pay", () -> app.top() instanceof MainActivity);
        // Tapping pay with nothing paid returns to the game with the unpaid toast; the single
        // accepted tap left one pay screen and one server order.
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, opened(app, XYPayDialogActivity.class));
        assertEquals(1, app.server.orders.size());
        Map<String, String> order = app.server.orders.values().iterator().next();
        // Status 0 is what the order holds before the test marks it paid below.
        assertEquals("0", order.get("status"));
        // extra1 arrives as the empty string from the null passed to pay; gameid and paytype are
        // not among pay's arguments.
        assertEquals(List.of(uid, "423", "r1", "勇者", "12", "s1", "6", "1001", "cp-001", "", "x2", "https://game.example/notify", "1"),
                List.of(order.get("uid"), order.get("gameid"), order.get("roleid"), order.get("rolename"), order.get("rolelevel"),
                        order.get("serverid"), order.get("amount"), order.get("billno"), order.get("orderid"), order.get("extra1"),
                        order.get("extra2"), order.get("extra3"), order.get("paytype")));
        // paid elsewhere (the test marks it): the next login's check tells the user
        order.put("status", "1");
        // Logging out and back in makes the login-time order check run again, now with the order
        // marked paid.
        app.game().SDKLogout();
        app.until(() -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT) != null);
        app.game().SDKLogin();
        // With an account already used, login opens the change-account screen; its other-account
        // link leads to the normal login form.
        app.until(() -> app.top() instanceof XYChangeAccountActivity);
        app.click("xy_tv_other_changeAccount", () -> app.top() instanceof XYLoginThemeActivity);
        // Without clearing, the wait below would be met at once by the first login's callback
        // still stored.
        MainActivityBase.callbacks.clear();
        app.logIn("player01", "secret01", () -> login() != null);
        // The toast names the order by the server's order_no, not by the game's orderid cp-001.
        app.until(() -> ShadowToast.showedToast("订单" + order.get("order_no") + "已支付"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void thePaySwitchOffRefusesWithAToastAndTheRealNameRuleComesBeforeAnyOrder() throws Exception {
        Login app = new Login();
        String uid = logIn(app).getString("userid");
        // Turned off after login: pay is refused at once with a toast and no pay screen opens.
        XyConfig.is_pay = "0";
        pay(app.game(), uid, "e1");
        assertEquals("该游戏已限制支付，谢谢！", ShadowToast.getTextOfLatestToast());
        app.until(() -> true); // a second later: a tap within a second of the last is dropped
        assertEquals(0, opened(app, XYPayDialogActivity.class));
        // the switch on, and the settings ask a user not real-named to verify before paying
        XyConfig.is_pay = "1";
        // Changed on the object getSettings returns, which the pay path then reads.
        XYSdkPresenter.getSettings(app.game()).pay_smz = "1"; // as the server's settings say
        pay(app.game(), uid, "e1");
        // With pay_smz on and the user not real-named, the pay screen still opens but hides its
        // content, and the anti-addiction screen comes up over it.
        app.until(() -> app.top() instanceof XYAntiAddictionActivity);
        Activity payScreen = app.start.screens.stream().filter(c -> c.get() instanceof XYPayDialogActivity)
                .findFirst().get().get();
        assertEquals(View.GONE, payScreen.findViewById(payScreen.getResources().getIdentifier(
                "xyyou_ll_pay_container", "id", payScreen.getPackageName())).getVisibility());
        // The test pins 7 as the usertype the pay path hands the anti-addiction screen in this
        // case.
        assertEquals(7, app.top().getIntent().getIntExtra("usertype", 0));
        // No order is created while the real-name step is pending.
        assertTrue(app.server.orders.isEmpty());
        app.server.stop();
    }

    @Test
    public void theThreeRoleReportsReachTheServerWithTheRolesValues() throws Exception {
        Login app = new Login();
        String uid = logIn(app).getString("userid");
        // The three calls share one argument order; the level differs (12 on entering, 13 on the
        // update), which the checks below use to tell the reports apart.
        app.game().SDKLoginGame(uid, "s1", "r1", "勇者", "一区", "12", "", "", "", "1700000000", "0");
        app.game().SDKCreateRole(uid, "s1", "r1", "勇者", "一区", "1", "", "", "", "1700000000", "0");
        app.game().SDKPlayerInfo(uid, "s1", "r1", "勇者", "一区", "13", "", "", "", "1700000000", "0");
        app.until(() -> !reports(app, "/mgsdk/account/enterGame").isEmpty()
                && !reports(app, "/mgsdk/account/createRole").isEmpty()
                && !reports(app, "/mgsdk/account/updateLevel").isEmpty());
        // the blank-named game id and server id arrive glued to the value before them
        Map<String, String> enter = reports(app, "/mgsdk/account/enterGame").get(0);
        // Traced from the assertion: uid arrives as the user id followed directly by 423 and s1;
        // role id, name and level 12 arrive unchanged, with etype android.
        assertEquals(List.of(uid + "423s1", "r1", "勇者", "12", "423", "android"), List.of(enter.get("uid"),
                enter.get("role_id"), enter.get("role_name"), enter.get("level"), enter.get("gameid"), enter.get("etype")));
        Map<String, String> create = reports(app, "/mgsdk/account/createRole").get(0);
        assertEquals(List.of(uid + "423s1", "r1", "勇者", "423"),
                List.of(create.get("uid"), create.get("role_id"), create.get("role_name"), create.get("gameid")));
        Map<String, String> level = reports(app, "/mgsdk/account/updateLevel").get(0);
        // updateLevel glues differently: uid carries only 423 after the user id, and s1 ends up
        // after the role name, giving 勇者s1.
        assertEquals(List.of(uid + "423", "13", "r1", "勇者s1"),
                List.of(level.get("uid"), level.get("level"), level.get("role_id"), level.get("role_name")));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aLogoutBeforeThePayPostbackIsDueSendsNoPostback() throws Exception {
        List<String> asked = new ArrayList<>();
        // Routes the postback path to a handler that records each asking uid and answers with a
        // sealed body saying to send, for 6, so any request at all would show up in asked.
        Login app = new Login(s -> s.route("/sdkv3/mediapostback/pay", StandInServer.XYSDK, (path, q) -> {
            asked.add(q.get("uid"));
            return StandInServer.reply("0", "", StandInServer.sealed(Map.of("is_send", "1", "send_money", "6"), StringUtils.AES_KEY));
        }));
        logIn(app);
        app.game().SDKLogout();
        app.until(() -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT) != null);
        // The clock moves past the due time only after the logout, so anything scheduled at login
        // for that time runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)); // the postback is due 3 min after login
        app.until(() -> true);
        // No request reached the handler, so nothing was sent after the logout.
        assertEquals(List.of(), asked);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void onlineTimeIsReportedAfterLoginInTheBackgroundAndForegroundAndOnceADayOnDestroy() throws Exception {
        Login app = new Login();
        JSONObject user = logIn(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the report 10 s after login
        app.until(() -> reports(app, "/sdkv3/log/gameonlineout").size() == 1);
        MainActivity game = app.game();
        // The controller that owns the game activity, used to drive it through the lifecycle
        // below.
        ActivityController<?> screen = app.start.screens.stream().filter(c -> c.get() == game).findFirst().get();
        screen.pause().stop(); // to the background
        app.until(() -> reports(app, "/sdkv3/log/gameonlineout").size() == 2);
        screen.restart().resume(); // back to the front
        app.until(() -> reports(app, "/sdkv3/log/gameonlineout").size() == 3);
        game.finish();
        // Finishing destroys the game, which sends two more online reports and the daily logingame
        // report; the wait covers all of them.
        app.until(() -> game.isDestroyed() && reports(app, "/sdkv3/log/gameonlineout").size() == 5
                && !reports(app, "/mgsdk/sdkconfig/logingame").isEmpty());
        List<String> got = new ArrayList<>();
        for (Map<String, String> r : reports(app, "/sdkv3/log/gameonlineout")) {
            assertEquals(user.getString("userid") + " " + user.getString("token"), r.get("uid") + " " + r.get("token"));
            // Each report condenses to type then is_exit: 10 is type 1 with is_exit 0, 01 is type
            // 0 with is_exit 1.
            got.add(r.get("type") + r.get("is_exit"));
        }
        assertEquals(List.of("10", "00", "10"), got.subList(0, 3)); // front, back, front
        // Compared as a set because the last two may arrive in either order.
        assertEquals(Set.of("00", "01"), Set.copyOf(got.subList(3, 5))); // back and the exit, sent together
        Map<String, String> daily = reports(app, "/mgsdk/sdkconfig/logingame").get(0);
        assertEquals(List.of("213", "android"), List.of(daily.get("version"), daily.get("etype")));
        // Only one daily report, though the game went to the background and back before it.
        assertEquals(1, reports(app, "/mgsdk/sdkconfig/logingame").size());
        app.server.stop();
    }

    @Test
    public void aBlackListedAppInstalledWhilePlayingIsReportedCountedDownAndEndsTheGame() throws Exception {
        Login app = new Login();
        String uid = logIn(app).getString("userid");
        // Installed through the shadow package manager so the plugin check finds it among the
        // installed apps; no label is set on it.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.speedgear";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(app.game().getPackageManager()).installPackage(plugin);
        MainActivity game = app.game();
        // the check runs 100 ms after the timer starts (as at the game's start), then every minute
        XYSdkPresenter.timer(game);
        // The game ends by destroying its activity; Runner keeps the exit from ending the test, so
        // the results below can still be read.
        app.until(game::isDestroyed);
        Map<String, String> hit = reports(app, "/sdkv3/sdkinit/blackappLog").get(0);
        assertEquals(List.of(uid, "变速齿轮", "com.example.speedgear"),
                List.of(hit.get("uid"), hit.get("appname"), hit.get("apppackage")));
        assertEquals(1, reports(app, "/sdkv3/sdkinit/blackappLog").size());
        assertTrue(ShadowToast.showedToast("检测到游戏环境存在风险,1秒之后退出游戏!"));
        app.server.stop();
    }

    @Test
    public void aDueUpdateDownloadsRefusesABrokenFileWithTheRetryScreenAndOffersTheGoodOneForInstall() throws Exception {
        // Its own server, since this flow starts at the launcher without the Login helper.
        StandInServer server = new StandInServer();
        server.update.put("isUpdate", "1");
        String good = server.updateFile;
        // Dropping the first character makes the served file differ from good, so this download
        // must be refused.
        server.updateFile = good.substring(1); // broken on the way
        server.start();
        StartApp start = new StartApp();
        start.pngDir = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting from the application context, not an activity, needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, GameSplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); // the launcher
        // Waits for the update screen, its dialog and the problem text filled from the server's
        // tips.
        start.follow(() -> start.top() instanceof DownloadUpActivity && ShadowDialog.getLatestDialog() != null
                && !text("xy_tv_problem_update").isEmpty());
        DownloadUpActivity screen = (DownloadUpActivity) start.top();
        assertEquals("游戏更新提示 立即更新", text("xy_tv_title_update") + " " + text("xy_btn_action_update"));
        assertEquals(server.updateTips.get("tips"), text("xy_tv_problem_update"));
        click("xy_btn_action_update");
        // After the failed download the button reads 重新尝试 and isDownloading is cleared, so the
        // next tap may start again.
        start.follow(() -> text("xy_btn_action_update").equals("重新尝试"));
        assertEquals("下载失败，请检查", text("xy_tv_context_update"));
        assertFalse(screen.isDownloading);
        // Restores the good file before the retry.
        server.updateFile = good;
        click("xy_btn_action_update");
        start.follow(() -> text("xy_btn_action_update").equals("点击安装"));
        assertEquals("游戏下载完毕 100%", text("xy_tv_title_update") + " " + text("xy_tv_percent_update"));
        click("xy_btn_action_update");
        // The install tap starts exactly one activity: an installer intent whose data points at
        // the saved file, whose bytes must equal good.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(good, new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()),
                java.nio.charset.StandardCharsets.UTF_8));
        assertNull(shadowOf(app).getNextStartedActivity());
        // closed: its tips stop turning
        TextView tip = (TextView) updateView("xy_tv_content_update");
        screen.finish();
        start.follow(screen::isDestroyed);
        String shown = tip.getText().toString();
        // Sleeps past one 4-second turn, then runs whatever the main looper holds, so a tip change
        // still scheduled would show in the text.
        Thread.sleep(4500); // the tips turn every 4 s
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, tip.getText().toString());
        server.stop();
    }

    /** A view of the update dialog (it is not in the screen's own window). */
    private static View updateView(String id) {
        Application app = RuntimeEnvironment.getApplication();
        return ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private static String text(String id) {
        return ((TextView) updateView(id)).getText().toString();
    }

    private static void click(String id) {
        updateView(id).performClick();
    }
}
