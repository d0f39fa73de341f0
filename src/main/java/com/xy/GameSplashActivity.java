/*
 * Sets the static hot-update config (game id, channel, pId, debug off) before the base activity's
 * onCreate runs. It then starts the hot-update manager with a version-manifest URL and
 * MainActivity.class, and logs the URL first.
 */
package com.xy;

import android.os.Bundle;

import com.mu.update.ConfigInfo;
import com.mu.update.HotUpdateMgr;
import com.qiji.tsjl.FirstActivity;
import com.xy.fusiontsjl.MainActivity;
import com.xy.mid_common.utils.LogUtil;

public class GameSplashActivity extends FirstActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConfigInfo.SDKGameID="423";
        ConfigInfo.Channel = "5";
        ConfigInfo.pId = "5";
        ConfigInfo.isDebugState = false;
        super.onCreate(savedInstanceState);
        EnterGame();
    }


    @Override
    public void EnterGame() {
        LogUtil.e("EnterGame:" + "https://hotupdate.example/v3/Android/Version.json");
        HotUpdateMgr.getInstance().Init(this, MainActivity.class, "https://hotupdate.example/v3/Android/Version.json", true);
    }
}
