// Stand-in for the game host's activity base (com.mu.MainActivityBase): SDK hooks the game calls and sendCallback.
package com.mu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.mu.update.ConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivityBase extends Activity {
    public static final int CALLBACK_LOGIN = 1;
    public static final int CALLBACK_LOGOUT = 2;

    /** One callback handed to the game. */
    public static final class Callback {
        public final int code;
        public final String json;

        Callback(int code, String json) {
            this.code = code;
            this.json = json;
        }
    }

    /** Every callback sent so far, oldest first (tests read and clear it). */
    public static final List<Callback> callbacks = Collections.synchronizedList(new ArrayList<Callback>());

    /** The json of the last callback with this code, or null. */
    public static String lastCallback(int code) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i).code == code) {
                    return callbacks.get(i).json;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this)); // the game's own screen
    }

    public void sendCallback(int code, String json) {
        Log.i("MainActivityBase", "sendCallback " + code + " " + json);
        callbacks.add(new Callback(code, json));
    }

    public void SDKLogin() {
    }

    public void SDKLogout() {
    }

    public void SDKPay(String rmb, String sdkUid, String roleName, String itemId, String itemName, String roleId,
                       String serverId, String orderId, String callbackUrl, String extra1, String extra2,
                       String roleServer, String roleLevel) {
    }

    public void SDKLoginGame(String sdkUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                             String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
    }

    public void SDKCreateRole(String sdkUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                              String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
    }

    public void SDKPlayerInfo(String sdkUid, String sdkSid, String sdkRole, String roleName, String serverName, String roleRank,
                              String roleArea, String guildName, String partyName, String createRoleTime, String vipLevel) {
    }

    public String SDKChannelId() {
        return ConfigInfo.Channel;
    }

    public void showUserAgrement() {
    }

    public void helpService(String sdkUid, String serverId, String roleName, String roleId) {
    }
}
