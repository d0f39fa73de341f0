/*
 * Runs the review-reward flow through a lazily created singleton, using three server URLs held by
 * AntiAddictionManager. goPraise stores the SubInfo and Callback in public fields and requests the
 * channel URL. The screenshot pick comes back through onActivityResult once the host forwards it,
 * and that method reads the same fields to submit the form, so goPraise must run first.
 * checkPraiseState works on its own and reports whether an image was submitted and a gift
 * received. Every query string is sent encrypted by CryptUtil.encryptParams.
 */
package com.xy.praise;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.xy.okgo.OkGo;
import com.xy.okgo.callback.JsonCallback;
import com.xy.okgo.model.Response;
import com.xy.okgo.request.GetRequest;
import com.xy.praise.bean.AesResp;
import com.xy.praise.bean.CommonResp;
import com.xy.praise.bean.DataResp;

/**
 * 提交好评管理
 */
public class PraiseManager {

    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static PraiseManager instance;

    /**
     * Set by goPraise and read later by onActivityResult; a later goPraise call overwrites them.
     */
    public Callback callback;
    public SubInfo info;

    /**
     * Matched against the incoming request code in onActivityResult; openGallery passes the same
     * value 1020 as a literal.
     */
    private final int requestCode = 1020;

    public static PraiseManager getInstance() {
        if (instance == null) {
            synchronized (PraiseManager.class) {
                if (instance == null) {
                    instance = new PraiseManager();
                }
            }
        }
        return instance;
    }

    private PraiseManager() {
    }

    /**
     * Asks the system for any image picker over external media. When no app handles the intent, a
     * toast is shown instead of an exception escaping.
     */
    public static void openGallery(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, 1020);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到文件管理应用，请安装文件管理应用后再试", Toast.LENGTH_SHORT).show();
        }

    }

    /** The picked screenshot (request 1020) submits {@link #info}; the reply goes to {@link #callback}. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            submitInfo(info, callback);
        }
    }

    /**
     * Builds an ampersand-prefixed query such as &uid=7&token=... from every SubInfo field in a
     * fixed order; null fields are appended as the text null by StringBuilder. The reply goes to a
     * SubmitCallback holding this manager and the callback.
     */
    void submitInfo(SubInfo info, Callback callback) {
        StringBuilder json = new StringBuilder();
        json.append("&uid=");
        json.append(info.uid);
        json.append("&token=");
        json.append(info.token);
        json.append("&username=");
        json.append(info.userName);
        json.append("&sid=");
        json.append(info.sid);
        json.append("&roleid=");
        json.append(info.roleId);
        json.append("&qudao=");
        json.append(info.channel);
        json.append("&gameid=");
        json.append(info.gameId);
        json.append("&fgameid=");
        json.append(info.fgameId);
        ((GetRequest) OkGo.get(AntiAddictionManager.submitUrl).params(CryptUtil.encryptParams(json))).execute(new SubmitCallback(this, callback));
    }

    /**
     * Reads the label from the package's ApplicationInfo; any failure is logged and an empty name
     * is returned.
     */
    static String getAppName(Activity activity) {
        String applicationName = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            applicationName = applicationInfo.loadLabel(packageManager) + "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return applicationName;
    }

    /** Asks the user's channel URL; with none, a dialog leads to the gallery and the screenshot submits info. */
    public final void goPraise(final Activity activity, final SubInfo info, final String tip, final Callback callback) {
        // Stored before the request so the later screenshot submission can use them.
        this.info = info;
        this.callback = callback;
        GetRequest<CommonResp<AesResp>> request = OkGo.<CommonResp<AesResp>>get(AntiAddictionManager.channelUrlUrl).params(CryptUtil.encryptParams(gameQuery(info.uid, info.gameId, info.fgameId)));
        request.execute(new ChannelUrlCallback(this, callback, activity, tip));
    }

    /** The query of the state and channel URL requests. */
    private static StringBuilder gameQuery(String uid, String gameId, String subId) {
        // For uid 7, game 3 and sub 5 this yields &uid=7&gameid=3&fgameid=5, with subId sent as
        // fgameid.
        StringBuilder json = new StringBuilder();
        json.append("&uid=");
        json.append(uid);
        json.append("&gameid=");
        json.append(gameId);
        json.append("&fgameid=");
        json.append(subId);
        return json;
    }

    /**
     * Unlike goPraise, this stores nothing on the manager and takes its ids directly.
     */
    public final void checkPraiseState(final String uid, final String gameId, final String subId, final Callback callback) {
        GetRequest<CommonResp<AesResp>> request = OkGo.<CommonResp<AesResp>>get(AntiAddictionManager.praiseStateUrl).params(CryptUtil.encryptParams(gameQuery(uid, gameId, subId)));
        request.execute(new JsonCallback<CommonResp<AesResp>>() {
            @Override
            public final void onSuccess(Response<CommonResp<AesResp>> response) {
                if (callback == null) {
                    return;
                }

                try {
                    CommonResp<AesResp> resp = response.body();
                    // The server's success flag decides between decoding the AesResp payload and
                    // passing its errNo and msg to onFail.
                    if (resp.isSuccess()) {

                        String json = CryptUtil.decrypt(resp.result.o, resp.result.t);
                        DataResp dataResp = new Gson().fromJson(json, DataResp.class);
                        Bundle bundle = new Bundle();
                        // Each flag goes into the Bundle only when the server sent a non-empty
                        // value, and it is true only for the string 1. A missing flag leaves the
                        // key absent rather than false.
                        if (!TextUtils.isEmpty(dataResp.isSubmit)) {
                            boolean isSubmit = TextUtils.equals("1", dataResp.isSubmit);
                            bundle.putBoolean("SUBMIT_IMAGE", isSubmit);
                        }
                        if (!TextUtils.isEmpty(dataResp.isGet)) {
                            boolean isGet = TextUtils.equals("1", dataResp.isGet);
                            bundle.putBoolean("GET_GIFT", isGet);
                        }
                        callback.onSuccess(bundle);
                    } else {
                        callback.onFail(resp.errNo, resp.msg);
                    }
                } catch (Exception e) {
                    // Decrypt or parse errors, including a null body or result, report the HTTP
                    // code and message.
                    callback.onFail(response.code(), response.message());
                }
            }

            @Override
            public final void onError(Response<CommonResp<AesResp>> response) {
                super.onError(response);

                if (callback == null) {
                    return;
                }

                // A null or empty transport message becomes an empty string.
                String msg = TextUtils.isEmpty(response.message()) ? "" : response.message();
                callback.onFail(response.code(), msg);
            }
        });
    }
}
