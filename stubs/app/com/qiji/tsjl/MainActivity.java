// Stand-in for the game host's engine activity (com.qiji.tsjl.MainActivity); everything is in com.mu.MainActivityBase.
package com.qiji.tsjl;

import com.mu.MainActivityBase;

public class MainActivity extends MainActivityBase {
}
