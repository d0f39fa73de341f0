package com.xy.mid_common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.xy.Answers;
import com.xy.mid_common.bean.LoginUserInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
    private final StandInServer server = new StandInServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.channelTokens.put("tk1", "u1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        XyConfig.isInit = false;
        XyConfig.isFaInit = false;
    }

    /**
     * Sends the token as a query fragment and blocks until the callback answers, returning the
     * user on success or the failure text.
     */
    private Object verify(String token) throws Exception {
        Answers answers = new Answers();
        ChannelLoginUtil.loginVerify(activity, "9", new StringBuilder("&token=" + token), answers);
        return answers.await();
    }

    @Test
    public void plainAndEncryptedRepliesHandOverTheUser() throws Exception {
        XyConfig.isInit = true;
        assertEquals("u1", ((LoginUserInfo) verify("tk1")).id);
        XyConfig.isInit = false;
        XyConfig.isFaInit = true;
        LoginUserInfo user = (LoginUserInfo) verify("tk1");
        assertEquals("u1", user.id);
        assertEquals("tk1", user.token);
    }

    @Test
    public void refusalNetworkFailureAndNoChannelReachOnFail() throws Exception {
        XyConfig.isInit = true;
        // An unknown token gives "-1 ", a stopped server "-2 ", and with neither flag set even a
        // good token fails with "-1 ".
        assertEquals("-1 ", verify("bad"));
        server.stop();
        assertEquals("-2 ", verify("tk1"));
        XyConfig.isInit = false;
        assertEquals("-1 ", verify("tk1"));
    }
}
