/*
 * Runs a real-name verification screen. The user enters a name and an ID number, the input is
 * checked locally, and the data is sent encrypted to a verification endpoint. On success, a second
 * request fetches the account's binding status and decides where the login or payment flow goes
 * next. Layout, colours and icons come from the SDK settings and theme, and most flow decisions
 * read and reset shared static flags in StringUtils such as antiAddictionType, isAminorID,
 * isLogined and the stored login callback. The verification result must be stored in
 * statusResponse before fetchUserStatus starts, because that request's callback reads it; the back
 * key is swallowed, so the screen closes only through its buttons or the request results.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Activity hosting the form; besides the bound views, its fields carry state between the form, the
 * verification request and the follow-up status request.
 */
public class XYNewRealNameActivity extends BaseControlActivity {

    private ImageView avatarBgImage;
    private TextView agreementText;
    private EditText nameInput;
    private EditText idCardInput;
    private ImageView nameBgImage;
    private ImageView idCardBgImage;
    private ImageView confirmImage;
    private ImageView closeImage;
    private RelativeLayout rootLayout;

    /**
     * Colour entries split from realname_auth_font_color on '|': index 0 is the agreement text, 1
     * the clickable span, 2 the inputs' text and hint, each hex without '#'. Every use is inside a
     * try, so a null array or a missing entry keeps the layout's colour.
     */
    private String[] fontColors;
    /**
     * Last validated input; saveRealNameInfo copies these into StringUtils only when the
     * verification response arrives, so they hold whatever validateInput read on the most recent
     * tap.
     */
    private String inputName;
    private String inputIdCard;
    /**
     * Parsed verification result, set in the first request's callback and read by
     * fetchUserStatus's callback for loginLimit, timeLimit, status and the login type; it is null
     * until a verification succeeds.
     */
    private RealNameStatus statusResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "activity_new_real_name"));
        bindViews();
        setupViews();
        setupListeners();
    }

    /**
     * Views are resolved by resource name at runtime through ResourceUtils, so the layout must
     * define each of these id names.
     */
    private void bindViews() {
        avatarBgImage = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_bg_newrealnameActivity"));
        agreementText = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_tv_xieyi_newrealnameActivity"));
        nameInput = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_et_name_newrealnameActivity"));
        idCardInput = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_et_idcard_newrealnameActivity"));
        nameBgImage = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_namebg_newrealnameActivity"));
        idCardBgImage = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_idcardbg_newrealnameActivity"));
        confirmImage = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_confirm_newrealnameActivity"));
        closeImage = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_iv_close_newrealnameActivity"));
        rootLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xy_rl_layout_newrealname"));
        // Text size set here is overridden in setupViews by orientation, and the colour too
        // whenever fontColors[2] is available.
        ViewStyleUtils.setTextStyle(nameInput, XYTheme.accountSize, XYTheme.enterTextColor);
        ViewStyleUtils.setTextStyle(idCardInput, XYTheme.accountSize, XYTheme.enterTextColor);
    }

    private void setupViews() {
        try {
            // For example a setting of "333333|FF6600|999999" splits into three entries and the
            // agreement text becomes #333333. A null settings object or a malformed colour lands
            // in the catch and the remaining defaults stay.
            fontColors = XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_font_color.split("\\|");
            agreementText.setTextColor(Color.parseColor("#" + fontColors[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the settings colours, tipDialogColor is parsed as-is, so it must already carry
        // its leading '#'.
        rootLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        // The sentence says real-name verification must be completed before playing, citing a
        // notice on preventing minors' gaming addiction. The span range 2 to 37 (end exclusive)
        // covers exactly the title in book-title brackets: index 2 is the opening bracket and
        // index 36 the closing one, so editing this text means recounting both bounds.
        SpannableStringBuilder style = new SpannableStringBuilder("根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。");
        //对字符串进行点击颜色和点击事件
        style.setSpan(new ClickableSpan() {
            // Opens the agreement/privacy activity with code "5"; what that code displays is
            // decided by the target activity.
            @Override
            public void onClick(View widget) {//点击事件
                //点击跳转效果
                startActivity(new Intent(XYNewRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "5"));
            }

            // Called each time the span is drawn; the link colour comes from fontColors[1], and
            // the underline is removed outside the try so it still applies when that entry is
            // missing.
            @Override
            public void updateDrawState(TextPaint ds) {//设置颜色
                try {
                    ds.setColor(Color.parseColor("#" +fontColors[1]));  //设置字体颜色
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ds.setUnderlineText(false);//去掉下划线
            }
        }, 2, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置开始与结束点击位置
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());//令点击监听生效
        // The LinkMovementMethod set just above is what routes taps to the ClickableSpan; without
        // it the text is drawn but onClick never fires.
        agreementText.setText(style);
        // Landscape uses smaller fonts, 11sp for the notice and 12sp for the inputs, against 14sp
        // and 16sp in portrait.
        if (StringUtils.getOrentaionLandscape(this)){
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP ,11);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
        }else {
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP ,14);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
        }
        // A fully transparent highlight, so tapping the link shows no coloured press background.
        agreementText.setHighlightColor(Color.parseColor("#00000000"));//背景

        nameInput.setHint("请填写真实姓名");
        // The hint asks for 18 digits, but validateInput accepts any length from 15 to 18.
        idCardInput.setHint("请输入18位身份证号");

        try {
            nameInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            nameInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));
            idCardInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            idCardInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each icon is replaced only when settings exist and its URL is non-empty; otherwise the
        // layout's default drawable stays. The same input background URL is loaded into both field
        // backgrounds.
        if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_icon)) {
            ImageLoader.with(XYNewRealNameActivity.this).load(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_icon).into(avatarBgImage);
        }
        if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_confirm_icon)) {
            ImageLoader.with(XYNewRealNameActivity.this).load(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_confirm_icon).into(confirmImage);
        }
        if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_input_icon)) {
            ImageLoader.with(XYNewRealNameActivity.this).load(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_input_icon).into(nameBgImage);
            ImageLoader.with(XYNewRealNameActivity.this).load(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_input_icon).into(idCardBgImage);
        }
        if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_close_icon)) {
            ImageLoader.with(XYNewRealNameActivity.this).load(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_close_icon).into(closeImage);
        }
    }
    private void setupListeners(){
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // antiAddictionType 1, 2 or 3 takes the anti-addiction path; any other value,
                // including the 0 it is reset to, takes the ordinary login path in the else block.
                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    // When the server allows play without real-name (login type 1 with
                    // unsmz_limit_login 1), closing lets the user continue: the screen finishes,
                    // an unfinished login is completed, and a pending payment either closes or
                    // resumes.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        finish();
                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            completeLogin();
                        }
                        if (StringUtils.ispayAntiAddiction) {
                            if (null != StringUtils.payActivity) {
                                StringUtils.ispayAntiAddiction = false;
                                StringUtils.isPayAction = false;
                                StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                                // The payment screen closes when pay_smz is "2", or when it is "3"
                                // and realnamerules is 2; otherwise the payment container is shown
                                // again. For example pay_smz "3" with realnamerules 1 resumes
                                // payment.
                                if ((XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2"))) {
                                    StringUtils.payActivity.finish();
                                } else {
                                    XYPayDialogActivity.showContainer();
                                }
                            }
                        }
                        // Resetting the mode to 0 makes later closes and fetchUserStatus treat
                        // this screen as an ordinary login.
                        StringUtils.antiAddictionType = 0;
                    } else {
                        // Without that permission, only a pending payment can be abandoned; in
                        // every other case the user gets the switch-account dialog and this screen
                        // stays open unless isAminorID is set.
                        if (StringUtils.ispayAntiAddiction && null != StringUtils.payActivity) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click","1");
                            finish();
                            StringUtils.isPayAction = false;
                            if ((XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showContainer();
                            }
                            StringUtils.antiAddictionType = 0;
                        }else{
                            showSwitchAccountDialog();
                        }
                    }

                    // This check runs after either branch above, so a set isAminorID finishes the
                    // screen even when the switch-account dialog was just shown.
                    if (StringUtils.isAminorID)
                    {
                        StringUtils.isAminorID = false;
                        finish();
                    }

                }else {
                    // The keyboard is dismissed for both fields before any exit on the ordinary
                    // path.
                    InputUtils.hideSoftInput(nameInput,XYNewRealNameActivity.this);
                    InputUtils.hideSoftInput(idCardInput,XYNewRealNameActivity.this);
                    // With no stored login callback there is no caller to notify, so the screen
                    // just closes; this early return also skips both StringUtils.init calls.
                    if(StringUtils.loginCallBack == null){
                        finish();
                        return;
                    }
                    if (StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        finish();
                        return;
                    }
                    // Closing during a payment that requires real-name (pay_smz "2") reports fail
                    // to the login callback instead of checking the user's status.
                    if ((XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz,"2"))&&StringUtils.isPayAction)
                    {
                        StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click","1");
                        StringUtils.isPayAction = false;
                        StringUtils.loginCallBack.fail();
                    }else {
                        // Status "2" keeps the user here behind the required dialog and returns
                        // before init and finish. Status "3" reports success with "0" unless the
                        // screen was opened from account management. Any other status closes
                        // without notifying.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status,"2")){
                            showRealNameRequiredDialog();
                            return;
                        }else if (TextUtils.equals(XYSdkPresenter.userInfo.status,"3")){
                            if (!StringUtils.isFromManger){
                                StringUtils.loginCallBack.success("0");
                            }
                        }
                    }
                    // On this path init runs here and again at the end of the listener; the
                    // anti-addiction path gets only the final call.
                    StringUtils.init();
                    finish();
                }
                StringUtils.init();
            }
        });

        confirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }
    /**
     * Rules: the name must be non-empty and accepted by isLegalName; the ID must be non-empty with
     * a length from 15 to 18 inclusive. A 14-character ID shows the ID toast, while 15 or 18
     * characters go through. The keyboard is closed once the request has been started, not after
     * it completes.
     */
    private void validateInput() {
        inputName = nameInput.getText().toString();
        inputIdCard = idCardInput.getText().toString();
        if (TextUtils.isEmpty(inputName) || !StringUtils.isLegalName(inputName)) {
            ToastUtils.show(XYNewRealNameActivity.this, "请输入正确的姓名", 2);
            return;
        }
        if (TextUtils.isEmpty(inputIdCard)) {
            ToastUtils.show(XYNewRealNameActivity.this, "请输入正确的身份证号码", 2);
            return;
        }
        if (inputIdCard.length() < 15 || inputIdCard.length() > 18) {
            ToastUtils.show(XYNewRealNameActivity.this, "请输入正确的身份证号码", 2);
            return;
        }
        submitRealName();
        StringUtils.closeSoftKeyboard(this);
    }

    private void submitRealName() {
        // A tap is ignored when isFastClick returns true, though validateInput still closes the
        // keyboard afterwards.
        if (isFastClick()) return;
        // behavior_type is "2" for a registered user and "1" otherwise; the plain query is passed
        // with the endpoint to AESencryption, and loopGet requests what that returns.
        StringBuilder params = new StringBuilder("account=" + XYSdkPresenter.userInfo.account + "&uid=" + XYSdkPresenter.userInfo.id + "&token=" + XYSdkPresenter.userInfo.token +  "&name=" + inputName + "&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1") + "&idNumber=" + inputIdCard);

        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.gamesdk.example/sdkv3/profile/userVerified"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp result = response.body();
                        // On success the payload is decrypted with its own key, parsed as
                        // RealNameStatus, and its status and limits copied into shared state
                        // before the follow-up status request; on failure only the server message
                        // is shown.
                        if (response.body().isSuccess()) {
                            if (StringUtils.isOpenisclick)
                            {
                                StringUtils.isOpenisclick = false;
                            }

                            ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, 3);
                            // result is a raw XYCommonResp, so its payload has to be cast back to
                            // EncryptedPayload.
                            EncryptedPayload responseEncrypt = (EncryptedPayload) result.result;
                            String json = StringUtils.AESdecrypt(responseEncrypt.data, responseEncrypt.key);
                            Logger.debug("====info" + json);
                            Gson gson = new Gson();
                            statusResponse = gson.fromJson(json,RealNameStatus.class);
                            XYSdkPresenter.userInfo.status = statusResponse.status;
                            // A source of "reg" marks the user through isreg "1"; an empty or
                            // different source leaves isreg unchanged.
                            if(!TextUtils.isEmpty(statusResponse.source)){
                                if (TextUtils.equals("reg",statusResponse.source)){
                                    XYSdkPresenter.userInfo.isreg = "1";
                                }
                            }
                            // The close button checks these two limits later to decide whether
                            // closing may continue the login.
                            StringUtils.unsmz_limit_login = statusResponse.unsmzLimitLogin;
                            StringUtils.antiAddictionLoginType = statusResponse.antiAddictionLoginType;
                            // Must follow the assignment of statusResponse, because this starts
                            // fetchUserStatus, whose callback reads that field.
                            saveRealNameInfo();

                            // deltouristsToast runs either way; only the isAminorID case also
                            // finishes here, otherwise the result of fetchUserStatus decides when
                            // the screen closes.
                            if (StringUtils.isAminorID)
                            {
                                StringUtils.isAminorID = false;
                                XYLoginCenter.instance().deltouristsToast();
                                finish();
                            }else {
                                XYLoginCenter.instance().deltouristsToast();
                            }
                        }else {
                            ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, 2);
                        }

                    }
                });
    }

    /**
     * Records the verified name and ID and marks real-name as done before the server confirms
     * binding; fetchUserStatus then replaces the values with the server's or sets isRealName back
     * to false.
     */
    private void saveRealNameInfo(){
        StringUtils.realcard = inputIdCard;
        StringUtils.realname = inputName;
        StringUtils.isRealName = true;
        fetchUserStatus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, both down and up, so system back never closes this
        // screen.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Completes a login that was waiting on real-name. It greets by nickname, falling back to the
     * account name, fetches pay user data, marks the login done, broadcasts activity_control with
     * close_all 2, optionally shows the floating window, and calls onLoginSuccess after 500 ms.
     */
    private void completeLogin(){
        String welcome;
        if(!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)){
            welcome = XYSdkPresenter.userInfo.uname;
        }else{
            welcome = XYSdkPresenter.userInfo.account;
        }
        try {
            // A missing game activity only loses the welcome toast, not the rest of the login.
            ToastUtils.show(StringUtils.gameActivity, welcome + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().getPayUser(XYNewRealNameActivity.this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance().loginFlag = false;
        // A true isLogined also keeps fetchUserStatus from calling loginCallBack.success a second
        // time.
        StringUtils.isLogined = true;

        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);
        if (null != XYLoginCenter.callback){
            // Handler() binds to the looper of the calling thread, so this method has to run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }
    /**
     * 切换账号、退出登录
     */

    public void showSwitchAccountDialog() {
        // show() comes first so the dialog window exists; setContentView then replaces the default
        // alert layout, and the lookups below search that window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // On channels matching this check in landscape, the dialog gets a fixed 450x370 dp size,
        // applied both before and after the content is set.
        if(ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            dialog.getWindow().setLayout(DensityUtils.dip2px(this,450),DensityUtils.dip2px(this,370));
        }
        dialog.setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"));
        TextView contentText = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout backLayout = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        if(ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            dialog.getWindow().setLayout(DensityUtils.dip2px(this,450),DensityUtils.dip2px(this,370));
        }
        // The background image is empty for a matching channel in portrait and the large dialog
        // image otherwise. The landscape match gets a fixed 450x370 background and transparent
        // content; every other case uses theme sizes and the theme background colour.
        String backImgUrl = ChannelConfig2.channel.contains("liuyan") && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            ViewStyleUtils.setBackgroundImage(this, backLayout, 450, 370, backImgUrl);
            contentLayout.setBackground(ViewStyleUtils.createRoundBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setBackgroundImage(this, backLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backImgUrl);
            contentLayout.setBackground(ViewStyleUtils.createRoundBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // Labels are crossed with the ids: okButton reads Cancel and only dismisses, while
        // cancelButton reads Confirm and performs the logout.
        okButton.setText("取消");
        cancelButton.setText("确定");
        ViewStyleUtils.setTextStyle(cancelButton,XYTheme.buttonSize,XYTheme.buttonColor);
        cancelButton.setBackground(ViewStyleUtils.createRoundBackground(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okButton.setBackground(ViewStyleUtils.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(okButton,XYTheme.buttonSize,XYTheme.mainColor);
        contentText.setText("确定切换其他账号？");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sets loginType 1, logs out, closes this screen and any pending
                // payment screen, and clears isOpenisclick.
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYNewRealNameActivity.this);
                XYNewRealNameActivity.this.finish();
                if (StringUtils.isOpenisclick)
                {
                    StringUtils.isOpenisclick = false;
                }
                if (null != StringUtils.payActivity) {
                    StringUtils.payActivity.finish();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
    }

    /**
     * Asks the server for the account status after verification. Only when isbang is "1" are the
     * server's card, name and age status adopted and the flow routed by antiAddictionType. A
     * response that is not successful changes nothing here, so the screen stays open.
     */
    public void fetchUserStatus() {
        StringBuilder params = new StringBuilder("bd_vid=" + StringUtils.bdVid + "&design_id=" + StringUtils.desginId + "&token=" + XYSdkPresenter.userInfo.token+ "&uid=" + XYSdkPresenter.userInfo.id);
        String path = "https://www.gamesdk.example/sdkv3/profile/getUserStatus";
        Soul.loopGet(StringUtils.AESencryption(this, params, path))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedPayload responseEncrypt = (EncryptedPayload) result.result;
                            String json = StringUtils.AESdecrypt(responseEncrypt.data, responseEncrypt.key);
                            Gson gson = new Gson();
                            XY2AccountManagement account = gson.fromJson(json, XY2AccountManagement.class);
                            if (TextUtils.equals(account.isbang, "1")) {
                                StringUtils.realcard = account.realcard;
                                StringUtils.realname = account.realname;
                                StringUtils.agestatus = account.agestatus;
                                // Mode 2 (login) broadcasts close_all 3, closes, then shows the
                                // limit dialog when login or time is limited, and otherwise
                                // completes the login; for example loginLimit 0 with timeLimit 1
                                // shows the dialog.
                                if (StringUtils.antiAddictionType == 2) {
                                    Intent intent = new Intent("activity_control");
                                    intent.putExtra("close_all", 3);
                                    sendBroadcast(intent);
                                    finish();
                                    if (statusResponse.loginLimit == 1||statusResponse.timeLimit == 1){
                                        XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, statusResponse.antiAddictionLoginType, 2, statusResponse.loginLimit, statusResponse.timeLimit, statusResponse.unsmzLimitLogin);
                                    }else {
                                        completeLogin();
                                    }
                                }else  if (StringUtils.antiAddictionType == 1) {
                                    if (statusResponse.loginLimit == 1||statusResponse.timeLimit == 1){
                                        XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, statusResponse.antiAddictionLoginType,1, statusResponse.loginLimit, statusResponse.timeLimit, statusResponse.unsmzLimitLogin);
                                    }
                                    finish();
                                }else if (StringUtils.antiAddictionType == 3) {
                                    finish();
                                    AntiAddictionManager.getInstance().handleRealNameResult(statusResponse, StringUtils.payActivity);
                                }else {
                                    // Status "0" tells the login caller that login succeeded,
                                    // unless this screen was opened from account management, there
                                    // is no callback or the login has already finished.
                                    if (statusResponse.status.equals("0")) {
                                        // Opened from account management, the screen records
                                        // isbang "1" instead of notifying the login caller.
                                        if (StringUtils.isFromManger){
                                            StringUtils.isbang = "1";
                                            StringUtils.init();
                                        }else {
                                            StringUtils.init();
                                            if (null != StringUtils.loginCallBack && !StringUtils.isLogined) {
                                                StringUtils.loginCallBack.success("0");
                                            }
                                        }
                                    }
                                    finish();
                                }
                                // Every bound result also refreshes the remaining pay count and
                                // the online time information.
                                StringUtils.isRealName = true;
                                XYLoginCenter.instance().getSurPayNum(XYNewRealNameActivity.this,"");
                                XYLoginCenter.instance().getGameOnlineTimeInfo(XYNewRealNameActivity.this);
                            } else {
                                // Not bound: clears the isRealName flag that saveRealNameInfo set
                                // before the server answered.
                                StringUtils.isRealName = false;
                            }
                            // init runs for every successful response, whether the account is
                            // bound or not.
                            StringUtils.init();
                        }
                    }
                });
    }

    /**
     * Shown when a user with status "2" tries to close on the ordinary login path; Continue
     * returns to the form and Close abandons the login.
     */
    public void showRealNameRequiredDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(XYNewRealNameActivity.this).create();
        dialog.show();
        if(ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            dialog.getWindow().setLayout(DensityUtils.dip2px(this,450),DensityUtils.dip2px(this,370));
        }
        dialog.setContentView(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "layout", "xyyou_dialog_select"));
        RelativeLayout backLayout = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "id", "xyyou_lly_content_dialog"));
        TextView contentText = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "id", "xyyou_tv_content_dialog"));
        TextView okButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelButton = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(XYNewRealNameActivity.this, "id", "xyyou_tv_cancel_dialog"));
        // An empty realname_auth_content falls back to a default saying real-name verification is
        // required to enter the game.
        if (TextUtils.isEmpty(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_content)) {
            contentText.setText("应相关要求，必须完成实名认证才能进入游戏");
        }else{
            contentText.setText(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).realname_auth_content);
        }
        String backImgUrl = ChannelConfig2.channel.contains("liuyan") && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)){
            ViewStyleUtils.setBackgroundImage(this, backLayout, 450, 370, backImgUrl);
            contentLayout.setBackground(ViewStyleUtils.createRoundBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setBackgroundImage(this, backLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backImgUrl);
            contentLayout.setBackground(ViewStyleUtils.createRoundBackground(this, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // Here cancelButton reads "continue verification" and only dismisses, leaving the form in
        // place.
        cancelButton.setText("继续实名");
        ViewStyleUtils.setTextStyle(cancelButton,XYTheme.buttonSize,XYTheme.buttonColor);
        cancelButton.setBackground(ViewStyleUtils.createRoundBackground(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okButton.setBackground(ViewStyleUtils.createStrokeBackground(XYNewRealNameActivity.this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(okButton,XYTheme.buttonSize,XYTheme.mainColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewStyleUtils.setTextStyle(contentText,XYTheme.loginTipSize,XYTheme.primaryColor);
        okButton.setText("关闭");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Close reports failure to the login caller, then starts one-pass login with
                // isHideLogin true only for the duration of that call, resets state and finishes.
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                OneClickLoginHelper.getInstance().startOnePass(XYNewRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();

            }
        });
    }
}
