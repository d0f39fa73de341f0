/*
 * Runs a forgotten-password flow in one activity: choose a recovery method, enter an account,
 * verify the bound phone by SMS code, set a new password, then show success and sign in with the
 * new credentials. All steps share one layout. showStep hides every step container and shows the
 * one for the requested step, while stepHistory records the visited steps so the back icon and the
 * system back key can return to the previous one. The account, phone and password are kept in
 * fields between steps and reused by later requests. After step 5, checkRiskControl decides
 * whether a risk check must pass first, and every successful path ends by posting message 0 to
 * messageHandler, which logs in three seconds later.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.CaptchaResult;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.Interface.SlidingCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.RiskControlManager;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.xy.common.xysdk.widget.MaxLengthFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Every request here follows one pattern. Parameters are appended as "&key=value" pairs to a
 * StringBuilder and passed with the endpoint to StringUtils.AESencryption, and the result is
 * executed through Soul.loopGet. A successful body carries an EncryptedPayload whose data and key
 * go to StringUtils.AESdecrypt before Gson parses the JSON; a body whose isSuccess() is false has
 * its msg shown as a toast. Step numbers: 1 method choice, 2 account entry, 3 phone verification,
 * 4 new password, 5 success.
 */
public class XYForgetPWActivity extends BaseControlActivity {

    /**
     * 主布局
     */
    private LinearLayout mainLayout;
    /**
     * Backdrop view whose image and size are reset on every step: small dialog dimensions for
     * steps 1 and 5, large ones for steps 2 to 4, or a fixed 450 by 370 in the landscape variant
     * of the theme checked through ChannelConfig2.themeDir.
     */
    private View backgroundView;
    /**
     * 操作按钮
     */
    private TextView actionButton;

    /**
     * 顶部布局
     */
    private RelativeLayout topLayout;
    /**
     * 顶部文案
     */
    private TextView titleText;
    /**
     * 关闭按钮
     */
    private ImageView closeIcon;
    /**
     * 返回按钮
     */
    private ImageView backIcon;

    /**
     * 选择方式布局
     */
    private LinearLayout selectLayout;

    /**
     * 输入账号布局
     */
    private LinearLayout accountLayout;
    /**
     * 验证信息布局
     */
    private RelativeLayout verifyLayout;
    /**
     * 设置密码布局
     */
    private LinearLayout passwordLayout;
    /**
     * 输入账号布局2
     */
    private LinearLayout inputAccountLayout;
    /**
     * 修改成功布局
     */
    private RelativeLayout successLayout;

    /**
     * 选择方式文案
     */
    private TextView tipSelectText;
    /**
     * 手机验证文案
     */
    private TextView phoneSelectText;
    /**
     * 人工复核文案
     */
    private TextView manualSelectText;
    /**
     * APP验证文案
     */
    private TextView appSelectText;
    /**
     * 手机验证图标
     */
    private ImageView phoneSelectIcon;
    /**
     * 人工复核图标
     */
    private ImageView manualSelectIcon;
    /**
     * APP验证图标
     */
    private ImageView appSelectIcon;

    /**
     * 输入账号文案
     */
    private TextView tipAccountText;
    /**
     * 通过文案
     */
    private TextView passText;
    /**
     * 显示账号文案文案
     */
    private TextView showAccountText;
    /**
     * 状态文案
     */
    private TextView statusText;
    /**
     * 手机号文案
     */
    private TextView phoneText;
    /**
     * 验证码发送按钮
     */
    private TextView sendCodeText;
    /**
     * 验证码
     */
    private XY_CodeView codeView;

    /**
     * 账号设置文案
     */
    private TextView accountSetPwText;
    /**
     * 安全密码文案
     */
    private TextView securityText;
    /**
     * 锁图标
     */
    private ImageView lockIcon;
    /**
     * 设置密码眼睛图标
     */
    private ImageView eyeIcon;
    /**
     * 低强度文案
     */
    private TextView lowStrengthText;
    /**
     * 中强度文案
     */
    private TextView middleStrengthText;
    /**
     * 高强度文案
     */
    private TextView highStrengthText;
    /**
     * 显示安全密码文案
     */
    private TextView showSafeText;
    /**
     * 重置文案
     */
    private TextView resetText;

    /**
     * 登录中文案
     */
    private TextView loggingInText;
    /**
     * 切换账号文案
     */
    private TextView changeAccountText;

    /**
     * 打开会员APP的dialog
     */
    private AlertDialog alertDialog_token_app;
    /**
     * topDialogbackground
     */
    private RelativeLayout xyyou_bigdialogbackground;
    /**
     * 内容背景
     */
    private RelativeLayout xyyou_lly_content_dialog;
    /**
     * dialog视图
     */
    private View mDialogView;
    /**
     * 账号图标
     */
    private ImageView accountIcon;

    /**
     * 自助服务
     */
    private LinearLayout selfHelpLayout;
    /**
     * 人工服务
     */
    private LinearLayout humanHelpLayout;
    /**
     * app
     */
    private LinearLayout appHelpLayout;
    /**
     * 填充
     */
    private View fillView1;
    /**
     * Filler views shown only when the app-verification option is hidden, so the other two option
     * buttons keep their placement; applyTheme toggles them together with appHelpLayout.
     */
    private View fillView2;

    /**
     * Account input on step 2; its trimmed text becomes account when the search button is tapped.
     */
    private EditText accountEdit;
    /**
     * Container of the new-password field; it gets the same input box background as the account
     * input.
     */
    private RelativeLayout passwordInputLayout;
    /**
     * New-password input for step 4. It is capped at 20 characters by the filter set in applyTheme
     * and cleared each time step 4 is shown.
     */
    private EditText passwordEdit;
    /**
     * Divider lines tinted with the theme's main color in applyTheme.
     */
    private View line1View;
    private View line2View;

    /**
     * Set by the step 2 lookup: true when the server returned a mobile number, false when it
     * answered errNo 204. Step 3 reads it to show either the SMS code input or the unbound notice.
     */
    private Boolean hasBoundPhone = false;
    /**
     * Account being recovered. It is set when the step 2 search button is tapped and reused by the
     * SMS, code check, password set, risk check and final login requests.
     */
    private String account = "";
    /**
     * Mobile number from the step 2 lookup. It is shown masked through StringUtils.settingphone
     * and sent as is with the SMS and code-check requests, and it stays empty when the account has
     * no bound phone.
     */
    private String phone = "";
    /**
     * Trimmed new password from step 4. messageHandler reads it again for the automatic login and
     * stores it on the user info after the login succeeds.
     */
    private String password = "";
    /**
     * 当前的进度
     */
    private int currentStep = 0;
    /**
     * 用于存储所有步骤的集合
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();

    /**
     * Throttles SMS sending: 60000 ms in total with 1000 ms ticks. The label counts down in whole
     * seconds and the send text stays unclickable until onFinish restores the resend label. The
     * step 2 search button compares the label with that resend text, so a running countdown also
     * blocks a new lookup. Both send paths call cancel() before start(), so a resend restarts the
     * full 60 seconds instead of running two timers.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            sendCodeText.setClickable(false);
            sendCodeText.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        public void onFinish() {
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }
    };

    /**
     * Cancels the countdown so no later tick writes to sendCodeText after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Performs the automatic login with the recovered account and the new password. Every message
     * is handled the same way. Callers only post what=0 with a 3000 ms delay, each time after
     * removeMessages(0), so at most one login is pending. Returning false lets the Handler also
     * run its own handleMessage, which does nothing for a plain Handler.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the password would be sent empty.
            String encodedPassword = "";
            try {
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Besides the credentials, the login carries bd_vid and design_id from StringUtils
            // static fields and an is_mini_game value of 1.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("&account=" + account);
            stringBuilder.append("&password=" + encodedPassword);

            stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
            stringBuilder.append("&design_id=" + StringUtils.desginId);
            stringBuilder.append("&is_mini_game=1");

            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, stringBuilder, "https://api.sdk-host.example/sdkv3/account/login")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
            }, XYForgetPWActivity.this) {
                // A failed request leaves this flow and opens the account-switch screen, where the
                // user can sign in by hand.
                @Override
                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                    finish();
                    startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                    // The decrypted JSON becomes the shared XYSdkPresenter.userInfo. It is then
                    // filled with the local account, the plain password and type "0" before the
                    // login completion calls read it.
                    XYCommonResp resp = result.body();
                    if (result.body().isSuccess()) {
                        EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                        String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                        XYSdkPresenter.userInfo = new Gson().fromJson(content, XYUserInfo.class);
                        XYSdkPresenter.userInfo.account = account;
                        XYSdkPresenter.userInfo.password = password;
                        XYSdkPresenter.userInfo.type = "0";

                        // A status other than "0" asks for an extra check. showCode receives the
                        // status parsed as an integer and the verifyId, and the login is completed
                        // only from its success callback. A status that is not numeric makes
                        // Integer.parseInt throw.
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {

                                @Override
                                public void success(String data) {
                                    // The channel login report runs before completeLogin, the same
                                    // order as in the direct path further down.
                                    XYLoginCenter.instance().reportChannelLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                    XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);

                                    Logger.debug("XYForgetPWActivity");
                                }

                                @Override
                                public void fail() {
                                    // When the extra check fails, the user goes to the
                                    // account-switch screen if saved accounts exist, otherwise to
                                    // XYLoginThemeActivity with code 2. finish() then closes this
                                    // flow.
                                    if (new AccountHistoryLoader(XYForgetPWActivity.this).loadAccounts().size() > 0) {
                                        startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                                    } else {
                                        startActivity(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 2));
                                    }
                                    finish();
                                }
                            });
                            return;
                        }

                        // Status "0" needs no extra check, so the login is reported and completed
                        // at once.
                        XYLoginCenter.instance().reportChannelLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                        XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);

                        Logger.debug("XYForgetPWActivity 22");
                    } else {

                        // A rejected login shows the server message and falls back to the
                        // account-switch screen.
                        ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                        finish();
                        startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));

                    }
                }
            });
            return false;
        }
    });

    /**
     * Request code 10022 is used when the risk check opens XYLoginThemeActivity with code 9 or 10.
     * Only a result of 22001 from that screen schedules the automatic login; any other result
     * leaves the success screen waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10022 && resultCode == 22001) {
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Back is ignored on step 5, so the success screen cannot be left while the login is pending.
     * Otherwise it pops stepHistory. With [1, 2, 3] it reads 2 at index size-2, removes the
     * trailing 3 and shows step 2 with isBack true so nothing is pushed, leaving [1, 2]. With only
     * the root entry, the default back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 5) {
            return;// 不执行返回
        }
        // 获取栈的长度并且大于1才可以返回
        if (stepHistory != null && stepHistory.size() > 1) {
            int backStep = stepHistory.get(stepHistory.size() - 2);
            stepHistory.remove(stepHistory.size() - 1);// 移除当前步骤
            showStep(backStep, true);// 显示上一步布局
        } else {
            super.onBackPressed();// 执行默认返回逻辑
        }
    }

    /**
     * The order matters: findViews must fill every view field before applyTheme styles them and
     * bindListeners attaches the handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyforget_pw"));
        findViews();
        applyTheme();
        bindListeners();
    }

    /**
     * 显示Dialog
     */
    private void showTokenAppDialog() {
        // The dialog and its inflated view are created once and cached, so later calls only show
        // and restyle it. The view found under the ok id is labelled 取消 and only dismisses. The
        // view found under the cancel id is labelled 打开 and starts the launch intent of the
        // package that isAppInstalled checked.
        if (alertDialog_token_app == null) {
            alertDialog_token_app = new AlertDialog.Builder(this).create();
            mDialogView = LayoutInflater.from(this).inflate(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"), null);
            TextView xyyou_tv_content = mDialogView.findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_content_dialog"));
            TextView cancelText = mDialogView.findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_ok_dialog"));
            TextView openText = mDialogView.findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(xyyou_tv_content, XYTheme.loginTipSize, XYTheme.primaryColor);
            xyyou_bigdialogbackground = mDialogView.findViewById(ResourceUtils.getResId(this,"id","rl_dialog_back"));
            xyyou_lly_content_dialog = mDialogView.findViewById(ResourceUtils.getResId(this,"id","xyyou_lly_content_dialog"));

            cancelText.setText("取消");
            openText.setText("打开");


            ViewStyleUtils.setTextStyle(openText, XYTheme.buttonSize, XYTheme.buttonColor);
            cancelText.setBackground(ViewStyleUtils.createBorderDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(cancelText, XYTheme.buttonSize, XYTheme.mainColor);

            openText.setBackground(ViewStyleUtils.createShapeDrawable(this, openText, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));

            xyyou_tv_content.setText("是否打开“星辰游戏会员”APP ？");
            openText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.xy.mobiletoken");
                    startActivity(intent);
                    alertDialog_token_app.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog_token_app.dismiss();
                }
            });
        }
        // The custom view is set after show(), once the dialog window exists. The resize to 450 by
        // 370 dp applies only in the landscape variant of the checked theme.
        alertDialog_token_app.show();
        if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
            alertDialog_token_app.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        alertDialog_token_app.setContentView(mDialogView);

        // The portrait variant of the checked theme gets an empty image name. Its landscape
        // variant uses the fixed 450 by 370 size with a transparent content background. Every
        // other theme uses the themed big dialog size and background color.
        String bg = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
            bg = "";
        }

        if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
            ViewStyleUtils.setImageBackground(this, xyyou_bigdialogbackground, 450, 370, bg);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createShapeDrawable(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setImageBackground(this, xyyou_bigdialogbackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createShapeDrawable(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
    }

    /**
     * Pushes step 1 as the root of stepHistory, so onBackPressed and the back icon close the
     * activity when only that entry remains. The rest styles views from XYTheme values and
     * ChannelConfig2 images and chooses which recovery options appear.
     */
    private void applyTheme() {
        stepHistory.add(1);

        // The backdrop image is applied only for themes other than the default directory. In the
        // portrait variant of the checked theme the image name is empty.
        if (!("xy3default/".equals(ChannelConfig2.themeDir))) {
            String bg = "xyyou2_bigdialogbackground.png";
            if (ChannelConfig2.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                bg = "";
            }
            if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
            } else {
                ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
            }
        }
        // The landscape variant of the checked theme uses a transparent main panel over the
        // fixed-size backdrop; all other cases fill it with the theme background color.
        if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
            mainLayout.setBackground(ViewStyleUtils.createShapeDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyleUtils.createShapeDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // A channel-provided button image is preferred over the drawn rounded shape in the main
        // color.
        if (ChannelConfig2.findImage(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setImageBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyleUtils.createShapeDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        //button
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        inputAccountLayout.setBackground(ChannelConfig2.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(ChannelConfig2.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        backIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        phoneSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_phone_forget.png"));
        manualSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_artificial_forget.png"));
        appSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_app_forget.png"));
        lockIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_lock.png"));
        accountIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_forgetpw_account.png"));
        // The eye icon's tag holds the current visibility as a Boolean that the eye listener
        // reads. It is set to false here and overwritten to true below, so the password starts
        // visible.
        eyeIcon.setTag(false);
        eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));

        //显示返回按钮
        backIcon.setVisibility(View.VISIBLE);
        //文本颜色
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tipSelectText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyleUtils.setTextStyle(phoneSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(manualSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(appSelectText, XYTheme.buttonSize, XYTheme.highlightColor);

        ViewStyleUtils.setTextStyle(tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(passText, XYTheme.buttonSize, XYTheme.secondaryColor);

        ViewStyleUtils.setTextStyle(showAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(statusText, XYTheme.buttonSize, XYTheme.secondaryColor);

        ViewStyleUtils.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);

        ViewStyleUtils.setTextStyle(accountSetPwText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showSafeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(securityText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyleUtils.setTextStyle(resetText, XYTheme.loginTipSize, XYTheme.secondaryColor);

        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(changeAccountText, XYTheme.buttonSize, XYTheme.highlightColor);

        //账号/密码 输入框
        ViewStyleUtils.setEditTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setEditTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);

        line1View.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        line2View.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        //默认显示密码
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});
        eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesopen.png"));
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        eyeIcon.setTag(true);

        titleText.setText("忘记密码");

        // The app-verification option is offered only when settings exist and floatSwitchSet
        // contains "5". When it is hidden, both filler views take its place.
        if (XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).floatSwitchSet.contains("5")) {
            appHelpLayout.setVisibility(View.VISIBLE);
            fillView1.setVisibility(View.GONE);
            fillView2.setVisibility(View.GONE);
        } else {
            appHelpLayout.setVisibility(View.GONE);
            fillView1.setVisibility(View.VISIBLE);
            fillView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These listeners stay for the whole activity lifetime. The action button is not bound here
     * because showStep rebinds it for each step.
     */
    private void bindListeners() {
        selfHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option first calls StringUtils.openisclick with its own label and then
                // acts. This one opens step 2 through goToStep, so the step is pushed onto
                // stepHistory.
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                //手机验证
                goToStep(2);
            }
        });
        humanHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual service leaves the step flow untouched and opens XYServiceActivity on top
                // of this screen.
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                //人工服务
                startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        appHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package is installed, a confirmation dialog offers to open it. Otherwise
                // XYLoginCenter.getAppHelp is called with the ForgetVipApp_Android key. Each
                // branch calls openisclick with its own label first.
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");
                /**
                 * 会员APP：已安装则打开，未安装则获取帮助
                 */
                if (isAppInstalled("com.xy.mobiletoken")) {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");
                    showTokenAppDialog();
                } else {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                    XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
                }
            }
        });

        // Same pop logic as onBackPressed, but with no step 5 guard and with finish() instead of
        // the default back handling when only the root step remains. showStep hides this icon
        // first and shows it again only for steps 1 to 4.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stepHistory != null && stepHistory.size() > 1) {
                    int backStep = stepHistory.get(stepHistory.size() - 2);
                    stepHistory.remove(stepHistory.size() - 1);
                    showStep(backStep, true);
                } else {
                    finish();
                }
            }
        });

        /**
         * 发送验证码
         */
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends the code for the current account and phone. On success the code cells
                // are cleared, focus returns to the first cell and the countdown restarts from 60
                // seconds. A failure leaves the label and timer unchanged.
                sendSmsCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                    @Override
                    public void success(String response) {
                        codeView.clearCode();
                        codeView.setFocus(0);
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }

                    @Override
                    public void fail() {
                    }
                });
            }
        });

        /**
         * 切换账号
         */
        changeAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending automatic login is removed first so it cannot fire after the user
                // chooses another account.
                messageHandler.removeMessages(0);
                startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                finish();
            }
        });
        /**
         * 眼睛
         */
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between visible and masked text using the Boolean tag. Moving the
                // selection to the text length afterwards keeps the cursor after the last
                // character.
                boolean isOpen = (boolean) eyeIcon.getTag();
                if (!isOpen) {
                    eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setTag(true);
                } else {
                    eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setTag(false);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        // Called when the code cells are filled. It submits the same code check as the 完成验证 button
        // of step 3, so either path leads to step 4. Codes shorter than 6 characters are refused
        // with a toast and no request is sent.
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                if (TextUtils.isEmpty(code) || code.length() < 6) {
                    ToastUtils.show(XYForgetPWActivity.this, "短信验证码错误", 2);
                    return;
                }

                showLoading();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("&account=" + account);
                stringBuilder.append("&mobile=" + phone);
                stringBuilder.append("&code=" + code);

                Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, stringBuilder, "https://api.sdk-host.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYForgetPWActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                        dismissLoading();
                        XYCommonResp resp = result.body();
                        if (result.body().isSuccess()) {
                            EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                            String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                            XY2BindPhone bindPhone = new Gson().fromJson(content, XY2BindPhone.class);

                            // A non-zero status goes through showCode with the parsed status and
                            // verifyId. Step 4 opens only from its success callback, and fail()
                            // does nothing, so the user stays on step 3.
                            if (!TextUtils.equals(bindPhone.status, "0")) {
                                showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String response) {
                                        goToStep(4);
                                    }

                                    @Override
                                    public void fail() {
                                    }
                                });
                                return;
                            }

                            goToStep(4);
                        } else {
                            ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up every view by resource name through ResourceUtils.getResId, so renaming an id in
     * the activity_xyforget_pw layout requires the matching string here.
     */
    private void findViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this,"id","xy_view_bg_forgetPW"));

        mainLayout = findViewById(ResourceUtils.getResId(this,"id","xy_ll_mainui_forgetpw"));
        actionButton = findViewById(ResourceUtils.getResId(this,"id","xy_btn_action_forgetpw"));
        topLayout = findViewById(ResourceUtils.getResId(this,"id","xy_layout_top_forgetpw"));
        titleText = findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_title"));
        closeIcon = findViewById(ResourceUtils.getResId(this,"id","xyyou_iv_close"));
        backIcon = findViewById(ResourceUtils.getResId(this,"id","iv_query_back"));
        selectLayout = findViewById(ResourceUtils.getResId(this,"id","xy_ll_select_forgetpw"));
        accountLayout = findViewById(ResourceUtils.getResId(this,"id","xy_ll_account_forgetpw"));
        verifyLayout = findViewById(ResourceUtils.getResId(this,"id","xy_rl_verify_forgetpw"));
        passwordLayout = findViewById(ResourceUtils.getResId(this,"id","xy_ll_password_forgetpw"));
        inputAccountLayout = findViewById(ResourceUtils.getResId(this,"id","xy_ll_inputaccount_forgetpw"));
        successLayout = findViewById(ResourceUtils.getResId(this,"id","xy_rl_succ_forgetpw"));

        tipSelectText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_tipselect_forgetpw"));
        phoneSelectText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_phoneselect_forgetpw"));
        manualSelectText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_rengongselect_forgetpw"));
        appSelectText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_appselect_forgetpw"));
        phoneSelectIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_phoneselect_forgetpw"));
        manualSelectIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_rengongelect_forgetpw"));
        appSelectIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_appselect_forgetpw"));

        tipAccountText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_tipaccount_forgetpw"));
        passText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_tongguo_forgetpw"));

        showAccountText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_showaccount_forgetpw"));
        statusText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_status_forgetpw"));

        phoneText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_phone_forgetpw"));
        sendCodeText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_send_forgetpw"));
        codeView = findViewById(ResourceUtils.getResId(this,"id", "xy_cv_code_forgetpw"));

        accountSetPwText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_accountsetpw_forgetpw"));
        securityText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_anquan_forgetpw"));
        lockIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_lock_forgetpw"));
        eyeIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_eye_forgetpw"));
        lowStrengthText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_low_forgetpw"));
        middleStrengthText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_middle_forgetpw"));
        highStrengthText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_high_forgetpw"));
        showSafeText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_showsafe_forgetpw"));
        resetText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_chongzhi_forgetpw"));

        loggingInText = findViewById(ResourceUtils.getResId(this,"id","xy_tv_logining_forgetpw"));
        changeAccountText = findViewById(ResourceUtils.getResId(this,"id","xy_btn_changeAccount_forgetpw"));

        accountIcon = findViewById(ResourceUtils.getResId(this,"id","xy_iv_accounticon_forgetpw"));

        selfHelpLayout = findViewById(ResourceUtils.getResId(this,"id","xy_btn_zizhu_forgetpw"));
        humanHelpLayout = findViewById(ResourceUtils.getResId(this,"id","xy_btn_rengong_forgetpw"));
        appHelpLayout = findViewById(ResourceUtils.getResId(this,"id","xy_btn_app_forgetpw"));
        fillView1 = findViewById(ResourceUtils.getResId(this,"id","xy_tianchong1_forgetpw"));
        fillView2 = findViewById(ResourceUtils.getResId(this,"id","xy_tianchong2_forgetpw"));
        accountEdit = findViewById(ResourceUtils.getResId(this,"id","xy_et_account_forgetpw"));
        passwordInputLayout = findViewById(ResourceUtils.getResId(this,"id","xy_rl_password_forgetpw"));
        passwordEdit = findViewById(ResourceUtils.getResId(this,"id","xy_et_password_login"));
        line1View = findViewById(ResourceUtils.getResId(this,"id","xy_v_line1_forgetpw"));
        line2View = findViewById(ResourceUtils.getResId(this,"id","xy_v_line2_forgetpw"));
    }

    /**
     * Forward navigation: showStep with isBack false, which pushes the step onto stepHistory. Back
     * navigation calls showStep directly with isBack true so the history does not grow.
     */
    private void goToStep(int step) {
        showStep(step, false);   // 初始化下一步
    }

    /**
     * 展示步骤
     *
     * @param step
     */
    private void showStep(int step, boolean isBack) {
        // Only forward moves are recorded. Back navigation pops first and then redraws without
        // pushing, so the last history entry always equals the step on screen.
        if (!isBack) {
            stepHistory.add(step);
        }
        // Every call starts from the same base state: all step containers hidden, action button
        // shown, close and back icons hidden, default title. Each case then turns on only what it
        // needs, so no earlier step's view stays visible.
        currentStep = step;
        topLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);

        titleText.setText("忘记密码");

        // Backdrop image name shared by all cases; it is empty in the portrait variant of the
        // checked theme.
        String bg = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
            bg = "";
        }

        switch (step) {
            // Method choice: the option buttons act by themselves, so the action button is hidden
            // and no listener is bound.
            case 1:

                if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                    ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
                } else {
                    ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
                }
                //选择界面
                selectLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                break;
            // Account entry. The action button looks up the phone number bound to the typed
            // account.
            case 2:
                if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                    ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
                } else {
                    ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                }
                //输入账号界面
                accountLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetAccountFind", "1");
                        // The trimmed input is saved into account before it is validated, so later
                        // steps see the last value searched.
                        account = accountEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入账号", 2);
                            return;
                        }
                        // Refused while the label shows remaining seconds. A successful lookup
                        // sends an SMS, so a new lookup cannot start within 60 seconds of the last
                        // successful send.
                        if (!TextUtils.equals("重发验证码", sendCodeText.getText().toString())) {
                            ToastUtils.show(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }
                        showLoading();
                        StringBuilder stringBuilder = new StringBuilder();
                        String encodedAccount = "";
                        try {
                            encodedAccount = URLEncoder.encode(account, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The account is URL-encoded for this request and is its only parameter.
                        stringBuilder.append("&account=" + encodedAccount);

                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, stringBuilder, "https://api.sdk-host.example/sdkv3/profile/getUserMobile")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                                dismissLoading();
                                XYCommonResp resp = result.body();
                                if (result.body().isSuccess()) {
                                    EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                                    String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                                    XYOther other = new Gson().fromJson(content, XYOther.class);

                                    // A successful lookup means a phone is bound. The number is
                                    // stored, step 3 is shown with code input, and an SMS is sent
                                    // at once; when the send succeeds, the countdown starts.
                                    phone = other.mobile;
                                    hasBoundPhone = true;

                                    goToStep(3);
                                    sendSmsCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                                        @Override
                                        public void success(String response) {
                                            codeView.clearCode();
                                            codeView.setFocus(0);
                                            countDownTimer.cancel();
                                            countDownTimer.start();
                                        }

                                        @Override
                                        public void fail() {
                                        }
                                    });
                                } else {
                                    // errNo 204 means no phone is bound, and step 3 is shown in
                                    // its notice form without code input. Any other error keeps
                                    // step 2 and shows the server message.
                                    if (TextUtils.equals(result.body().errNo, "204")) {
                                        //未绑定
                                        hasBoundPhone = false;

                                        goToStep(3);
                                    } else {
                                        ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                                    }
                                }
                            }
                        });
                    }
                });
                break;
            // Phone verification. What it shows depends on hasBoundPhone, set by the step 2
            // lookup.
            case 3:
                if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                    ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
                } else {
                    ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                }
                //账号匹配界面
                verifyLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                showAccountText.setText(account);

                // Bound: masked number, send button, fresh code cells with focus on the first, and
                // a 完成验证 button. Unbound: notice text from the xyyou2_bindPhone_tip string and no
                // button, so the only ways out are back or the other options.
                if (hasBoundPhone) {
                    //绑定了手机
                    statusText.setText("密保手机验证");
                    phoneText.setText(StringUtils.settingphone(phone));
                    sendCodeText.setVisibility(View.VISIBLE);
                    codeView.clearCode();
                    codeView.setVisibility(View.VISIBLE);
                    codeView.setFocus(0);

                    actionButton.setText("完成验证");
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText("该账号未绑定手机");
                    phoneText.setText(ResourceUtils.getResId(this, "string", "xyyou2_bindPhone_tip"));
                    sendCodeText.setVisibility(View.GONE);
                    codeView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }

                // Bound in both cases, but the button is only visible when a phone is bound.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = codeView.getCodeText();
                        // Six characters is the shortest code accepted, the same check as in the
                        // code-finish listener.
                        if (TextUtils.isEmpty(code) || code.length() < 6) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("&account=" + account);
                        stringBuilder.append("&mobile=" + phone);
                        stringBuilder.append("&code=" + code);

                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, stringBuilder, "https://api.sdk-host.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                                dismissLoading();
                                XYCommonResp resp = result.body();
                                if (result.body().isSuccess()) {
                                    EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                                    String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                                    XY2BindPhone bindPhone = new Gson().fromJson(content, XY2BindPhone.class);

                                    if (!TextUtils.equals(bindPhone.status, "0")) {
                                        showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void success(String response) {
                                                goToStep(4);
                                            }

                                            @Override
                                            public void fail() {
                                            }
                                        });
                                        return;
                                    }

                                    goToStep(4);
                                } else {
                                    ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                                }
                            }
                        });
                    }
                });
                break;
            // New password. The field is cleared and focused each time the step is shown, and
            // bindPasswordStrength links it to the low, middle and high labels and showSafeText.
            case 4:
                //设置密码界面
                titleText.setText("设置新密码");

                passwordEdit.setText("");
                accountSetPwText.setText("登录账号：" + account);

                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                ViewStyleUtils.bindPasswordStrength(this, passwordEdit, lowStrengthText, middleStrengthText, highStrengthText, showSafeText);

                if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                    ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
                } else {
                    ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                }

                passwordLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored in the password field before the request, so the automatic login
                        // and the risk check can read it after step 5.
                        password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入密码", 2);
                            return;
                        }
                        showLoading();

                        // As in messageHandler, the UTF-8 catch is not expected to run.
                        String encodedPassword = "";
                        try {
                            encodedPassword = URLEncoder.encode(password, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("&account=" + account);
                        stringBuilder.append("&password=" + encodedPassword);

                        // The password-set request sends the account as typed and the password
                        // URL-encoded. A non-zero status in the decrypted result goes through
                        // showCode first, and step 5 is shown only when it succeeds.
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, stringBuilder, "https://api.sdk-host.example/sdkv3/profile/pwdSet")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                                dismissLoading();
                                XYCommonResp resp = result.body();
                                if (result.body().isSuccess()) {
                                    EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                                    String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                                    XY2BindPhone bindPhone = new Gson().fromJson(content, XY2BindPhone.class);

                                    if (!TextUtils.equals(bindPhone.status, "0")) {
                                        showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void success(String response) {
                                                goToStep(5);
                                            }

                                            @Override
                                            public void fail() {
                                            }
                                        });
                                        return;
                                    }

                                    goToStep(5);
                                } else {
                                    ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                                }
                            }
                        });
                    }
                });
                break;
            // Success: broadcasts activity_control with close_all set to 2 for other receivers,
            // hides the top bar and action button, then starts checkRiskControl, which leads to
            // the automatic login. onBackPressed ignores back while this step is shown.
            case 5:
                //通知外界
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 2);
                sendBroadcast(intent);

                if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(XYForgetPWActivity.this)) {
                    ViewStyleUtils.setImageBackground(this, backgroundView, 450, 370, bg);
                } else {
                    ViewStyleUtils.setImageBackground(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
                }
                //修改成功界面
                successLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                // The 2 is the login type matched against the entries of risk_control_select.
                checkRiskControl(account, password, 2);
                break;
        }
    }

    /**
     * 判断某应用程序是否安装成功
     * @param packageName 包名
     * @return 安装成功返回true 否则返回 false
     */
    private boolean isAppInstalled(String packageName) {
        // Collects the name of every package the PackageManager reports with flags 0 and checks
        // whether the given name is among them. A null list counts as not installed.
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> packageInfos = packageManager
                .getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * After the base behavior, also hides the keyboard for each code cell's window. Every child of
     * codeView is cast to EditText, so a child of any other type would make this throw
     * ClassCastException.
     */
    @Override
    protected void hideKeyboard(IBinder ibinder) {
        super.hideKeyboard(ibinder);
        int count = codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText xy_code_item_text = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(xy_code_item_text.getWindowToken(), 0);
        }
    }

    /**
     * Decides whether a risk check must pass before the automatic login. Every path that needs no
     * check, or whose check passes, ends the same way: removeMessages(0), then message 0 to
     * messageHandler with a 3000 ms delay. Missing settings, or a risk_control_status other than
     * "1", skip the check.
     */
    private void checkRiskControl(String account, String phone, int loginType) {
        if (XYSdkPresenter.getSettings(this) == null || !TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 3000);
            return;
        }

        try {
            // risk_control_select is parsed as a JSON array of login types, and the check runs
            // only if an entry equals loginType as text. For example, loginType 2 matches [1, 2]
            // but not [1]. A value that fails to parse also skips the check and proceeds to the
            // login.
            JSONArray riskControlTypes = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
            boolean isIn = false;
            for (int i = 0; i < riskControlTypes.length(); i++) {
                String type = riskControlTypes.optString(i);
                if (TextUtils.equals(loginType + "", type)) {
                    isIn = true;
                }
            }
            if (!isIn) {
                messageHandler.removeMessages(0);
                messageHandler.sendEmptyMessageDelayed(0, 3000);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 3000);
            return;
        }

        // risk_control_plat picks the check. This branch hands off to
        // RiskControlManager.startCheck, the "xy" branch uses a sliding captcha, and any other
        // value proceeds to the login directly.
        if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(this).risk_control_plat)) {
            RiskControlManager.getInstance().startCheck(this, account, phone, XYSdkPresenter.getSettings(this).risk_control_plat, loginType, new RiskControlManager.RiskControlCallback() {
                @Override
                public void onSuccess(String tokenId) {
                    // A passed check schedules the login. onFail only shows the error and
                    // schedules nothing, so the success screen stays.
                    messageHandler.removeMessages(0);
                    messageHandler.sendEmptyMessageDelayed(0, 3000);
                }


                @Override
                public void onFail(int errCode, String errMsg) {
                    ToastUtils.show(XYForgetPWActivity.this, errMsg, 2);
                }

                @Override
                public void onAction(int verifyType) {
                    // Extra verification is requested. Type 1 opens XYLoginThemeActivity with code
                    // 9. Type 2 first calls prepareVerify and, if that succeeds, opens the same
                    // screen with code 10. Both use request 10022, so onActivityResult can resume
                    // the login on result 22001.
                    if (verifyType == 1) {
                        startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 9).putExtra("isFromForgetPW", true).putExtra("isNeedBack", true), 10022);
                    } else if (verifyType == 2) {
                        RiskControlManager.getInstance().prepareVerify(XYForgetPWActivity.this, new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                                super.onSuccess(result);
                                if (result.body().isSuccess()) {
                                    startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 10).putExtra("isFromForgetPW", true).putExtra("isNeedBack", true), 10022);
                                } else {
                                    Toast.makeText(XYForgetPWActivity.this, result.body().msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        } else if (TextUtils.equals("xy", XYSdkPresenter.getSettings(this).risk_control_plat)) {

            // The sliding captcha is used only when XYSdkPresenter.verifyCodeImages has pictures.
            // swipCaptcha is called, and StringUtils.xy2SlidingCallback is set so the slide result
            // reaches verifyCaptcha with this login type and these arguments. Without pictures the
            // login proceeds directly.
            if (XYSdkPresenter.verifyCodeImages != null && XYSdkPresenter.verifyCodeImages.pics.size() > 0) {
                //滑动验证
                XYLoginCenter.instance().swipCaptcha(this);
                StringUtils.xy2SlidingCallback = new SlidingCallback() {
                    @Override
                    public void onSlide(int sliding_time, String sliding_value, String m_value) {
                        verifyCaptcha(loginType, account, phone, sliding_time, sliding_value, m_value);
                    }
                };
            } else {
                messageHandler.removeMessages(0);
                messageHandler.sendEmptyMessageDelayed(0, 3000);
            }
        } else {
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Sends the account, the platform, the slide time, the slide value and m_value for
     * verification. Only a decrypted CaptchaResult status of PASS schedules the automatic login.
     * Any other outcome shows the server message and leaves the success screen waiting.
     */
    private void verifyCaptcha(int loginType, String account, String phone, int sliding_time, String sliding_value, String m_value) {
        StringBuilder builder = new StringBuilder();
        builder.append("&account=" + account);
        // Reached only from the "xy" branch of checkRiskControl, which runs only after getSettings
        // returned a non-null value there.
        builder.append("&plat=" + XYSdkPresenter.getSettings(this).risk_control_plat);
        builder.append("&sliding_time=" + sliding_time);
        builder.append("&sliding_value=" + sliding_value);
        builder.append("&m_value=" + m_value);

        Soul.loopGet(StringUtils.AESencryption(this, builder, "https://api.sdk-host.example/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, XYForgetPWActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> result) {
                if (result.body().isSuccess()) {
                    XYCommonResp resp = result.body();
                    EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                    String content = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);

                    CaptchaResult captchaResult = new Gson().fromJson(content, CaptchaResult.class);
                    if (TextUtils.equals("PASS", captchaResult.status)) {
                        messageHandler.removeMessages(0);
                        messageHandler.sendEmptyMessageDelayed(0, 3000);
                    } else {
                        ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                    }
                } else {
                    ToastUtils.show(XYForgetPWActivity.this, result.body().msg, 2);
                }
            }
        });
    }
}
