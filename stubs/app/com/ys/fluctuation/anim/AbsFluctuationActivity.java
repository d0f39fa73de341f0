// Stand-in for the reveal-animation activity base (com.ys.fluctuation.anim): no animation, just its end hooks.
package com.ys.fluctuation.anim;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class AbsFluctuationActivity extends Activity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The open animation "ends" right after the first layout pass.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onAnimationFinish();
                }
            }
        });
    }

    /** Called when the open animation has ended. */
    public abstract void onAnimationFinish();

    /** Called once the panel has closed (after finish). */
    public void resumeLogin() {
    }

    @Override
    public void finish() {
        super.finish();
        resumeLogin();
    }
}
