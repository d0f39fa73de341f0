/*
 * Drives the user-agreement flows end to end under Robolectric against a test server whose
 * settings each test fills. The flows are consent before login with its notice phase, refusal with
 * the exit countdown, the document viewer and its links, and the game's own showUserAgrement call.
 * Also covered are the screens with no settings or callback, and a privacy update shown after
 * login. Each test builds a Login from server settings and the screen to wait for, taps views by
 * resource id name, then checks screens, saved preferences, the server's records and the game's
 * login callback, stopping the server at the end.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mu.MainActivityBase;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserAgreementActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.xy.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The agreement screens as a new user meets them: consent before the first login, the game's call, a privacy update. */
@RunWith(Login.Fresh.class)
public class AgreementTest {

    /** The page the WebView with this id was last told to load (under Robolectric it loads nothing). */
    static String page(Login app, String id) {
        return shadowOf((WebView) app.view(id)).getLastLoadedUrl();
    }

    /** Taps the link of the text view that covers exactly this part of its text. */
    static void tap(Login app, String id, String part) {
        TextView view = (TextView) app.view(id);
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The span's covered text must equal part exactly, brackets included; the first
            // matching link is clicked and later ones are ignored.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(part)) {
                span.onClick(view);
                return;
            }
        }
        // Failing when no link matches keeps a changed text from letting the test pass without a
        // tap.
        throw new AssertionError("no link on " + part + " in " + text);
    }

    private static boolean on(Login app, Class<? extends Activity> screen) {
        // isInstance accepts subclasses and gives false when there is no top activity.
        return screen.isInstance(app.top());
    }

    private static Login consent() throws Exception {
        // Settings under which consent comes before login with a notice afterwards; the second
        // argument names the consent screen as the start condition.
        return new Login(s -> {
            s.sdkSettings.put("agreementSet", "2");
            s.sdkSettings.put("agreementVersion", "3");
            s.sdkSettings.put("notice_show", "1");
        }, a -> on(a, XYUserAgreementActivity.class));
    }

    @Test
    public void consentAgreedIsSavedWithItsVersionAndTheLoginScreenFollowsTheNotice() throws Exception {
        Login app = consent();
        assertEquals("https://www.xy.com/guide.html", page(app, "xyyou2_web_Activity"));
        app.click("tv_xyyou_agree", () -> on(app, XYUserAgreementPrivacyActivity.class));
        // Agreement is stored as 1 together with the settings' version "3".
        assertEquals(1, PreferenceUtils.getUserAgreem(app.top()));
        assertEquals("3", PreferenceUtils.getAgreementVersion(app.top()));
        // the notice phase: the notice page, then the login goes on when it is closed
        assertEquals("通知详情", app.text("xyyou_tv_useragreementprivacytitle"));
        assertEquals("https://www.xy.com/fcm.html", page(app, "xyyou_useragreementprivacy_webview"));
        app.click("xyyou_iv_useragreementprivacy_back", () -> on(app, XYLoginThemeActivity.class));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void consentRefusedCountsDownFourSecondsThenTheAppExits() throws Exception {
        Login app = consent();
        MainActivity game = app.game();
        // The toast counts down; the step waits until it reads the final count of 1.
        app.click("tv_xyyou_disagree", () -> "拒绝将无法使用应用，即将退出APP（1）".equals(ShadowToast.getTextOfLatestToast()));
        // The refuse button stays disabled while the countdown runs.
        assertFalse(app.view("tv_xyyou_disagree").isEnabled());
        app.until(() -> game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid())); // recorded only: the JVM goes on
        assertNull(app.top());
        // Refusal leaves the stored agreement at 0, and no login callback reaches the game.
        assertEquals(0, PreferenceUtils.getUserAgreem(game));
        assertNull(MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN));
        app.server.stop();
    }

    /** Taps the link on part of the text view's text; returns the page the document viewer then loads. */
    static String document(Login app, String id, String part) throws Exception {
        tap(app, id, part);
        // Waits for the viewer to be on top before reading the page it was told to load.
        app.until(() -> on(app, XYUserAgreementPrivacyActivity.class));
        return page(app, "xyyou_useragreementprivacy_webview");
    }

    @Test
    public void theDocumentsOpenFromTheConsentTextsAndBackStepsThroughTheirPages() throws Exception {
        Login app = consent();
        assertEquals("https://www.xy.com/agreement.html", document(app, "xyyou_tv_useragreement_privacy", "《用户协议与隐私政策》"));
        assertEquals("用户协议及隐私协议", app.text("xyyou_tv_useragreementprivacytitle"));
        // xy_righttitle_head switches the viewer from the agreement page to the privacy page.
        app.click("xy_righttitle_head", () -> true);
        assertEquals("https://www.xy.com/privacy.html", page(app, "xyyou_useragreementprivacy_webview"));
        // a link followed on the page, then Back: the page before it, the screen stays
        WebView web = (WebView) app.view("xyyou_useragreementprivacy_webview");
        // Two history entries make Back step within the WebView rather than close the screen.
        shadowOf(web).pushEntryToHistory("https://www.xy.com/privacy.html");
        shadowOf(web).pushEntryToHistory("https://www.xy.com/privacy.html#children");
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.until(() -> true);
        assertEquals("https://www.xy.com/privacy.html", web.getOriginalUrl());
        assertTrue(on(app, XYUserAgreementPrivacyActivity.class));
        app.click("xyyou_iv_useragreementprivacy_back", () -> on(app, XYUserAgreementActivity.class));
        // a protocol link on the guide page opens in the viewer
        WebView guide = (WebView) app.view("xyyou2_web_Activity");
        String protocol = "https://www.xy.com/notice/showProtocol?id=7";
        // True means the guide page's client takes the protocol link itself and opens it in the
        // viewer instead of loading it in place.
        assertTrue(shadowOf(guide).getWebViewClient().shouldOverrideUrlLoading(guide, protocol));
        app.until(() -> on(app, XYUserAgreementPrivacyActivity.class));
        assertEquals(protocol, page(app, "xyyou_useragreementprivacy_webview"));
        // once agreed (and the notice closed), the login screen's agreement text links both documents
        app.click("xyyou_iv_useragreementprivacy_back", () -> on(app, XYUserAgreementActivity.class));
        // Agreeing, then closing the notice, reaches the login screen, whose agreement text is
        // checked next.
        app.click("tv_xyyou_agree", () -> on(app, XYUserAgreementPrivacyActivity.class));
        app.click("xyyou_iv_useragreementprivacy_back", () -> on(app, XYLoginThemeActivity.class));
        assertEquals("https://www.xy.com/agreement.html", document(app, "xy_tv_xieyi_registerlogin", "用户协议"));
        app.click("xyyou_iv_useragreementprivacy_back", () -> on(app, XYLoginThemeActivity.class));
        assertEquals("https://www.xy.com/privacy.html", document(app, "xy_tv_xieyi_registerlogin", "隐私协议"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void theGamesShowUserAgrementHandsTheAgreementToItsCallback() throws Exception {
        Login app = new Login();
        app.game().showUserAgrement();
        app.until(() -> on(app, XYUserAgreementPortraitActivity.class)); // the game is held upright here
        assertEquals("拒绝", app.text("tv_xyyou_disagree"));
        app.click("tv_xyyou_agree", () -> on(app, XYLoginThemeActivity.class));
        // XYSdk.showUserAgrement's callback logs this line under LogUtil's XYSDK tag, the only
        // trace of acceptance reaching the game.
        assertTrue(ShadowLog.getLogsForTag("XYSDK").stream().anyMatch(l -> l.msg.equals("user agreement accepted")));
        assertEquals(1, PreferenceUtils.getUserAgreem(app.top()));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void withoutSettingsOrACallbackTheAgreementScreensCloseOnAgree() throws Exception {
        Login app = new Login();
        // the settings are gone and cannot be had again for now
        app.server.route("/sdkv3/sdkinit/sdkSettings", StandInServer.XYSDK, (path, q) -> StandInServer.reply("1", "busy", null));
        // With the settings cleared and a null callback, agree must still just close each screen.
        XYSdkPresenter.setSettings(null);
        StringUtils.showUserAgrement(app.game(), null);
        app.until(() -> on(app, XYUserAgreementPortraitActivity.class));
        Activity upright = app.top();
        app.click("tv_xyyou_agree", upright::isFinishing);
        // Opens the other agreement screen directly through the login centre with "2".
        XYLoginCenter.instance().userAgreement(app.game(), "2");
        app.until(() -> on(app, XYUserAgreementActivity.class));
        Activity other = app.top();
        app.click("tv_xyyou_agree", other::isFinishing);
        // Agree saves 1 even on this path without settings.
        assertEquals(1, PreferenceUtils.getUserAgreem(other));
        app.server.stop();
    }

    /** An account that agreed privacy version 1, with version 2 in the settings: the update shows after login. */
    private static Login updated() throws Exception {
        Login app = new Login(s -> {
            s.sdkSettings.put("agreementSet", "1");
            s.sdkSettings.put("agreementVersion", "2");
            s.passwords.put("player01", "secret01");
            s.uids.put("player01", "10001");
            // The server keeps agreed privacy versions per uid; the update tests read this map to
            // see what the client sent.
            s.privacyVersions.put("10001", "1");
        });
        app.logIn("player01", "secret01", () -> on(app, XYUserAgreementActivity.class));
        assertEquals("用户协议更新提示", app.text("xyyou_tv_title"));
        assertEquals("https://www.xy.com/privacy_update.html", page(app, "xyyou2_web_Activity"));
        return app;
    }

    @Test
    public void anUpdatedPrivacyAgreedAfterLoginIsSentAndTheScreenCloses() throws Exception {
        Login app = updated();
        app.click("tv_xyyou_agree", () -> app.top() instanceof MainActivity);
        // Agreeing sends the new version, which the server stores for the uid.
        assertEquals("2", app.server.privacyVersions.get("10001"));
        String login = MainActivityBase.lastCallback(MainActivityBase.CALLBACK_LOGIN);
        // The game's login callback carries JSON whose userid is the logged-in uid.
        assertEquals("10001", new JSONObject(login).getString("userid"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }

    @Test
    public void anUpdatedPrivacyRefusedAsksToConfirmThenOpensTheAccountList() throws Exception {
        Login app = updated();
        // Refusing opens a confirmation dialog rather than logging out at once.
        app.click("tv_xyyou_disagree", () -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(app.top().getResources()
                .getIdentifier("xyyou_tv_content_dialog", "id", app.top().getPackageName()));
        assertEquals("是否确认退出登录？", message.getText().toString());
        // The dialog's cancel button leads on to the account list.
        ShadowDialog.getLatestDialog().findViewById(app.top().getResources()
                .getIdentifier("xyyou_tv_cancel_dialog", "id", app.top().getPackageName())).performClick();
        app.until(() -> on(app, XYChangeAccountActivity.class));
        // Nothing was sent on refusal, so the server still holds version 1.
        assertEquals("1", app.server.privacyVersions.get("10001"));
        assertEquals(List.of(), app.start.problems());
        app.server.stop();
    }
}
