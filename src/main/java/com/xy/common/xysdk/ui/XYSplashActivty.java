package com.xy.common.xysdk.ui;

import android.app.Activity;

/**
 * The SDK splash (sic "Activty"): XYSdkPresenter.onStart skips the shake sensor for it. Nothing
 * starts it.
 */
public class XYSplashActivty extends Activity {
}
