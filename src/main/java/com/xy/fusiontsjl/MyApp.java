/*
 * Fills the SDK's static configuration from the build constants when the application starts, then
 * starts application-level SDK setup. onCreate copies game and channel values from BuildConfig
 * into XyConfig and ChannelConfig, then calls Soul.litBonfire and XYSdk.initApplication. The
 * copies come first, so the SDK reads the build values during its init. Context attachment and
 * configuration changes are also forwarded to the SDK after super.
 */
package com.xy.fusiontsjl;

import android.content.Context;
import android.content.res.Configuration;

import com.xy.mid_common.XYSdk;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.ui.CommonApplication;
import com.ys.soul.Soul;

public class MyApp extends CommonApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // These static assignments must come before initApplication, which runs after them.
        XyConfig.gameId = BuildConfig.gameId;
        XyConfig.gameFlag = BuildConfig.gameFlag;
        XyConfig.isInit = BuildConfig.isInit;
        XyConfig.isFaInit = BuildConfig.isFaInit;
        XyConfig.payPackageName = BuildConfig.payPackageName;

        ChannelConfig.appChannel = BuildConfig.appChannel;
        ChannelConfig.cAppId = BuildConfig.cAppId;
        ChannelConfig.cAppKey = BuildConfig.cAppKey;
        ChannelConfig.cAppSecret = BuildConfig.cAppSecret;
        ChannelConfig.cAppPublKey = BuildConfig.cAppPublKey;
        ChannelConfig.xyChannelId = BuildConfig.channelId;
        ChannelConfig.productUnit = BuildConfig.product_unit;
        ChannelConfig.huawei_fenbao = BuildConfig.fenbao;
        // The orientation is set to ORIENTATION_UNDEFINED rather than taken from BuildConfig.
        ChannelConfig.screenOrientation = Configuration.ORIENTATION_UNDEFINED;
        Soul.litBonfire(this,false);
        XYSdk.getInstance().initApplication(this);
    }

    @Override
    public void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        XYSdk.getInstance().attachBaseContext(this, paramContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.getInstance().onConfigurationChanged(this, newConfig);
    }
}
