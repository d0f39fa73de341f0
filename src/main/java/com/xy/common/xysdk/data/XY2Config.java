/*
 * Holds the app ids and names set for each ad channel in sdkConfig, plus a permission strategy
 * string. Each is*() check is true only for a non-null, non-empty value. An empty string from the
 * server therefore counts the same as a missing key.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * sdkConfig：各投放渠道的 id，is*() 表示对应字段已配置
 */
public class XY2Config {

    public String tappid;

    public String tappname;

    public String kappid;

    public String kappname;

    public String ucappid;

    public String ucappname;

    public String baiduappid;

    public String baiduappname;

    public String baidusosoappid;

    public String baidusosoappname;

    public String gdtappid;

    public String gdtappname;

    public String ydappid;

    /**
     * Has no matching check method, so callers read the field directly.
     */
    public String permission_strategy;

    public boolean isTappid() {
        return !TextUtils.isEmpty(tappid);
    }

    public boolean isTappname() {
        return !TextUtils.isEmpty(tappname);
    }

    public boolean isKappid() {
        return !TextUtils.isEmpty(kappid);
    }

    public boolean isKappname() {
        return !TextUtils.isEmpty(kappname);
    }

    /**
     * The method casing differs from the field names, for example isUCAppid for ucappid and
     * isGDTAppid for gdtappid.
     */
    public boolean isUCAppid() {
        return !TextUtils.isEmpty(ucappid);
    }

    public boolean isUCAppname() {
        return !TextUtils.isEmpty(ucappname);
    }

    public boolean isBaiduAppid() {
        return !TextUtils.isEmpty(baiduappid);
    }

    public boolean isBaiduAppname() {
        return !TextUtils.isEmpty(baiduappname);
    }

    public boolean isBaidusosoAppid() {
        return !TextUtils.isEmpty(baidusosoappid);
    }

    public boolean isBaidusosoAppname() {
        return !TextUtils.isEmpty(baidusosoappname);
    }

    public boolean isGDTAppid() {
        return !TextUtils.isEmpty(gdtappid);
    }

    public boolean isGDTAppname() {
        return !TextUtils.isEmpty(gdtappname);
    }

    public boolean isYDAppid() {
        return !TextUtils.isEmpty(ydappid);
    }
}
