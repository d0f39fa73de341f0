package com.xy.praise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.xy.Answers;
import com.xy.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PraiseTest {
    private final StandInServer server = new StandInServer();
    private final Answers answers = new Answers();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // A mutable map, since a test later adds channelUrl to it.
        server.praise.put("u1/423", new HashMap<>(Map.of("isSubmit", "0", "isGet", "1")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stateIsWhatTheServerHolds() throws Exception {
        PraiseManager.getInstance().checkPraiseState("u1", "423", "7", answers);
        Bundle state = (Bundle) answers.await();
        // The default true makes this fail when SUBMIT_IMAGE is missing as well as when it is
        // true.
        assertFalse(state.getBoolean("SUBMIT_IMAGE", true));
        assertTrue(state.getBoolean("GET_GIFT"));

        Answers refused = new Answers();
        PraiseManager.getInstance().checkPraiseState("nobody", "423", "7", refused);
        // An unknown uid is answered with the server's refusal text.
        assertEquals("1 unknown user or game", refused.await());
    }

    @Test
    public void goPraiseDialogLeadsToASubmit() throws Exception {
        PraiseManager pm = PraiseManager.getInstance();
        SubInfo info = new SubInfo();
        info.uid = "u1";
        info.token = "tk";
        info.userName = "zhang";
        info.sid = "s9";
        info.roleId = "r5";
        info.channel = "xy";
        info.gameId = "423";
        info.fgameId = "7";
        // the store holds no channelUrl: the "go praise" dialog shows
        pm.goPraise(activity, info, "", answers);
        assertNull(((Bundle) answers.await()).getString("CHANNEL_URL"));
        // Cleared so the earlier answer is not read again by the next await.
        answers.got.clear();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", button.getText().toString());
        button.performClick();
        // The dialog's dismissal after the click is posted, so the looper is idled before checking
        // it closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Confirming starts an image picker for result with request code 1020; feeding that code
        // back to onActivityResult sends the submit.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1020, pick.requestCode);
        assertEquals("image/*", pick.intent.getType());
        pm.onActivityResult(1020, Activity.RESULT_OK, new Intent());
        assertTrue(((Bundle) answers.await()).getBoolean("SUBMIT_IMAGE"));
        // The submit carries every SubInfo field under the server's form names.
        assertEquals(Map.of("uid", "u1", "token", "tk", "username", "zhang", "sid", "s9", "roleid", "r5",
                "qudao", "xy", "gameid", "423", "fgameid", "7"), server.submits.get("u1/423"));
        answers.got.clear();

        // with a channelUrl in the store, the game gets it and no dialog shows
        server.praise.get("u1/423").put("channelUrl", "market://details?id=game");
        pm.goPraise(activity, info, "", answers);
        assertEquals("market://details?id=game", ((Bundle) answers.await()).getString("CHANNEL_URL"));
        // The same dialog still being the latest shows that no new dialog was built.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void galleryToastsWhenNoAppAnswers() {
        // With checkActivities on, a start that no activity resolves fails, so openGallery falls
        // back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PraiseManager.openGallery(activity);
        assertEquals("未找到文件管理应用，请安装文件管理应用后再试", ShadowToast.getTextOfLatestToast());
    }
}
