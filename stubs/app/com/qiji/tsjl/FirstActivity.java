// Stand-in for the game host's launcher activity (com.qiji.tsjl.FirstActivity): a bare Activity.
package com.qiji.tsjl;

import android.app.Activity;

public class FirstActivity extends Activity {

    /** Overridden by the splash, which calls it itself. */
    public void EnterGame() {
    }
}
