/*
 * A process-wide singleton holding pay settings the game sets up front. initConfig stores the game
 * id and fetches the real-name pay rules into StringUtils. setGDT stores three tracking values.
 * launchPayDialog hands an order to XYPayDialogActivity through Intent extras. The only link back
 * from that screen is payCallback, which the screen reads and clears when it reports.
 * encryptParams is independent of the rest and only wraps CryptoUtils.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.CryptoUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 支付入口：游戏 id、广点通参数、充值实名规则，打开支付页，给上报参数签名
 */
public class XYPayCenter {

    /** Key of the report signs made by encryptParams; a setting shared with the SDK's server. */
    public static String SIGN_KEY = "xysdk-sign-key";

    private static XYPayCenter instance;

    /**
     * Empty until initConfig runs.
     */
    public String gameId = "";
    public String gdtId = "";
    public String gdtSec = "";
    public String gdtPackage_id = "";
    public XYUpdateCallback xyUpdateCallback;

    // The listener of the pay screen now open; the screen reports to it once.
    XYPayCallback payCallback;

    private XYPayCenter() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance; after that it
     * always returns the same object.
     */
    public static synchronized XYPayCenter instance() {
        if (null == instance) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    /**
     * Keeps the game id and loads the pay rules the real-name screens show in the pay flow
     * (StringUtils.realnamerules / realnameremindcopywriter). A failed load keeps the defaults.
     */
    public void initConfig(Activity activity, String gameId) {
        this.gameId = gameId;
        StringBuilder params = new StringBuilder("&gameid=" + gameId);
        Soul.loopGet(StringUtils.AESencryption(activity, params, "https://www.sdkhost.example/sdkv3/pay/payConfig"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess()) {
                            Logger.debug("payConfig: " + resp.msg);
                            return;
                        }
                        try {
                            JSONObject config = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                            // optInt and optString give 0 and the empty string for absent keys, so
                            // a successful reply without these fields overwrites the earlier
                            // values with 0 and the empty string.
                            StringUtils.realnamerules = config.optInt("realnamerules");
                            StringUtils.realnameremindcopywriter = config.optString("realnameremindcopywriter");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void setGDT(String appId, String appName, String packageId) {
        gdtId = appId;
        gdtSec = appName;
        gdtPackage_id = packageId;
    }

    /** The sign of report parameters: the plain text encrypted with SIGN_KEY, its IV made from time. */
    public String encryptParams(String plain, String time) {
        try {
            // Any failure is printed and turned into an empty string, so callers always get a
            // String and never an exception.
            return CryptoUtils.encrypt(plain, SIGN_KEY, time);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens the pay screen for the game's order; its result goes to payCallback. Without a
     * logged-in user there is no one to pay for, so it fails at once.
     */
    public void launchPayDialog(Activity activity, XYPayCallback payCallback, String rolename, String roleid,
                                String serverid, String amount, String rolelevel, String billNo, String orderId,
                                String extra1, String gameId, String extra2, String extra3) {
        // Checked before payCallback is stored, so a refused launch never replaces the listener of
        // a screen already open.
        if (!XYLoginCenter.instance().isLogined()) {
            ToastUtils.show(activity, "请先登录", 2);
            if (payCallback != null) {
                payCallback.onPayFail(-1, "请先登录");
            }
            return;
        }
        // Only one listener is kept: a newer launch replaces it, and the screen that reports first
        // consumes whatever is stored.
        this.payCallback = payCallback;
        Intent intent = new Intent(activity, XYPayDialogActivity.class);
        intent.putExtra("rolename", rolename);
        intent.putExtra("roleid", roleid);
        intent.putExtra("serverid", serverid);
        intent.putExtra("amount", amount);
        intent.putExtra("rolelevel", rolelevel);
        // Extra keys are lower-case (billno, orderid); XYPayDialogActivity reads them by these
        // exact names.
        intent.putExtra("billno", billNo);
        intent.putExtra("orderid", orderId);
        intent.putExtra("extra1", extra1);
        // The gameId argument of this order is sent, not this.gameId from initConfig.
        intent.putExtra("gameid", gameId);
        intent.putExtra("extra2", extra2);
        intent.putExtra("extra3", extra3);
        activity.startActivity(intent);
    }
}
