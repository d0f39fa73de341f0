/*
 * Collects every callback answer into one list so a Robolectric test can wait for a single result.
 * Successes store the Bundle or LoginUserInfo as given, and a failure stores its code and message
 * joined by a space. await polls that list while draining the main looper.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.xy.mid_common.bean.LoginUserInfo;
import com.xy.mid_common.callback.LoginVerifyCallback;
import com.xy.praise.Callback;

import java.util.ArrayList;
import java.util.List;

/** Records the answers of a praise or login-verify call ("code msg" for a failure). */
public class Answers implements Callback, LoginVerifyCallback {
    /**
     * All three callbacks append here in arrival order. await asserts exactly one entry, so an
     * instance that already holds an answer fails its next await.
     */
    public final List<Object> got = new ArrayList<>();

    @Override
    public void onSuccess(Bundle bundle) {
        got.add(bundle);
    }

    @Override
    public void onSuccess(LoginUserInfo userInfo) {
        got.add(userInfo);
    }

    @Override
    public void onFail(int code, String msg) {
        got.add(code + " " + msg);
    }

    /** Runs the main looper until the answer came from the OkHttp thread (10 s at most); it must be the only one. */
    public Object await() throws InterruptedException {
        // 500 rounds of a 20 ms sleep make the 10 s bound. Idling the main looper after each sleep
        // runs callbacks posted there, and the loop stops as soon as any answer arrives.
        for (int i = 0; got.isEmpty() && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }
}
