// Stand-in for the Tencent GDT user-action SDK (GDTAction): logs the reported actions.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void logAction(String actionType, JSONObject params) {
        Log.i("GDTAction", "logAction " + actionType + " " + params);
    }
}
