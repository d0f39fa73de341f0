/*
 * Drives the SDK's password and phone screens end to end through a Login harness started from the
 * app's launch, against a StandInServer whose passwords, phones and uids maps hold the accounts
 * and whose smsCodes map records every code it sends by phone number. Each test seeds the server,
 * taps views by their resource id names and passes a condition that the step waits on before the
 * next one. It then checks both the server's maps and the game's login callback, whose JSON userid
 * must equal the account's uid. The helpers share this pattern: resetPassword walks the
 * forgotten-password flow, code fills a multi-cell code view, and find, shown and dialogShows
 * search the view tree. Every test ends by stopping its server.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.XYAccountManagementActivity;
import com.xy.common.xysdk.ui.XYForgetPWActivity;
import com.xy.common.xysdk.ui.XYHelpActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.ui.XYSwipCaptchaActivity;
import com.xy.fusiontsjl.MainActivity;
import com.xy.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Forgotten password, setting and changing a password, binding a phone and the login risk checks, from the app's start. */
@RunWith(Login.Fresh.class)
public class SecurityTest {

    /**
     * Bound phone used by most tests; resetPassword masks it as 138****0001, keeping characters 0
     * to 2 and 7 onward.
     */
    private static final String PHONE = "13800000001";

    /**
     * The payload of the latest login callback, or null while none has arrived; tests parse it as
     * JSON and compare its userid.
     */
    private static String login() {
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
    }

    @Test
    public void aForgottenPasswordIsResetByTheAccountsPhoneAndTheNewOneLogsIn() throws Exception {
        // One account with both a password and a phone, so self-help reset can send it a code;
        // wrongCodeFirst true also checks the wrong-code toast.
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.server.phones.put("player01", PHONE);
        resetPassword(app, "player01", "newpass02", true);
        assertNull(login()); // the success page first, the login 3 s later
        // The login follows the success page after a delay, so it is waited for rather than read
        // at once.
        app.until(() -> login() != null);
        assertEquals("newpass02", app.server.passwords.get("player01"));
        // The userid must be the uid the server holds for player01, so the automatic login used
        // the account just reset.
        assertEquals(app.server.uids.get("player01"), new JSONObject(login()).getString("userid"));
        assertTrue(app.top() instanceof MainActivity);
        // No exception was logged or printed to stderr during the whole run.
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void theOtherWaysAnAccountWithoutPhoneAndBackOnTheForgottenPasswordScreen() throws Exception {
        // Risk checks are on here too, so the reset at the end of this test leads into the phone
        // check instead of a plain login.
        Login app = new Login(s -> {
            s.sdkSettings.put("floatSwitchSet", List.of("5")); // shows the member-app way
            riskChecks(s, "shumei");
        });
        app.server.passwords.put("player01", "secret01");
        app.server.passwords.put("player02", "secret02");
        app.server.phones.put("player01", PHONE);
        // The condition is simply true: the click needs no particular screen to appear before the
        // next step.
        app.click("xy_ll_btnaccount_login", () -> true);
        app.click("xy_tv_forgetpw_login", () -> app.top() instanceof XYForgetPWActivity);
        Activity forget = app.top();
        // The manual-service way opens its own screen; finishing it must bring back the same
        // forgotten-password screen object, not a new one.
        app.click("xy_btn_rengong_forgetpw", () -> app.top() instanceof XYServiceActivity);
        app.top().finish();
        app.until(() -> app.top() == forget);
        app.click("xy_btn_app_forgetpw", () -> app.top() instanceof XYHelpActivity); // the member app is not installed
        // The help screen is told which page to show through the "10001" extra.
        assertEquals("ForgetVipApp_Android", app.top().getIntent().getStringExtra("10001"));
        app.top().finish();
        app.until(() -> app.top() == forget);
        // player02 has no phone: the screen's own page, without a code to send
        app.click("xy_btn_zizhu_forgetpw", () -> true);
        app.type("xy_et_account_forgetpw", "player02");
        // Submitting an account without a phone still reaches the verify page, but with a status
        // text instead of the code cells and the submit button.
        app.click("xy_btn_action_forgetpw", () -> shown(app, "xy_rl_verify_forgetpw"));
        assertEquals("该账号未绑定手机", app.text("xy_tv_status_forgetpw"));
        assertTrue(!shown(app, "xy_cv_code_forgetpw") && !shown(app, "xy_btn_action_forgetpw"));
        // Back walks the steps: the account page, the ways, then the screen closes
        forget.onBackPressed();
        assertTrue(shown(app, "xy_ll_account_forgetpw"));
        forget.onBackPressed();
        assertTrue(shown(app, "xy_ll_select_forgetpw"));
        forget.onBackPressed();
        // The third Back closes the forgotten-password screen and leaves the login theme screen on
        // top.
        app.until(() -> app.top() instanceof XYLoginThemeActivity);
        // after a reset the risk check asks for a phone on the login screen; Back there returns here
        Activity again = resetPassword(app, "player01", "newpass02", false);
        app.until(() -> app.top() instanceof XYLoginThemeActivity && shown(app, "xy_rl_inputphone_login"));
        app.top().onBackPressed();
        app.until(() -> app.top() == again);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // no exit dialog
        // Leaving the risk check by Back abandons the login, so no login callback was sent.
        assertNull(login());
        app.server.stop();
    }

    @Test
    public void theRiskPhoneCheckOfAForgottenPasswordComesBackToItsLogin() throws Exception {
        Login app = new Login(s -> riskChecks(s, "shumei"));
        app.server.passwords.put("player01", "secret01");
        app.server.phones.put("player01", PHONE);
        // forget is the forgotten-password screen that started the risk check and must receive its
        // result.
        Activity forget = resetPassword(app, "player01", "newpass02", false);
        app.until(() -> app.top() instanceof XYLoginThemeActivity && shown(app, "xy_rl_inputphone_login"));
        Activity risk = app.top();
        // Any number is accepted by the risk check; its code is read from smsCodes under this same
        // number.
        app.type("xy_et_phone_login", "13800000003");
        app.click("xy_btn_action_login", () -> shown(app, "xy_rl_code_login"));
        // The code is complete when the risk page finishes itself.
        code(app, "xy_cv_code_login", app.server.smsCodes.get("13800000003"), risk::isFinishing);
        // the system hands the risk page's result back to the screen that started it
        shadowOf(forget).receiveResult(risk.getIntent(), shadowOf(risk).getResultCode(), null);
        // Only after that result arrives does the forgotten-password screen complete the login.
        app.until(() -> login() != null);
        assertEquals(app.server.uids.get("player01"), new JSONObject(login()).getString("userid"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void theRiskPhoneCheckComesBeforeAPasswordLogin() throws Exception {
        Login app = new Login(s -> riskChecks(s, "shumei"));
        app.server.passwords.put("player01", "secret01");
        // The condition is the phone block, not a callback: the risk check stops the password
        // login before it finishes.
        app.logIn("player01", "secret01", () -> shown(app, "xy_rl_inputphone_login"));
        // The same login screen switches to its phone-binding page, seen from its title.
        assertEquals("绑定手机号", app.text("xy_tv_title_login"));
        app.type("xy_et_phone_login", "13800000003");
        app.click("xy_btn_action_login", () -> shown(app, "xy_rl_code_login"));
        // A wrong code must leave the login held back: a toast and still no callback.
        code(app, "xy_cv_code_login", "000000", app::answered);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(login());
        // The right code for that number then finishes the held login as player01.
        code(app, "xy_cv_code_login", app.server.smsCodes.get("13800000003"), () -> login() != null);
        assertEquals(app.server.uids.get("player01"), new JSONObject(login()).getString("userid"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void theSlideCaptchaComesBeforeAPasswordLogin() throws Exception {
        Login app = new Login(s -> {
            // Platform "xy" makes the risk check a slide captcha; one captcha picture is given for
            // it to show.
            riskChecks(s, "xy");
            s.captchaPics.add("https://www.xy.com/captcha/1.png");
        });
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> app.top() instanceof XYSwipCaptchaActivity);
        assertNull(login());
        // The slider is the first SeekBar anywhere in the captcha screen's views.
        SeekBar slider = find(app.top().getWindow().getDecorView(), SeekBar.class, null);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        // The listener is driven as a drag drives it, start, move to 80, stop; the login follows,
        // so the release at 80 is accepted.
        drag.onStartTrackingTouch(slider);
        slider.setProgress(80);
        drag.onStopTrackingTouch(slider);
        app.until(() -> login() != null);
        assertEquals(app.server.uids.get("player01"), new JSONObject(login()).getString("userid"));
        app.server.stop();
    }

    @Test
    public void aPasswordIsChangedWithTheOldOneAndThenOnlyTheNewOneLogsIn() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.logIn("player01", "secret01", () -> login() != null);
        // Reaches the password screen through the account page entry labelled 修改密码.
        openPasswordEntry(app, "修改密码");
        app.click("xyyou_rl_password_change_options_password", () -> true);
        assertEquals("输入原密码", app.text("xyyou_tv_title"));
        app.type("xyyou_edit_account_setnewpassword", "wrong-one");
        // A wrong old password gives the toast and keeps the screen on the old-password step.
        app.click("xyyou_bt_confirm", app::answered);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        app.type("xyyou_edit_account_setnewpassword", "secret01");
        // The right old password moves the same screen to the new-password step, seen from its
        // title.
        app.click("xyyou_bt_confirm", () -> app.text("xyyou_tv_title").equals("请设置新密码"));
        app.type("xyyou_edit_account_setnewpassword", "newpass02");
        // The re-login question appears only after saving, and by then the server already holds
        // the new password.
        app.click("xyyou_bt_confirm", () -> dialogShows("是否立即重新登录？"));
        assertEquals("newpass02", app.server.passwords.get("player01"));
        // 好的: logged out, then the game's SDKLogin opens the password page for the account
        MainActivityBase.callbacks.clear();
        ShadowDialog.getLatestDialog().findViewById(id("xyyou_tv_cancel_dialog")).performClick();
        // Callbacks were cleared just before, so this logout can only come from the dialog's
        // button.
        app.until(() -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT) != null);
        app.game().SDKLogin();
        app.until(() -> app.top() instanceof XYLoginThemeActivity);
        // The login screen comes back with the logged-out account already filled in.
        assertEquals("player01", app.text("xy_et_account_login"));
        app.type("xy_et_password_login", "secret01");
        app.click("xy_btn_action_login", app::answered);
        // The old password is refused once the change is saved.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        app.type("xy_et_password_login", "newpass02");
        app.click("xy_btn_action_login", () -> login() != null);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aPasswordIsSetByTheBoundPhonesSms() throws Exception {
        Login app = new Login();
        app.server.passwords.put("player01", "secret01");
        app.server.phones.put("player01", PHONE);
        app.logIn("player01", "secret01", () -> login() != null);
        app.server.passwords.remove("player01"); // as for an account made by phone login: no password set
        openPasswordEntry(app, "设置密码");
        // The bound phone is shown masked, the first three and last four digits kept.
        assertEquals("138****0001", app.text("xyyou_tv_inbind_phone"));
        app.click("xyyou_bt_inbind_phone", () -> shown(app, "xyyou_lly_inputcode"));
        // The code sent to the bound phone leads straight to the new-password step, with no old
        // password asked.
        code(app, "xyyou_verificationcodeview", app.server.smsCodes.get(PHONE), () -> app.text("xyyou_tv_title").equals("请设置新密码"));
        app.type("xyyou_edit_account_setnewpassword", "newpass02");
        app.click("xyyou_bt_confirm", () -> dialogShows("是否立即重新登录？"));
        ShadowDialog.getLatestDialog().findViewById(id("xyyou_tv_ok_dialog")).performClick(); // 暂不
        // Declining the re-login closes the password screen back to the account page, and the
        // password stays saved.
        app.until(() -> app.top() instanceof XYAccountManagementActivity);
        assertEquals("newpass02", app.server.passwords.get("player01"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aPhoneIsBoundAfterRegisterWithTheLastCodeSentAndTheGameLogsIn() throws Exception {
        Login app = new Login();
        app.click("xy_ll_btnaccount_login", () -> true);
        // Registering fills the account field with a name the app chooses, read back as the new
        // account.
        app.click("xy_tv_register_login", () -> !app.text("xy_et_account_login").isEmpty());
        String account = app.text("xy_et_account_login");
        // After registering, the action button counts down to starting the game, showing 1 to 4
        // seconds; the bind-phone button is pressed within that time.
        app.click("xy_btn_action_login", () -> app.text("xy_btn_action_login").matches("开始游戏（[1-4]s）"));
        app.click("xy_btn_bindPhone_login", () -> true);
        assertEquals("输入手机号", app.text("xy_tv_title_login"));
        app.type("xy_et_phone_login", PHONE);
        app.click("xy_btn_action_login", () -> shown(app, "xy_rl_code_login"));
        // first is the code of the first send; the resend must replace it in smsCodes.
        String first = app.server.smsCodes.get(PHONE);
        // a minute later the code is sent again; the new code goes with the new send
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        app.click("xy_tv_send_login", () -> !first.equals(app.server.smsCodes.get(PHONE)));
        // Only the latest code is typed, and success shows the bind-success page.
        code(app, "xy_cv_code_login", app.server.smsCodes.get(PHONE), () -> shown(app, "xy_ll_succlogin_login"));
        assertEquals("恭喜，手机绑定成功！", app.text("xy_tv_bindsucc_login"));
        // The server now holds the phone against the registered account.
        assertEquals(PHONE, app.server.phones.get(account));
        assertNull(login()); // the bind-success page, then the login
        app.until(() -> login() != null);
        assertEquals(app.server.uids.get(account), new JSONObject(login()).getString("userid"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    /** Risk checks on for password logins (type 2), on the risk platform plat. */
    private static void riskChecks(StandInServer s, String plat) {
        s.sdkSettings.put("risk_control_status", "1");
        s.sdkSettings.put("risk_control_plat", plat);
        // A JSON array of login types to check; only "2", the password login, is listed.
        s.sdkSettings.put("risk_control_select", "[\"2\"]");
        // A JSON object keyed by game id 423, handed to the risk platform as the app's setting.
        s.sdkSettings.put("risk_control_app_ext", "{\"423\":\"xy-game-423\"}");
    }

    /** From the login screen: 忘记密码, self-help, the account, its phone's code (a wrong one first), the new password; ends on the success page. */
    private static Activity resetPassword(Login app, String account, String password, boolean wrongCodeFirst) throws Exception {
        app.click("xy_ll_btnaccount_login", () -> true);
        app.click("xy_tv_forgetpw_login", () -> app.top() instanceof XYForgetPWActivity);
        // The screen is kept because later screens may cover it; the last wait reads its success
        // view directly.
        Activity forget = app.top();
        app.click("xy_btn_zizhu_forgetpw", () -> true);
        app.type("xy_et_account_forgetpw", account);
        // The account must have a phone in the server map, or the mask check below fails on null.
        String phone = app.server.phones.get(account);
        // Waits until the server has recorded a code for that phone and its reply has come back.
        app.click("xy_btn_action_forgetpw", () -> app.server.smsCodes.containsKey(phone) && app.answered());
        // For 13800000001 this expects 138 + **** + 0001.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), app.text("xy_tv_phone_forgetpw"));
        if (wrongCodeFirst) {
            code(app, "xy_cv_code_forgetpw", "000000", app::answered);
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        }
        // The code is right once the new-password block shows.
        code(app, "xy_cv_code_forgetpw", app.server.smsCodes.get(phone), () -> shown(app, "xy_ll_password_forgetpw"));
        // The new password field shares its id name with the login screen's password field.
        app.type("xy_et_password_login", password);
        // a risk check may open a screen over the success page
        app.click("xy_btn_action_forgetpw", () -> forget.findViewById(id("xy_rl_succ_forgetpw")).isShown());
        return forget;
    }

    /** The user centre's account tile opens the account page; its password entry (label) opens the password screen. */
    private static void openPasswordEntry(Login app, String label) throws Exception {
        // Opens account management for the game's activity directly, as the user centre's account
        // tile does.
        XYLoginCenter.instance().accountManagement(app.game());
        // Waits for the labelled entry as well as the page, so the click below finds it.
        app.until(() -> app.top() instanceof XYAccountManagementActivity
                && find(app.top().getWindow().getDecorView(), TextView.class, label) != null);
        find(app.top().getWindow().getDecorView(), TextView.class, label).performClick();
        app.until(() -> app.top() instanceof XYSetthePasswordActivity);
    }

    /** Types a 6-digit code into the code view with this id (its last digit hands the code on), then runs until done. */
    private static void code(Login app, String id, String code, BooleanSupplier done) throws Exception {
        // The code view's children are one EditText per digit; every cell is filled, so code must
        // have at least as many characters as there are cells or substring throws.
        ViewGroup cells = (ViewGroup) app.view(id);
        for (int i = 0; i < cells.getChildCount(); i++) {
            ((EditText) cells.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        app.until(done);
    }

    /**
     * False both for an id that finds no view and for a hidden one.
     */
    private static boolean shown(Login app, String id) {
        View v = app.view(id);
        return v != null && v.isShown();
    }

    /**
     * Only the latest dialog counts, only while it is showing, and its text must equal one
     * TextView's text exactly.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, text) != null;
    }

    /**
     * Looks the id name up in the app's own package; getIdentifier returns 0 for an unknown name.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The first view of this type under v (with this text, unless text is null). */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
