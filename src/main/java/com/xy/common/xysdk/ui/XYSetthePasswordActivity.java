/*
 * Runs a multi-step password screen in one of two modes. It either sets a password after an SMS
 * check of the bound phone, or changes the password after checking the old password or the secure
 * phone. Steps are the ints 20, 0, 1, 2 and 3. switchStep shows each one by toggling layouts and
 * writing the title text, which the click handlers later read back as the current state. stepStack
 * records the forward path so back navigation can replay it. Each request passes verifyId forward:
 * verifyOldPassword, or requestVerifyCode followed by sendVerifyCode, sets it, and
 * submitNewPassword sends it. On success the account is saved to history, the user status is
 * reloaded and a dialog offers to log in again.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.MaxLengthFilter;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builds the whole UI in onCreate and then moves between steps only by changing the visibility of
 * layouts inside the one content view, so every step's views exist at the same time and stay
 * alive.
 */
public class XYSetthePasswordActivity extends BaseControlActivity {
    private TextView titleText;
    /**
     * verifyId is overwritten by each successful verification reply or SMS send and is later sent
     * with the code check and the password edit. verifyCode is the six-digit code read on the
     * complete button, and password is the trimmed text of passwordEdit, captured when confirm is
     * pressed.
     */
    private String verifyId, verifyCode, password;
    /**
     * SMS code type used by the last requestVerifyCode call. The resend button reuses it, so it
     * stays 0 until a first request has been made.
     */
    private int verifyType;
    /**
     * Phone that codes are sent to and checked against. In change mode it is filled from
     * StringUtils.pwdPhone, otherwise from StringUtils.bindPhone.
     */
    private String phoneNumber = "";
    private Button secureCellPhoneButton;
    private EditText passwordEdit;
    /**
     * Space-stripping watcher from the old-password step. It is kept in a field so that entering
     * that step again removes the previous instance before adding a new one.
     */
    private TextWatcher spaceWatcher;
    private ImageView passwordBackIcon;
    private RelativeLayout itemLayout, itemOneLayout;//显示手机号码的图层。
    private ImageView itemCheckIcon, itemOneCheckIcon;
    private TextView phoneVerificationText;

    /**
     * History of shown step ids, with the current step on top. It is seeded with 20 in onCreate,
     * and the back handlers only pop while more than one entry remains, so the base step is never
     * removed.
     */
    private ArrayList<Integer> stepStack = new ArrayList<>();

    private Context context;
    private ImageView backIcon, closeIcon, loginPhoneBackIcon;
    /**
     * Whether passwordEdit currently shows plain text. Both the eye icon handler and steps 1 and 2
     * of switchStep flip it together with the transformation method and the icon.
     */
    private boolean passwordVisible;
    private RelativeLayout securityLevelLayout, inputBoxLayout, backgroundLayout, phoneOptionLayout, passwordOptionLayout;
    private LinearLayout titleBgLayout, secureCellPhoneLayout, setNewPasswordLayout, validationPhoneLayout, changeOptionsLayout, inputCodeLayout;
    private TextView dialogContentText, dialogConfirmText, dialogNotNowText;
    private TextView originalPasswordText, newPasswordText, bindPhoneText, securityLevelText, securityLevelBottomText, securityLevelCentreText,
            securityLevelHighText, securityLevelExplainText;
    private ImageView showPasswordIcon, phoneIcon, passwordIcon, loginPhoneIcon;
    /**
     * Relogin dialog built by showSuccessDialog and dismissed by restartLogin or by the not-now
     * action.
     */
    private AlertDialog dialog;
    private TextView changeOptionsText, loginPhoneText;
    private XY_CodeView codeView;
    private Button sendCodeButton, completeButton, bindPhoneButton, confirmButton;
    /**
     * True only in change mode when the secure phone is non-empty. Choosing the phone option is
     * refused while it is false.
     */
    private boolean phoneBound = false;
    private boolean changeMode; // 修改密码（extra "isetpass" 为 "1"），否则设置密码
    private TextView itemOneText, itemText;
    private View setTheDividerView, loginPhoneDividerView;
    private TextView verificationSentText, codePhoneText, accountSafetyExplainText, secureCellPhoneText,
            authModeText;

    /**
     * 60秒的 倒数。
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");
        }
    };

    @Override
    public void onBackPressed() {
        if (stepStack != null && stepStack.size() > 1) {
            int way = stepStack.get(stepStack.size() - 2);
            Logger.debug("way : " + way);
            stepStack.remove(stepStack.size() - 1);
            InputUtils.hideKeyboard(this);
            switchStep(way, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void hideKeyboard(IBinder binder) {
        super.hideKeyboard(binder);
        for (int i = 0; i < codeView.getChildCount(); i++) {
            EditText editText = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Base step pushed before anything else, so that switchStep can always read a top entry
        // and back navigation has a floor.
        stepStack.add(20);
        // Asks for sticky immersive mode with the navigation bar hidden, so the dialog-like screen
        // fills the display.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_setthe_password"));
        titleBgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile_bg"));
        LinearLayout titleLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile"));
        backgroundLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_setthe_password"));
        RelativeLayout titleB = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backIcon = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        validationPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_validation_phone"));
        accountSafetyExplainText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_accountsafety_explain"));
        phoneIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_iphoneicon"));
        bindPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phone"));
        bindPhoneButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_inbind_phone"));
        inputCodeLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inputcode"));//验证码布局
        verificationSentText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_verification_code_sent"));
        codePhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_send_code"));//重发验证码
        completeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_complete"));
        setNewPasswordLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_setnewpassword"));
        originalPasswordText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_originalpassword"));
        newPasswordText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_newpassword"));
        inputBoxLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_inputbox_bg"));
        passwordEdit = findViewById(ResourceUtils.getResId(this, "id", "xyyou_edit_account_setnewpassword"));
        showPasswordIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_show_passwords"));
        securityLevelLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_securitylevel"));
        securityLevelText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel"));
        securityLevelBottomText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_bottom"));
        securityLevelCentreText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_centre"));
        securityLevelHighText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_high"));
        securityLevelExplainText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_explain"));
        confirmButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_confirm"));
        changeOptionsLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_password_change_options"));
        authModeText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_selectauthenticationmode"));
        passwordOptionLayout = findViewById(ResourceUtils.getResId(this, "id",
                "xyyou_rl_password_change_options_password"));
        passwordIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginpassword_icon"));
        changeOptionsText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_password_change_options"));
        passwordBackIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginpassword_backicon"));
        setTheDividerView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view_setthe"));
        phoneOptionLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_password_change_options_phone"));
        loginPhoneIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginphone_icon"));
        loginPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_loginphone"));
        loginPhoneBackIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginphoneback"));
        loginPhoneDividerView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view_loginphone"));
        secureCellPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_securecellphoneverification"));
        secureCellPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securecellphoneverification"));
        itemLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_item"));
        itemText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_item_tv"));
        itemCheckIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_item_cb"));
        itemOneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_itemone"));
        itemOneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_item_tvone"));
        itemOneCheckIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_item_cbone"));
        secureCellPhoneButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_securecellphoneverification"));
        phoneVerificationText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_phoneverification"));

        // Limits password input with MaxLengthFilter using 20, the upper bound named in the
        // new-password hint. The lower bound of 6 is enforced by the confirm handler.
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});
        String bgImage = "";
        // For liuyan channels in portrait, the background image name is left empty. All other
        // cases use the large dialog background.
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            bgImage = "";
        } else {
            bgImage = "xyyou2_bigdialogbackground.png";
        }

        // Liuyan channels in landscape get a fixed 450 by 370 background and a transparent title
        // bar. Everyone else uses the theme sizes and backgroundColor.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, 450, 370, bgImage);
            titleBgLayout.setBackground(ViewStyleUtils.createBackground(this, titleBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
            titleBgLayout.setBackground(ViewStyleUtils.createBackground(this, titleBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        ViewStyleUtils.setBackgroundAsset(this, inputBoxLayout, "xyyou2_inputbox_bg.png");
        backIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_new_cloes.png"));
        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        passwordIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_setup_password.png"));
        passwordBackIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_back_right.png"));
        loginPhoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        loginPhoneBackIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_back_right.png"));
        itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_pay_checked.png"));
        itemOneCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_pay_uncheck.png"));

        ViewStyleUtils.applyStyle(secureCellPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.applyStyle(bindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // When the channel provides the click-button asset, all four main buttons use that image.
        // Otherwise each button gets a drawn background in mainColor with the theme button radius.
        if (ChannelConfig2.loadAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setBackgroundImage(this, bindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyleUtils.setBackgroundImage(this, secureCellPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            bindPhoneButton.setBackground(ViewStyleUtils.createBackground(this, bindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyleUtils.createBackground(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            confirmButton.setBackground(ViewStyleUtils.createBackground(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            secureCellPhoneButton.setBackground(ViewStyleUtils.createBackground(this, secureCellPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyleUtils.applyStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(originalPasswordText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(accountSafetyExplainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(bindPhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(verificationSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.applyStyle(newPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyEditStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(authModeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(changeOptionsText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(loginPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyStyle(securityLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(securityLevelExplainText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(setTheDividerView, 0, XYTheme.theDividerColor);
        ViewStyleUtils.applyStyle(loginPhoneDividerView, 0, XYTheme.theDividerColor);
        ViewStyleUtils.applyStyle(secureCellPhoneText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyStyle(phoneVerificationText, XYTheme.buttonSize, XYTheme.supportColor);

        // The first phone item starts selected with the selector color, and the second starts
        // transparent. This matches the checked and unchecked icons loaded above.
        itemLayout.setBackground(ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
        itemOneLayout.setBackground(ViewStyleUtils.createBackground(context, itemOneLayout, 290, 32, XYTheme.transparent, 5.0F));
        ViewStyleUtils.applyStyle(itemText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyStyle(itemOneText, XYTheme.buttonSize, XYTheme.secondaryColor);

        // "1" selects change mode. Any other value, including a missing extra, selects set mode.
        String way = getIntent().getStringExtra("isetpass");
        Logger.debug("===isetpass" + way);
        backIcon.setVisibility(View.VISIBLE);
        changeMode = "1".equals(way);
        if (changeMode) {
            phoneNumber = StringUtils.pwdPhone;
            titleText.setText("修改密码");
            changeOptionsLayout.setVisibility(View.VISIBLE);
            // Null or empty counts as no secure phone.
            phoneBound = (!(phoneNumber == null || phoneNumber.equals("")));
            if (!phoneBound) {
                // The span starts at index 4, which skips the four leading characters, so the two
                // spaces and "(未设置)" take supportColor.
                String s = "密保手机  (未设置)";
                SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
                // "(未设置)" 部分使用辅助色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor)), 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginPhoneText.setText(spannableString);
            } else {
                itemText.setText(StringUtils.getPhone(phoneNumber));
                itemLayout.setVisibility(View.VISIBLE);
                itemOneLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // In set mode the code is sent to the bound phone, and the masked number from
            // StringUtils.getPhone is shown on the validation layout.
            phoneNumber = StringUtils.bindPhone;
            bindPhoneText.setText(StringUtils.getPhone(phoneNumber));
            titleText.setText("设置密码");
            validationPhoneLayout.setVisibility(View.VISIBLE);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unlike onBackPressed, this icon closes the activity
                                            // when the title is the set-new-password text, so step
                                            // 1 is never left backwards through it. Otherwise it
                                            // pops the stack exactly like the hardware back key.
                                            if (stepStack != null && stepStack.size() > 1) {
                                                if (titleText.getText().toString().equals("请设置新密码")) {
                                                    // Both keyboards are hidden before finishing. Any
                                                    // exception is only printed so that finish still
                                                    // runs.
                                                    try {
                                                        InputUtils.hideKeyboardFrom(passwordEdit, context);
                                                        codeView.hideKeyboard();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    finish();
                                                } else {
                                                    int way = stepStack.get(stepStack.size() - 2);
                                                    Logger.debug("way : " + way);
                                                    stepStack.remove(stepStack.size() - 1);
                                                    InputUtils.hideKeyboard(XYSetthePasswordActivity.this);
                                                    switchStep(way, true);
                                                }
                                                return;
                                            }
                                            finish();
                                        }
                                    }
        );
        // Always closes, whatever the step, after hiding the password and code keyboards.
        closeIcon.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             try {
                                                 InputUtils.hideKeyboardFrom(passwordEdit, context);
                                                 codeView.hideKeyboard();
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                             finish();
                                         }
                                     }
        );
        // 绑定手机号码
        bindPhoneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a type 2 code only when the resend button shows the text that the
                        // countdown's onFinish writes. While the countdown runs, the label is the
                        // seconds text, and the user gets the too-frequent toast instead.
                        if (sendCodeButton.getText().toString().equals("重发验证码")) {
                            requestVerifyCode(2);
                        } else {
                            ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                        }
                    }
                }
        );
        // 重发验证码
        sendCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the boxes and focuses the first one, then restarts the 60-second
                        // countdown before requesting a new code. It uses the stored verifyType,
                        // so a resend keeps the original code type.
                        codeView.clearCode();
                        codeView.setFocus(0);
                        countDownTimer.cancel();
                        countDownTimer.start();// 开始计时
                        requestVerifyCode(verifyType);
                    }
                }
        );
        // 下一步
        completeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepts exactly six characters, for example "123456". Null, empty, or
                        // any other length only shows the wrong-code toast.
                        verifyCode = codeView.getCodeText();
                        boolean verifyCodeLenght = (verifyCode == null || verifyCode.equals("") || verifyCode.length() != 6) ? false : true;
                        if (verifyCodeLenght) {
                            // sendVerifyCode reads the code from codeView again, not from
                            // verifyCode.
                            sendVerifyCode(2);
                        } else {
                            ToastUtils.show(context, "短信验证码错误", 2);
                        }
                    }
                }
        );

        // 确认
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the title text to decide which step is active. With the
                        // old-password title it verifies the current password. With the
                        // new-password title it submits the new one. Under any other title a press
                        // does nothing. In both cases, empty input and input shorter than 6
                        // characters are rejected before any request.
                        password = passwordEdit.getText().toString().trim();
                        if (titleText.getText().toString().equals("输入原密码")) {// 判断输入的原密码是否正确
                            // 正确则跳转到设置新密码界面
                            if (TextUtils.isEmpty(password)) {
                                ToastUtils.show(context, "密码不可为空", 1);
                            } else if (password.length() < 6) {
                                ToastUtils.show(context, "密码格式错误", 2);
                            } else {
                                verifyOldPassword();
                            }
                        } else if (titleText.getText().toString().equals("请设置新密码")) {
                            if (TextUtils.isEmpty(password)) {
                                ToastUtils.show(context, "密码不可为空", 1);
                            } else if (password.length() < 6) {
                                ToastUtils.show(context, "密码格式错误\n6~20位字母数字符号", 2);
                            } else {
                                submitNewPassword();
                            }
                        }
                    }
                }
        );
        // 选择 密保手机
        phoneOptionLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The secure-phone route, step 3, opens only when a phone is bound.
                        if (!phoneBound) {
                            ToastUtils.show(context, "未设置密保手机", 1);
                        } else {
                            showStep(3);
                        }
                    }
                }
        );
        // 输入原密码
        passwordOptionLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStep(2);
                    }
                }
        );
        // 选中第一项
        itemLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the first item as chosen by its background, text color and check
                        // icon. Only these visuals change; no field records which item is
                        // selected.
                        itemLayout.setBackground(ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                        itemOneLayout.setBackground(ViewStyleUtils.createBackground(context, itemOneLayout, 290, 32, XYTheme.transparent, 5.0F));
                        ViewStyleUtils.applyStyle(itemText, XYTheme.buttonSize, XYTheme.mainColor);
                        ViewStyleUtils.applyStyle(itemOneText, XYTheme.buttonSize, XYTheme.primaryColor);
                        itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou2_pay_checked.png"));
                        itemOneCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou2_pay_uncheck.png"));
                    }
                }
        );
        // 选中第二项
        itemOneLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the first item's handler, with the colors and icons swapped.
                        itemLayout.setBackground(ViewStyleUtils.createBackground(context, itemLayout, 290, 32, XYTheme.transparent, 5.0F));
                        itemOneLayout.setBackground(ViewStyleUtils.createBackground(context, itemOneLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                        ViewStyleUtils.applyStyle(itemText, XYTheme.buttonSize, XYTheme.primaryColor);
                        ViewStyleUtils.applyStyle(itemOneText, XYTheme.buttonSize, XYTheme.mainColor);
                        itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou2_pay_uncheck.png"));
                        itemOneCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou2_pay_checked.png"));
                    }
                }
        );
        // 密保手机号码验证
        secureCellPhoneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard as the bind-phone button: a type 2 code is requested only
                        // when the countdown is not running.
                        if (sendCodeButton.getText().toString().equals("重发验证码")) {
                            requestVerifyCode(2);
                        } else {
                            ToastUtils.show(context, "操作频繁，请一分钟后再试", 1);
                        }
                    }
                }
        );
        // 显示密码
        showPasswordIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps between password dots and plain text and keeps the flag and the
                        // eye icon in step. setSelection then puts the cursor back at the end of
                        // the text after the transformation changes.
                        if (passwordVisible) {
                            showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesclosed.png"));
                            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                            passwordVisible = false;
                        } else {
                            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                            showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesopen.png"));
                            passwordVisible = true;
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
        );

        codeView.setOnCodeFinishListener(
                new XY_CodeView.CodeFinishListener() {
                    @Override
                    public void onCodeFinish(String s) {
                        // Fires when the code view reports completion. Six or more characters
                        // start the check, and sendVerifyCode reads the code from codeView itself
                        // rather than from s.
                        if (!TextUtils.isEmpty(s) && s.length() >= 6) {
                            sendVerifyCode(2);
                        } else {
                            ToastUtils.show(context, "短信验证码错误", 2);
                        }
                    }
                }
        );
    }

    /**
     * Refreshes the shared account state after a password change. The query carries bd_vid,
     * design_id, token and uid and is encrypted by StringUtils.AESencryption. On a success reply
     * the payload is decrypted with its own key and parsed as XY2AccountManagement. Its phone and
     * flag fields are copied into the StringUtils statics that other screens read. A non-success
     * reply leaves them unchanged.
     */
    private void loadUserStatus() {
        StringBuilder parms = new StringBuilder();
        parms.append("bd_vid=" + StringUtils.bdVid);
        parms.append("&design_id=" + StringUtils.desginId);
        parms.append("&token=" + XYSdkPresenter.userInfo.token);
        parms.append("&uid=" + XYSdkPresenter.userInfo.id);

        Soul.loopGet(StringUtils.AESencryption(this, parms, "https://sdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = result.result;
                            String data = StringUtils.AESdecrypt(payload.data, payload.key);
                            XY2AccountManagement accountManagement = new Gson().fromJson(data, XY2AccountManagement.class);
                            StringUtils.bindPhone = accountManagement.bindPhone;
                            StringUtils.pwdPhone = accountManagement.pwdPhone;
                            StringUtils.loginPhone = accountManagement.loginMobile;
                            StringUtils.ismodify = accountManagement.ismodify;
                            StringUtils.isetpass = accountManagement.isetpass;
                            StringUtils.isbang = accountManagement.isbang;
                            StringUtils.islogin = accountManagement.islogin;
                        }
                    }
                });
    }

    /**
     * Sends the new password with type=2 and the verifyId from the preceding verification. A
     * verification step must therefore have succeeded first, or the id sent is whatever an earlier
     * step left behind. Status "0" in the decrypted reply means done. Any other status is handed
     * to showCode as an int with the same verifyType and verifyId, and the save runs only from its
     * success callback.
     */
    public void submitNewPassword() {
        showLoading();
        String encodedPassword = "";
        try {
            // URL-encodes the password so that characters such as & or = cannot break the query
            // string. UTF-8 is a charset Java must support, so the catch is not reached in
            // practice.
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder parms = new StringBuilder();
        parms.append("password=" + encodedPassword);
        parms.append("&uid=" + XYSdkPresenter.userInfo.id);
        parms.append("&token=" + XYSdkPresenter.userInfo.token);
        parms.append("&account=" + XYSdkPresenter.userInfo.account);
        parms.append("&type=2");
        parms.append("&verifyId=" + verifyId);

        Soul.loopGet(StringUtils.AESencryption(context, parms, "https://sdk.example/sdkv3/profile/pwdEdit"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // Loading is dismissed before the body is inspected, so it closes on both
                        // the success and the failure branch of this callback.
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = result.result;
                            String data = StringUtils.AESdecrypt(payload.data, payload.key);
                            XY2BindPhone bindInfo = new Gson().fromJson(data, XY2BindPhone.class);

                            // Account type "0" is saved with a password. Any other type is saved
                            // as a token account, using the access_token from the reply as the new
                            // token.
                            if (TextUtils.equals(bindInfo.status, "0")) {
                                showSuccessDialog();
                                ToastUtils.show(context, response.body().msg, 3);
                                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                                    saveAccountWithPassword(XYSdkPresenter.userInfo.account, password, bindInfo.access_token);
                                } else {
                                    saveAccountWithToken(XYSdkPresenter.userInfo.account, bindInfo.access_token);
                                }
                            } else {
                                // Integer.valueOf throws if status is not numeric. On the retry
                                // path the password passed is the stored userInfo.password, but
                                // saveAccountWithPassword builds the history entry from the field
                                // password anyway.
                                showCode(Integer.valueOf(bindInfo.status), verifyType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String code) {
                                        showSuccessDialog();
                                        ToastUtils.show(context, response.body().msg, 3);
                                        if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                                            saveAccountWithPassword(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, bindInfo.access_token);
                                        } else {
                                            saveAccountWithToken(XYSdkPresenter.userInfo.account, bindInfo.access_token);
                                        }
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.show(context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Checks the typed old password. The reply always supplies a verifyId, which is stored both
     * here and on userInfo.verifyId so that the later password edit can send it. Status "0" moves
     * straight to step 1. Other statuses go through showCode, and step 1 is shown only from its
     * success callback.
     */
    public void verifyOldPassword() {
        showLoading();
        String encodedPassword = "";
        try {
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder parms = new StringBuilder();
        parms.append("password=" + encodedPassword);
        parms.append("&uid=" + XYSdkPresenter.userInfo.id);
        parms.append("&token=" + XYSdkPresenter.userInfo.token);

        Soul.loopGet(StringUtils.AESencryption(context, parms, "https://sdk.example/sdkv3/profile/verifyPwd"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = result.result;
                            String data = StringUtils.AESdecrypt(payload.data, payload.key);
                            XY2BindPhone bindInfo = new Gson().fromJson(data, XY2BindPhone.class);

                            verifyId = bindInfo.verifyId;
                            XYSdkPresenter.userInfo.verifyId = verifyId;
                            if (TextUtils.equals(bindInfo.status, "0")) {
                                showStep(1);
                                ToastUtils.show(context, response.body().msg, 3);
                            } else {

                                showCode(Integer.valueOf(bindInfo.status), verifyType, verifyId, new XY2CodeCallback() {

                                    @Override
                                    public void success(String code) {
                                        showStep(1);
                                        ToastUtils.show(context, response.body().msg, 3);
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.show(context, response.body().msg, 2);
                                    }
                                });

                            }
                        } else {
                            ToastUtils.show(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Builds the relogin dialog on the UI thread. It cannot be cancelled by back or by an outside
     * touch, so the user must choose either to log in again or to finish.
     */
    public void showSuccessDialog() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // show() runs before setContentView so that the dialog window exists when the
                // layout is set and the views are looked up. The liuyan landscape case also
                // resizes that window to 450 by 370 dp.
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                    dialog.getWindow().setLayout(DensityUtils.dp2px(context, 450.0F), DensityUtils.dp2px(context, 370.0F));
                }
                dialog.setContentView(ResourceUtils.getResId(context, "layout",
                        "xyyou_dialog_select"));
                RelativeLayout background = dialog.getWindow().findViewById(
                        ResourceUtils.getResId(context, "id", "rl_dialog_back"));
                RelativeLayout bg = dialog.getWindow().findViewById(
                        ResourceUtils.getResId(context, "id", "xyyou_lly_content_dialog"));
                dialogContentText = dialog.getWindow().findViewById(
                        ResourceUtils.getResId(context, "id",
                                "xyyou_tv_content_dialog"));
                // dialogNotNowText is bound to the ok id and dialogConfirmText to the cancel id.
                // The texts set below decide what each one shows.
                dialogNotNowText = dialog.getWindow().findViewById(
                        ResourceUtils.getResId(context, "id", "xyyou_tv_ok_dialog"));
                dialogConfirmText = dialog.getWindow().findViewById(
                        ResourceUtils.getResId(context, "id",
                                "xyyou_tv_cancel_dialog"));
                dialogNotNowText.setText("暂不");
                String bgImage = "";
                if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                    bgImage = "";
                } else {
                    bgImage = "xyyou2_bigdialogbackground.png";
                }

                if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                    ViewStyleUtils.setBackgroundImage(context, background, 450, 370, bgImage);
                    bg.setBackground(ViewStyleUtils.createBackground(context, bg, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setBackgroundImage(context, background, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
                    bg.setBackground(ViewStyleUtils.createBackground(context, bg, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                ViewStyleUtils.applyStyle(dialogConfirmText, XYTheme.buttonSize, XYTheme.buttonColor);
                dialogConfirmText.setBackground(ViewStyleUtils.createBackground(context, dialogConfirmText, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
                dialogNotNowText.setBackground(ViewStyleUtils.createStrokeBackground(context, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
                ViewStyleUtils.applyStyle(dialogNotNowText, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.applyStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);
                dialogConfirmText.setText("好的");
                dialogContentText.setText("是否立即重新登录？");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        });
        // The listeners use the dialog text fields assigned inside the Runnable above.
        dialogConfirmText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                        restartLogin();
                    }
                }
        );
        dialogNotNowText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                        dialog.dismiss();
                        finish();
                    }
                }
        );
    }

    /**
     * Prepares the login screen and then tears this flow down. changName becomes uname for type
     * "1" accounts that have a non-empty uname, and the account otherwise. loginType is set to 2,
     * and the new password is put into userInfo.password. Two activity_control broadcasts carry
     * close_all 4 and 9, and then this activity finishes before XYLoginCenter logs out.
     */
    public void restartLogin() {
        StringUtils.changName = (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) ? (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account : XYSdkPresenter.userInfo.account;
        StringUtils.loginType = 2;
        XYSdkPresenter.userInfo.password = password;
        dialog.dismiss();

        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 4);
        sendBroadcast(intent);

        Intent real = new Intent("activity_control");
        real.putExtra("close_all", 9);
        sendBroadcast(real);

        finish();
        XYLoginCenter.instance().logout(context);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that onTick and onFinish do not touch sendCodeButton after the
        // activity is gone.
        super.onDestroy();
        if (countDownTimer != null) {// 关闭计时器
            countDownTimer.cancel();
        }
    }

    /**
     * Wraps the hint in an AbsoluteSizeSpan of XYTheme.buttonSize in dip, because the true flag
     * means dip. This keeps the hint at button text size whatever the EditText's own size is.
     */
    public void setPasswordHint(String s) {
        SpannableString ss = new SpannableString(s);// 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(XYTheme.buttonSize, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss1 = new SpannedString(ss);

        passwordEdit.setHint(ss1);
    }

    /**
     * Forward navigation: the step is pushed unless it is already on top.
     */
    protected void showStep(int config) {
        switchStep(config, false);
    }

    /**
     * Shows step config by toggling layout visibility and the title. With isBack false, the step
     * is pushed unless it equals the top, so showing the same step twice adds no duplicate. For
     * example, [20, 2] plus showStep(2) stays [20, 2], while showStep(1) makes [20, 2, 1]. With
     * isBack true, the caller has already popped the stack. Steps are 20 for the start, 0 for the
     * SMS code, 1 for the new password, 2 for the old password and 3 for the secure phone.
     */
    protected void switchStep(int config, boolean isBack) {
        if (!isBack) {
            int lastStep = stepStack.get(stepStack.size() - 1);
            Logger.debug("config : " + config + "    i : " + lastStep);
            if (lastStep != config) {
                Logger.debug("add : " + config);
                stepStack.add(config);
            }
        } else {
            Logger.debug("isBack : " + config);
        }
        switch (config) {
            case 20:
                // Restores the change-mode start view, hides the secure-phone and password
                // layouts, and refreshes the phone line the same way onCreate does.
                if (changeMode) {
                    titleText.setText("修改密码");
                    changeOptionsLayout.setVisibility(View.VISIBLE);
                    secureCellPhoneLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.GONE);

                    if (!phoneBound) {
                        String s = "密保手机  (未设置)";
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor)), 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        loginPhoneText.setText(spannableString);
                    } else {
                        itemText.setText(StringUtils.getPhone(phoneNumber));
                        itemLayout.setVisibility(View.VISIBLE);
                        itemOneLayout.setVisibility(View.GONE);
                    }
                } else {
                    titleText.setText("设置密码");
                    validationPhoneLayout.setVisibility(View.VISIBLE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                // Leaving for the start view hides the code keyboard and clears any typed
                // password.
                codeView.hideKeyboard();
                passwordEdit.setText("");
                break;
            case 0:// 验证码
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                codePhoneText.setText(StringUtils.getPhone(phoneNumber));
                // Forward entry restarts the 60-second countdown, because a code has just been
                // sent. Back entry clears the boxes and hides the password layout that was shown
                // above it.
                if (!isBack) {
                    inputCodeLayout.setVisibility(View.VISIBLE);
                    titleText.setText("输入短信验证码");
                    secureCellPhoneLayout.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    countDownTimer.start();// 开始计时
                    codeView.setFocus(0);
                    validationPhoneLayout.setVisibility(View.GONE);
                } else {
                    codeView.clearCode();
                    codeView.hideKeyboard();
                    setNewPasswordLayout.setVisibility(View.GONE);
                }
                break;
            case 1:// 设置新密码
                titleText.setText("请设置新密码");
                setNewPasswordLayout.setVisibility(View.VISIBLE);
                codeView.hideKeyboard();
                // Forward entry switches to plain-text display, focuses the field, shows the
                // account name, and attaches the security-level meter to passwordEdit. Back entry,
                // which is reachable only through onBackPressed, just shows the layout again.
                if (!isBack) {
                    passwordVisible = true;
                    showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setFocusable(true);
                    passwordEdit.setFocusableInTouchMode(true);
                    passwordEdit.requestFocus();
                    setPasswordHint("支持6~20位数字字母符号");
                    newPasswordText.setText("新密码");
                    passwordEdit.setText("");
                    securityLevelLayout.setVisibility(View.VISIBLE);
                    // Type "1" accounts show uname when it is set. All other cases show the
                    // account.
                    if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.uname);
                        } else {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                        }
                    } else {
                        originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                    }

                    inputCodeLayout.setVisibility(View.GONE);
                    ViewStyleUtils.bindSecurityLevel(this, passwordEdit, securityLevelBottomText, securityLevelCentreText, securityLevelHighText,
                            securityLevelExplainText);
                }
                break;
            case 2:// 输入原密码
                titleText.setText("输入原密码");
                // Removes the previous watcher first so that repeated visits leave only one
                // attached. The new watcher is not removed when leaving the step, so later typing
                // in passwordEdit, such as on the new-password step, is stripped of spaces too.
                passwordEdit.removeTextChangedListener(spaceWatcher);
                passwordEdit.addTextChangedListener(spaceWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Splits on spaces and joins the pieces. For example, "ab c" becomes
                        // "abc". setText triggers this watcher again, but the joined text has no
                        // space, so the second call returns at once. The cursor is put at start,
                        // the position where the edit began.
                        if (!s.toString().contains(" ")) {
                            return;
                        }

                        // 去掉输入中的空格
                        String[] strings = s.toString().split(" ");
                        String newString = "";
                        for (int i = 0; i < strings.length; i++) {
                            newString += strings[i];
                        }
                        passwordEdit.setText(newString);
                        passwordEdit.setSelection(start);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Clears the field and shows the closed-eye icon on both forward and back entry,
                // so an old password is never left on screen.
                passwordEdit.setText("");
                showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesclosed.png"));
                if (!isBack) {
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");
                    newPasswordText.setText("原密码");
                    setPasswordHint("请输入当前登录密码");
                    securityLevelLayout.setVisibility(View.GONE);
                    changeOptionsLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                } else {
                    securityLevelLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");
                    newPasswordText.setText("原密码");
                    setPasswordHint("请输入当前登录密码");
                }
                break;
            case 3:// 密保手机校验
                secureCellPhoneLayout.setVisibility(View.VISIBLE);
                titleText.setText("密保手机验证");
                // Forward entry hides the option list. Back entry, returning from the code step,
                // clears and hides the code input.
                if (!isBack) {
                    changeOptionsLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                } else {
                    inputCodeLayout.setVisibility(View.GONE);
                    codeView.clearCode();
                    codeView.hideKeyboard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the SMS code against phoneNumber with the verifyId from requestVerifyCode. On a
     * success reply the decrypted verifyId replaces the stored one, which submitNewPassword then
     * sends, and step 1 is shown. A failure only shows the server message. The type argument is
     * sent as given, and both callers pass 2.
     */
    public void sendVerifyCode(int type) {
        showLoading();
        StringBuilder parms = new StringBuilder();
        parms.append("verifyToken=" + codeView.getCodeText());
        parms.append("&uid=" + XYSdkPresenter.userInfo.id);
        parms.append("&token=" + XYSdkPresenter.userInfo.token);
        parms.append("&mobile=" + phoneNumber);
        parms.append("&type=" + type);
        parms.append("&verifyId=" + verifyId);

        Soul.loopGet(StringUtils.AESencryption(context, parms, "https://sdk.example/sdkv3/profile/verifyCode"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload payload = result.result;
                            String data = StringUtils.AESdecrypt(payload.data, payload.key);
                            XY2BindPhone bindInfo = new Gson().fromJson(data, XY2BindPhone.class);
                            verifyId = bindInfo.verifyId;
                            showStep(1);// 验证成功后跳转设置新密码界面
                            ToastUtils.show(context, response.body().msg, 3);
                        } else {
                            ToastUtils.show(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Stores type so that a resend reuses it, then sends a code through the inherited sendSmsCode.
     * On success the returned code becomes verifyId, both here and on userInfo, and step 0 shows
     * the code input. On failure nothing happens.
     */
    public void requestVerifyCode(int type) {
        verifyType = type;
        sendSmsCode(XYSdkPresenter.userInfo.account, phoneNumber, type, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token,
                new XY2CodeCallback() {
                    @Override
                    public void success(String code) {
                        XYSdkPresenter.userInfo.verifyId = code;
                        verifyId = code;
                        showStep(0);
                    }

                    @Override
                    public void fail() {
                    }
                });
    }

    /**
     * Writes the new token and account into userInfo as a type "0" account, saves a history entry
     * stamped with the current time, and then reloads the user status. The entry is built from the
     * field password, which is the value just submitted, not from the pwd argument.
     */
    private void saveAccountWithPassword(String account, String pwd, String authorize_code) {
        XYSdkPresenter.userInfo.token = authorize_code;
        XYSdkPresenter.userInfo.account = account;
        XYSdkPresenter.userInfo.password = pwd;
        XYSdkPresenter.userInfo.type = "0";
        if (!TextUtils.equals("0", "3")) {
            AccountHistoryLoader mHistoryLoader = new AccountHistoryLoader(
                    context);
            AccountInfo mHistoryInfo = new AccountInfo(XYSdkPresenter.userInfo.account, password, Long.valueOf(System.currentTimeMillis()), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            mHistoryInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            mHistoryLoader.save(mHistoryInfo);
            XYSdkPresenter.userInfo.password = password;
        }
        loadUserStatus();
    }

    /**
     * Token accounts are saved only when both uid and userInfo.autotoken are non-empty. Otherwise
     * the method returns before updating userInfo and without reloading the user status.
     */
    private void saveAccountWithToken(String uid, String authorize_code) {
        if (TextUtils.isEmpty(uid))
            return;
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken))
            return;
        XYSdkPresenter.userInfo.token = authorize_code;
        XYSdkPresenter.userInfo.account = uid;
        XYSdkPresenter.userInfo.type = "1";

        if (!TextUtils.equals("1", "3")) {
            AccountHistoryLoader mHistoryLoader = new AccountHistoryLoader(
                    context);
            // The entry uses the field password and the current autotoken, and then
            // userInfo.password is set to the submitted password.
            AccountInfo mHistoryInfo = new AccountInfo(XYSdkPresenter.userInfo.account, password, Long.valueOf(System.currentTimeMillis()), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            mHistoryInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            mHistoryLoader.save(mHistoryInfo);
            XYSdkPresenter.userInfo.password = password;
        }
        loadUserStatus();
    }
}
