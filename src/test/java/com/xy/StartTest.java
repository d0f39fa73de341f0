package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.fusiontsjl.MainActivity;
import com.xy.fusiontsjl.MyApp;
import com.xy.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start as the manifest joins it (StartApp's walk, without pictures). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartEndsOnTheLoginScreenInTheSettingsTheme() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            StartApp start = new StartApp();
            // With pngDir null, draw returns at once and no files are written.
            start.pngDir = null;
            start.walk();
            assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
            List<Class<?>> opened = new ArrayList<>();
            start.screens.forEach(c -> opened.add(c.get().getClass()));
            // Any extra screen, even one closed again, stays in screens and would break this list.
            assertEquals(List.of(GameSplashActivity.class, MainActivity.class, XYLoginThemeActivity.class), opened);
            Activity login = start.top();
            assertTrue(!login.isFinishing() && login.getWindow().getDecorView().isShown());
            assertEquals(List.of(), start.problems());
            // SDK init ran against the server: its config, and the settings' theme "1" (the default skin)
            assertTrue(XYSdkPresenter.config != null && XYSdkPresenter.isSdkSettings);
            assertTrue(XYLoginCenter.instance().isXYTheme);
            assertEquals("xy3default", ChannelConfig2.channel);
        } finally {
            server.stop();
        }
    }
}
