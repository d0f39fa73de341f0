/*
 * Tests the first login of an account whose server settings turn on the minor limit: the
 * anti-addiction notice comes up, the user verifies on the real-name screen, and the result
 * depends on the ID number. notice() prepares the server and stops at the notice, verify() fills
 * in and submits the form, and the tests check what the server stored in realCards and whether the
 * game's login callback arrived. A further test reaches the same real-name screen from the user
 * centre after an ordinary login.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.XYAntiAddictionActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.fusiontsjl.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A new account's first login where the game's anti-addiction rules need a real name: the notice, verifying, a minor. */
@RunWith(Login.Fresh.class)
public class RealNameTest {

    private static String login() {
        return MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
    }

    /** Logs player01 in with the limits on; the anti-addiction notice for a user not yet real-named comes up. */
    private static Login notice() throws Exception {
        Login app = new Login(s -> {
            // Set on the server before the app starts; with this setting at 1 the login stops at
            // the notice instead of reaching the game.
            s.sdkSettings.put("nonage_limit_login", "1");
            s.passwords.put("player01", "secret01");
        });
        // Waits for the notice rather than the login callback, since no callback arrives before
        // verifying.
        app.logIn("player01", "secret01", () -> app.top() instanceof XYAntiAddictionActivity);
        assertEquals("温馨提示", app.text("xyyou_tv_title"));
        assertEquals("立即实名", app.text("xyyou_bt_realname"));
        return app;
    }

    /** Types the name and the ID number on the real-name screen and taps 确定. */
    private static void verify(Login app, String card, BooleanSupplier done) throws Exception {
        app.type("et_name", "张三");
        app.type("et_card", card);
        // done is the condition the click waits for; the tests pass a condition that is already
        // true when only a toast is expected.
        app.click("bt_ok", done);
    }

    @Test
    public void anAdultsIdNumberCompletesTheLogin() throws Exception {
        Login app = notice();
        // the notice's links: the notice document, the service page
        assertEquals("https://www.xy.com/fcm.html",
                AgreementTest.document(app, "xyyou_tv_realname", "《关于防止未成年人沉迷网络游戏的通知》"));
        app.click("xyyou_iv_useragreementprivacy_back", () -> app.top() instanceof XYAntiAddictionActivity);
        AgreementTest.tap(app, "xyyou_tv_explain", "咨询客服");
        app.until(() -> app.top() instanceof XYServiceActivity);
        app.top().finish();
        app.until(() -> app.top() instanceof XYAntiAddictionActivity);
        app.click("xyyou_bt_realname", () -> app.top() instanceof XYRealNameActivity);
        // an empty or a malformed ID number: the screen's own message, nothing is sent
        verify(app, "", () -> true);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        verify(app, "11010119900101", () -> true);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.realCards.isEmpty());
        assertNull(login());
        // A full 18-digit number of an adult completes the login; the callback's userid is the id
        // the server gave player01, and the server stores the number under it.
        verify(app, "110101199001011234", () -> login() != null);
        String uid = app.server.uids.get("player01");
        assertEquals(uid, new JSONObject(login()).getString("userid"));
        assertEquals("110101199001011234", app.server.realCards.get(uid));
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void aLoggedInUserVerifiedFromTheUserCentreGetsTheScreenClosed() throws Exception {
        Login app = new Login(s -> s.passwords.put("player01", "secret01"));
        app.logIn("player01", "secret01", () -> login() != null);
        // Opens the real-name screen straight over the game, without the notice; after verifying
        // it closes back to the game.
        XYLoginCenter.instance().getRealName(app.game()); // as the user centre's 实名认证 does
        app.until(() -> app.top() instanceof XYRealNameActivity);
        verify(app, "110101199001011234", () -> app.top() instanceof MainActivity);
        assertEquals("110101199001011234", app.server.realCards.get(app.server.uids.get("player01")));
        app.server.stop();
    }

    @Test
    public void aMinorsIdNumberShowsTheAntiAddictionNoticeAndItsButtonSwitchesAccount() throws Exception {
        Login app = notice();
        app.click("xyyou_bt_realname", () -> app.top() instanceof XYRealNameActivity);
        // A birth date ten years back as eight digits, so 110101, the date and 1238 make the 18
        // digits of a minor's number.
        String birth = LocalDate.now().minusYears(10).toString().replace("-", "");
        verify(app, "110101" + birth + "1238", () -> app.top() instanceof XYAntiAddictionActivity);
        // For a minor the notice stays up with the rules text, and its button changes from 立即实名 to
        // 退出登录.
        assertEquals("根据《关于防止未成年人沉迷网络游戏的通知》规定，未成年人仅在周五六日及节假日20时至21时可游戏",
                app.text("xyyou_tv_realname"));
        assertEquals("退出登录", app.text("xyyou_bt_realname"));
        assertNull(login());
        app.click("xyyou_bt_realname", () -> ShadowDialog.getLatestDialog() != null);
        View ok = ShadowDialog.getLatestDialog().findViewById(app.top().getResources()
                .getIdentifier("xyyou_tv_cancel_dialog", "id", app.top().getPackageName()));
        ok.performClick(); // 确定切换其他账号？ 确定
        // Confirming the switch logs out: the logout callback arrives, no login callback ever did,
        // and the game screen is left on top.
        app.until(() -> MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGOUT) != null);
        assertNull(login());
        assertTrue(app.top() instanceof MainActivity);
        app.server.stop();
    }
}
