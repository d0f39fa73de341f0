/*
 * init and onResume only log. The login and purchase reports put their arguments into a JSONObject
 * and hand it to GDTAction.logAction under the action names LOGIN and PURCHASE.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;

/**
 * GDT (广点通) conversion events, handed on to GDTAction.
 */
public class GdtReporter {

    public static void init(Activity activity, String gdtId, String gdtSecret, String packageId) {
        Logger.debug("gdt init " + gdtId + " " + packageId);
    }

    public static void onResume(Activity activity) {
        Logger.debug("gdt onResume");
    }

    /**
     * nickName is sent under "nick". JSONObject.put with a null value drops the key, so a missing
     * id leaves that property out.
     */
    public static void reportLogin(Context context, String uid, String nickName, String imei, String oaid, String from) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("uid", uid);
            properties.put("nick", nickName);
            properties.put("imei", imei);
            properties.put("oaid", oaid);
            properties.put("from", from);
            GDTAction.logAction("LOGIN", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPay(Context context, String uid, String time, int cents, String money, String channel, String payMoney, boolean sameMoney) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("uid", uid);
            properties.put("time", time);
            // cents goes under "value" as a number, while money and payMoney stay strings and
            // sameMoney is a JSON boolean.
            properties.put("value", cents);
            properties.put("money", money);
            properties.put("channel", channel);
            properties.put("pay_money", payMoney);
            properties.put("same_money", sameMoney);
            GDTAction.logAction("PURCHASE", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
