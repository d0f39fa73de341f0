/*
 * Base for SDK pages. onCreate registers an ActivityControlReceiver, and onDestroy dismisses the
 * loading dialog and unregisters it, so subclasses must call both supers. Each page has one
 * loading dialog, created on first use and shared by the request helpers and by XYJsonCallback's
 * error path. Verification runs in two flows: sendVerifyCode sends a code to a given phone and
 * returns a verifyId. showCode opens a dialog that asks the server to send a code, then checks the
 * typed code, taking any newer verifyId the server returns. Requests go out as AES-encrypted GETs,
 * and their results are decrypted one field at a time by readField.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * SDK 页面的基类：close_all 广播、加载框、防连点、点击输入框外收起键盘、
 * 短信验证码发送（sendVerifyCode）和登录/绑定返回 status 非 "0" 时的二次验证（showCode）。
 */
public abstract class BaseControlActivity extends Activity {

    /**
     * SEND_CODE_URL serves sendVerifyCode, VERIFY_SEND_URL serves the dialog's first send and its
     * resends, and VERIFY_CHECK_URL serves the dialog's confirm.
     */
    private static final String SEND_CODE_URL = "https://api.gamesdk.example/sdkv3/account/sendSmsCode";
    private static final String VERIFY_SEND_URL = "https://api.gamesdk.example/sdkv3/account/verifySend";
    private static final String VERIFY_CHECK_URL = "https://api.gamesdk.example/sdkv3/account/verifyCheck";

    /**
     * Static, so the one-second throttle in isFastClick is shared by every SDK page rather than
     * kept per page; starting at 0 lets the first call pass.
     */
    private static long lastClickTime = 0;

    private ActivityControlReceiver controlReceiver;
    /**
     * Null until showLoading first runs, then reused for the rest of the page's life.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlReceiver = new ActivityControlReceiver(this);
        // From API 33 the receiver is registered with the not-exported flag, so only the app's own
        // broadcasts reach it; older versions have no such overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, new IntentFilter("activity_control"));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a loading window from outliving the page when a request is still
        // pending at destroy time.
        dismissLoading();
        // Pairs with the registration in onCreate; every page has its own receiver.
        unregisterReceiver(controlReceiver);
        super.onDestroy();
    }

    /**
     * Empty hooks that subclasses may override; nothing in this class calls them.
     */
    public void initDatas() {
    }

    public void setListeners() {
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Calling again while the dialog is up does nothing, so overlapping requests share one
        // spinner, and the first dismissLoading hides it for all of them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden, so several dismiss
        // paths can all run in turn.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 防连点：距上次通过不足 1 秒时返回 true
     */
    public static boolean isFastClick() {
        // Example: a pass at 5000 ms stores 5000. A call at 5800 returns true without updating, so
        // a call at 6000 passes and stores 6000. Blocked calls never push the window forward.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 收起键盘；点击落在当前输入框外时由 dispatchTouchEvent 调用，子类可再收起自己的输入框
     */
    protected void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag that starts inside the field and ends outside
        // leaves the keyboard up.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText && !isTouchInside(focus, ev)) {
                hideKeyboard(focus.getWindowToken());
            }
        }
        // The event is always passed on, so the tap that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInside(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Both sides use screen coordinates, and the edges count as inside. A field at (100, 200)
        // that is 300 by 50 accepts taps with x from 100 to 400 and y from 200 to 250.
        return ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + view.getWidth()
                && ev.getRawY() >= location[1] && ev.getRawY() <= location[1] + view.getHeight();
    }

    /**
     * 发送短信验证码，成功时 callback.success 带回本次的 verifyId。
     * type：1 手机号登录，2 找回/设置密码，4 绑定手机。extra1、extra2 各调用处都传 ""，不发送。
     */
    public void sendVerifyCode(String account, String mobile, int type, String extra1, String extra2,
                               String uid, String token, final XY2CodeCallback callback) {
        // The spinner goes up before the request, and both reply paths below take it down again.
        showLoading();
        // Each pair starts with "&" and values are appended as given; AESencryption turns these
        // parameters and the endpoint into the request URL.
        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&mobile=" + mobile);
        params.append("&type=" + type);
        params.append("&uid=" + uid);
        params.append("&token=" + token);
        Soul.loopGet(StringUtils.AESencryption(this, params, SEND_CODE_URL))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        // super dismisses the spinner through XYJsonCallback before the caller
                        // hears of the failure.
                        super.onError(response);
                        callback.fail();
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (resp.isSuccess()) {
                            // If the result cannot be decrypted or has no verifyId, readField
                            // gives "" and the callback still reports success, with an empty id.
                            callback.success(readField(resp.result, "verifyId"));
                        } else {
                            // A refusal from the server shows its message and reports fail, the
                            // same outcome as a network error.
                            ToastUtils.show(BaseControlActivity.this, resp.msg, 2);
                            callback.fail();
                        }
                    }
                });
    }

    public void sendSmsCode(String account, String mobile, int type, String extra1, String extra2,
                            String uid, String token, XY2CodeCallback callback) {
        sendVerifyCode(account, mobile, type, extra1, extra2, uid, token, callback);
    }

    /**
     * 二次验证：登录/绑定等返回的 status 不为 "0" 时，服务器要求对 verifyId 做一次短信验证。
     * 弹窗打开即请服务器向该账号的手机发送验证码，输入后校验；通过时 callback.success(verifyId)，取消时 callback.fail()。
     * flag "1" 表示紧接注册之后的验证；verifyType 是发送短信用的类型（0 由服务器决定）。
     */
    public void showCode(final int status, final String flag, final int verifyType, String verifyId,
                         final XY2LoginCallBack callback) {
        // Kept in a one-element array so the listeners and sendCodeForVerify can replace the id
        // after a send or resend; every later request reads currentId[0].
        final String[] currentId = {verifyId};
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it. Its only exits are the cancel button, which
        // reports fail, and a passed check, which reports success.
        dialog.setCancelable(false);

        int padding = DensityUtils.dp2px(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(ViewStyleUtils.createBackground(this, XYTheme.backgroundColor, XYTheme.UIRadius));

        TextView titleText = new TextView(this);
        titleText.setText("安全验证");
        titleText.setGravity(Gravity.CENTER);
        ViewStyleUtils.setTextStyle(titleText, XYTheme.accountSize, XYTheme.primaryColor);
        layout.addView(titleText);

        final TextView tipText = new TextView(this);
        tipText.setText("为保障账号安全，请输入短信验证码");
        ViewStyleUtils.setTextStyle(tipText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        layout.addView(tipText);

        final EditText codeEdit = new EditText(this);
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(codeEdit);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Created in this order, so cancel sits left, resend in the centre and confirm on the
        // right, each taking a third of the width.
        TextView cancelButton = addButton(buttonLayout, "取消", XYTheme.supportColor);
        TextView resendButton = addButton(buttonLayout, "重新发送", XYTheme.highlightColor);
        TextView okButton = addButton(buttonLayout, "确定", XYTheme.mainColor);
        layout.addView(buttonLayout);

        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.fail();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend asks for a new code against the latest id, shows no spinner, and leaves
                // the dialog open.
                sendCodeForVerify(status, flag, verifyType, currentId, tipText);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // An empty entry is rejected with a toast, and no request is made.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(BaseControlActivity.this, "请输入验证码", 1);
                    return;
                }
                showLoading();
                // The check carries the same verifyId, status, type and flag as the send, plus the
                // code.
                StringBuilder params = verifyParams(status, flag, verifyType, currentId[0]);
                params.append("&code=" + code);
                Soul.loopGet(StringUtils.AESencryption(BaseControlActivity.this, params, VERIFY_CHECK_URL))
                        .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, BaseControlActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                dismissLoading();
                                XYCommonResp<EncryptedPayload> resp = response.body();
                                if (resp.isSuccess()) {
                                    String id = readField(resp.result, "verifyId");
                                    dialog.dismiss();
                                    // The id from the check reply is preferred. When it is empty
                                    // the latest id from the sends is used instead, which is the
                                    // original verifyId if no send reply carried one.
                                    callback.success(TextUtils.isEmpty(id) ? currentId[0] : id);
                                } else {
                                    // A refused code leaves the dialog open for another try; a
                                    // network error likewise only drops the spinner, through
                                    // XYJsonCallback.
                                    ToastUtils.show(BaseControlActivity.this, resp.msg, 2);
                                }
                            }
                        });
            }
        });
        // The dialog is on screen before the first send goes out, so the tip text that the send
        // reply updates is already showing.
        dialog.show();
        sendCodeForVerify(status, flag, verifyType, currentId, tipText);
    }

    public void showCode(int status, int verifyType, String verifyId, final XY2CodeCallback callback) {
        // Adapter for callers holding an XY2CodeCallback. flag is fixed at "0", meaning the check
        // does not follow a registration, and both outcomes are forwarded unchanged.
        showCode(status, "0", verifyType, verifyId, new XY2LoginCallBack() {
            @Override
            public void success(String message) {
                callback.success(message);
            }

            @Override
            public void fail() {
                callback.fail();
            }
        });
    }

    // 请服务器向 verifyId 对应账号的手机发送验证码；回复里的 verifyId（如有）替换当前的
    private void sendCodeForVerify(int status, String flag, int verifyType, final String[] currentId, final TextView tipText) {
        // Sends run without a spinner; a failure only shows a toast, and the user can press
        // resend.
        Soul.loopGet(StringUtils.AESencryption(this, verifyParams(status, flag, verifyType, currentId[0]), VERIFY_SEND_URL))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (resp.isSuccess()) {
                            String id = readField(resp.result, "verifyId");
                            if (!TextUtils.isEmpty(id)) {
                                currentId[0] = id;
                            }
                            // Rewritten after every successful send with the phone from that
                            // reply, as formatted by StringUtils.getPhone.
                            tipText.setText("验证码已发送至 " + StringUtils.getPhone(readField(resp.result, "mobile")));
                        } else {
                            ToastUtils.show(BaseControlActivity.this, resp.msg, 2);
                        }
                    }
                });
    }

    /**
     * Shared by send and check so both name the same verifyId, status, type and flag; as in
     * sendVerifyCode, each pair starts with "&".
     */
    private StringBuilder verifyParams(int status, String flag, int verifyType, String verifyId) {
        StringBuilder params = new StringBuilder();
        params.append("&verifyId=" + verifyId);
        params.append("&status=" + status);
        params.append("&type=" + verifyType);
        params.append("&flag=" + flag);
        return params;
    }

    private TextView addButton(LinearLayout parent, String text, String color) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(this, 10);
        button.setPadding(padding, padding, padding, padding);
        ViewStyleUtils.setTextStyle(button, XYTheme.buttonSize, color);
        // Zero width with weight 1 splits the row evenly among however many buttons are added.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    // 解密 result 后读取一个字段，读不到时为 ""
    private static String readField(EncryptedPayload payload, String name) {
        try {
            // The payload is decrypted with the key it carries, and optString yields "" for a
            // missing field. Any exception, including one from a null payload, is printed and also
            // ends in "".
            return new JSONObject(StringUtils.AESdecrypt(payload.data, payload.key)).optString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
