package com.xy.mid_common.ui;

import android.app.Application;

/**
 * Base Application of the fusion layer (MyApp extends it).
 */
public class CommonApplication extends Application {
}
