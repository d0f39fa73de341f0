/*
 * Collects a real name and ID number, checks them locally, sends them encrypted for verification,
 * then queries the account status and routes the user onward through shared static flags. onCreate
 * binds the views and calls initDatas, which styles them, wires the listeners and picks one of
 * three layouts: pay, trial or default. Either submit button runs submitRealName, then
 * verifyRealName. On success that runs saveRealNameInfo, which runs checkRealNameStatus, so
 * realNameInfo is always filled before the status query reads it. State is shared through
 * StringUtils statics, XYSdkPresenter.userInfo and XYLoginCenter. The close icon, the remind
 * button and the dialogs are the only exits, because the system back key is swallowed.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.widget.ClickableTextHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 实名认证页面
 */

public class XYRealNameActivity extends BaseControlActivity {

    private LinearLayout noTipsLayout, realBgLayout, rootLayout;
    public TextView titleText;
    private ImageView backImage, closeImage, clearCardImage, clearNameImage, checkImage;
    private TextView promptText, promptOneText, promptTwoText, mobileShakesText;
    private RelativeLayout nameLayout, cardLayout;
    private EditText nameEdit, cardEdit;
    private Button okButton, okNewButton, closeRemindButton;
    /**
     * Snapshot of the two inputs taken by submitRealName. verifyRealName reads them to build the
     * request, and saveRealNameInfo copies them into StringUtils.
     */
    private String inputName, inputCard;
    private Boolean pendingRefresh;
    /**
     * Parsed from the verification response in verifyRealName and later read by
     * checkRealNameStatus for limits and status. It stays null until a verification succeeds, so
     * the status query must only run after that success, as saveRealNameInfo ensures.
     */
    private RealNameStatus realNameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourceUtils, so each string here
        // must match a resource name in the packaged layout exactly.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_real_name"));
        rootLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_realname_bg"));
        realBgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_real_bg"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        backImage = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        closeImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        clearCardImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_closecard"));
        clearNameImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_closename"));
        promptText = findViewById(ResourceUtils.getResId(this, "id", "tv_title_prompt"));
        promptOneText = findViewById(ResourceUtils.getResId(this, "id", "tv_title_promptone"));
        promptTwoText = findViewById(ResourceUtils.getResId(this, "id", "tv_title_prompttwo"));
        nameLayout = findViewById(ResourceUtils.getResId(this, "id", "rl_name"));
        cardLayout = findViewById(ResourceUtils.getResId(this, "id", "rl_card"));
        nameEdit = findViewById(ResourceUtils.getResId(this, "id", "et_name"));
        cardEdit = findViewById(ResourceUtils.getResId(this, "id", "et_card"));
        RelativeLayout query_title = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        noTipsLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_no_tips"));
        mobileShakesText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_mobileshakes"));
        checkImage = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mobileshakes"));
        okButton = findViewById(ResourceUtils.getResId(this, "id", "bt_ok"));
        closeRemindButton = findViewById(ResourceUtils.getResId(this, "id", "bt_closeremind"));
        okNewButton = findViewById(ResourceUtils.getResId(this, "id", "bt_oknew"));
        // Runs last because initDatas and setListeners dereference every field bound above.
        initDatas();
    }

    @Override
    public void initDatas() {
        // The big background image is used unless the channel contains "liuyan" and the device is
        // in portrait; in that case the name stays empty.
        String activitybg = "";
        if(!ChannelConfig2.channel.contains("liuyan") || DeviceUtils.isLandscape(this)){
            activitybg = "xyyou2_bigdialogbackground.png";
        }

        // A liuyan channel in landscape gets a fixed 450x370 outer background with a transparent
        // inner panel. Every other case takes its sizes and panel colour from XYTheme.
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setSizedBackgroundImage(this, rootLayout, 450, 370, activitybg);
            //设置背景
            realBgLayout.setBackground(ViewStyleUtils.createShapeDrawable(this, realBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            //设置背景
            ViewStyleUtils.setSizedBackgroundImage(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, activitybg);
            realBgLayout.setBackground(ViewStyleUtils.createShapeDrawable(this, realBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The same close bitmap serves the page close icon and both field-clear icons.
        closeImage.setImageBitmap(ChannelConfig2.getBitmap(this, "xyyou2_new_cloes.png"));
        clearNameImage.setImageBitmap(ChannelConfig2.getBitmap(this, "xyyou2_new_cloes.png"));
        clearCardImage.setImageBitmap(ChannelConfig2.getBitmap(this, "xyyou2_new_cloes.png"));
        // The check box starts with the unchecked bitmap. The no-tips listener flips it between
        // the two bitmaps using the view tag.
        checkImage.setImageBitmap(ChannelConfig2.getBitmap(this, "xyyou2_pay_uncheck.png"));

        //设置主色调字体
        ViewStyleUtils.setTextStyle(promptText, 12, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(promptOneText, 12, XYTheme.mainColor);

        ViewStyleUtils.setBackgroundImage(this, nameLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setBackgroundImage(this, cardLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setTextStyle(nameEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(cardEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        nameEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        cardEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));

        // 标题设置颜色
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(mobileShakesText, XYTheme.buttonSize, XYTheme.secondaryColor);

        //标题
        titleText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_real")));

        // 确定按钮位图背景优先
        if (ChannelConfig2.getSkinBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setSizedBackgroundImage(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            //设置确定按钮背景
            okButton.setBackground(ViewStyleUtils.createShapeDrawable(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        //立即实名按钮
        okNewButton.setBackground(ViewStyleUtils.createShapeDrawable(this, okNewButton, 203, 40, XYTheme.mainColor, XYTheme.buttonRadius));

        //确定按钮和立即实名文案
        ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(okNewButton, XYTheme.buttonSize, XYTheme.buttonColor);

        //关闭暂时按钮
        closeRemindButton.setBackground(ViewStyleUtils.createStrokeDrawable(this, closeRemindButton, 203, 40, 1, XYTheme.mainColor, XYTheme.transparent,
                XYTheme.buttonRadius, XYTheme.buttonRadius, XYTheme.buttonRadius, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(closeRemindButton, XYTheme.buttonSize, XYTheme.mainColor);
        // The back icon starts hidden and only the close icon is offered. Listeners are attached
        // before the mode branch below, so every mode shares them.
        backImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);
        setListeners();

        //如果是充值判断
        if (StringUtils.isPayAction) {
            if (StringUtils.realnamerules != 0) {
                if (!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)) {
                    promptText.setText(StringUtils.realnameremindcopywriter);
                }
            } else {
                showAgreementLinks();
            }
            noTipsLayout.setVisibility(View.GONE);
            closeRemindButton.setVisibility(View.GONE);
            okNewButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else if (StringUtils.isAminorID) {
            closeRemindButton.setVisibility(View.VISIBLE);
            okNewButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            promptTwoText.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            promptOneText.setVisibility(View.GONE);
            promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
            okNewButton.setText("立即实名");
            String touristsStr = "试玩倒计时：" + StringUtils.touristsTime + "分钟";
            // The title is "试玩倒计时：" (6 characters), then touristsTime, then "分钟", and the
            // highlight covers the number plus "分钟". With "15" the text has 10 characters and
            // 6..10 is highlighted. With "5" it has 9 characters and 6..9 is highlighted.
            int backgroundSpanEnd = StringUtils.touristsTime.length() + 2;
            ClickableTextHelper.setHighlightText(this, titleText, touristsStr, true, XYTheme.highLevelColor, touristsStr.length() - backgroundSpanEnd, touristsStr.length(),
                    0, false, 0, 0, null);
            closeImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            noTipsLayout.setVisibility(View.GONE);
            // The no-tips listener reads this tag as a Boolean, where true means the box is
            // currently unchecked.
            checkImage.setTag(true);
        } else {
            // Default mode shows only the OK button and the prompt with its two tappable links.
            closeRemindButton.setVisibility(View.GONE);
            okNewButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            noTipsLayout.setVisibility(View.GONE);
            showAgreementLinks();
        }

        /**
         * 监听name的输入变化
         */
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Splitting on a space and joining the pieces drops every space. For example,
                // typing a space after "ab" gives start 2, the text becomes "ab" again and the
                // cursor returns to 2.
                if (s.toString().contains(" ")) {
                    String[] strings = s.toString().split(" ");
                    String inputname = "";
                    for (int i = 0; i < strings.length; i++) {
                        inputname += strings[i];
                    }
                    nameEdit.setText(inputname);
                    nameEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text. A programmatic clear
                // through the icon also lands here and hides it.
                if (s.length() > 0) {
                    clearNameImage.setVisibility(View.VISIBLE);
                } else {
                    clearNameImage.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 监听身份证的输入变化
         */
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    String[] strings = s.toString().split(" ");
                    String inputcard = "";
                    for (int i = 0; i < strings.length; i++) {
                        inputcard += strings[i];
                    }
                    cardEdit.setText(inputcard);
                    cardEdit.setSelection(start);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCardImage.setVisibility(View.VISIBLE);
                } else {
                    clearCardImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setListeners() {
        // Toggles the tourist reminder. When the tag is true (unchecked) it shows the checked
        // bitmap, removes the tourist toast and stores false. Otherwise it restores the unchecked
        // bitmap, shows the toast again on the game activity and stores true.
        noTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) checkImage.getTag()) {
                    checkImage.setImageBitmap(ChannelConfig2.getBitmap(XYRealNameActivity.this, "xyyou2_pay_checked.png"));
                    XYLoginCenter.instance().deltouristsToast();
                    checkImage.setTag(false);
                } else {
                    checkImage.setImageBitmap(ChannelConfig2.getBitmap(XYRealNameActivity.this, "xyyou2_pay_uncheck.png"));
                    XYLoginCenter.instance().touristsToast(StringUtils.gameActivity);
                    checkImage.setTag(true);
                }
            }
        });
        // Both branches remove the tourist toast and close the page. Trial mode also clears
        // isAminorID so later screens no longer treat the user as a trial player.
        closeRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 试玩关闭实名页面
                XYLoginCenter.instance().deltouristsToast();
                if (StringUtils.isAminorID) {
                    StringUtils.isAminorID = false;
                    finish();
                } else {
                    finish();
                }
            }
        });
        // Close handling splits on antiAddictionType. Values 1, 2 and 3 take the anti-addiction
        // paths, and every other value takes the login-callback path in the else branch.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    // With login type 1 and unsmz_limit_login 1, the page closes. If no login has
                    // completed yet, onLoginComplete then finishes the login.
                    if (StringUtils.antiAddictionLoginType == 1
                            && StringUtils.unsmz_limit_login == 1) { //未实名不能登录， 关闭窗口也不能登录
                        finish();

                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            onLoginComplete();
                        }

                        // When the page was opened from a payment flow and the pay activity still
                        // exists, a close click is reported. The pay activity is then finished for
                        // pay_smz "2", or for "3" with realnamerules 2; otherwise the pay
                        // container is shown again.
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3")
                                    && StringUtils.realnamerules == 2)
                                    || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showContainer();
                            }

                        }
                        // Resetting the type to 0 means a later open of this page starts from the
                        // non-anti-addiction path unless a caller sets it again.
                        StringUtils.antiAddictionType = 0;
                    } else if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {//来源于充值的防沉迷
                        StringUtils.ispayAntiAddiction = false;
                        StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        finish();
                        StringUtils.isPayAction = false;
                        if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3")
                                && StringUtils.realnamerules == 2)
                                || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.showContainer();
                        }
                        StringUtils.antiAddictionType = 0;
                    } else if (!StringUtils.isAminorID) {
                        showSwitchAccountDialog();
                    }

                    // In trial mode the page just closes.
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                    }

                } else {

                    // Non-anti-addiction close: hide the keyboard for both fields first, so it
                    // does not stay up over the game after the page finishes.
                    InputUtils.hideKeyboard(nameEdit, XYRealNameActivity.this);
                    InputUtils.hideKeyboard(cardEdit, XYRealNameActivity.this);
                    // With no login callback there is nothing to report, so the page just closes.
                    // This return also guarantees loginCallBack is non-null in everything below,
                    // including showContinueRealNameDialog.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    }
                    if(StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        finish();
                        return;
                    }
                    // A payment that requires real-name (pay_smz "2") reports failure to the login
                    // callback and drops the payment flag.
                    if (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2")
                            && StringUtils.isPayAction) {
                        StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        StringUtils.isPayAction = false;
                        StringUtils.loginCallBack.fail();
                    } else {
                        // Status "3" counts as allowed to continue unless the page was opened from
                        // account management. Status "2" instead shows the continue-or-quit dialog
                        // and returns, which keeps the page open and skips the init and finish
                        // below.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
                            StringUtils.loginCallBack.success("0");
                        } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                            showContinueRealNameDialog();
                            return;
                        }
                    }

                    // init() resets shared StringUtils state. finish() does not stop this method,
                    // so the outer init() also runs afterwards on this path.
                    StringUtils.init();
                    finish();
                }
                // Reached by every anti-addiction path above, whether or not the page was
                // finished, so the shared flags are reset after each such close.
                StringUtils.init();
            }
        });
        // Clearing the Editable fires the text watcher, which hides this icon again.
        clearNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
            }
        });
        clearCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardEdit.getText().clear();
            }
        });

        // Rebuilds the form for the current mode and hides the back icon again. In trial mode the
        // title is set as plain text here without the countdown highlight. In pay mode with
        // realnamerules 0 the prompt becomes a plain resource string rather than the two links.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRefresh = false;
                StringUtils.isrefreshUi = false;
                if (StringUtils.isPayAction) {
                    noTipsLayout.setVisibility(View.GONE);
                    if (StringUtils.realnamerules != 0) {
                        if (!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)) {
                            promptText.setText(StringUtils.realnameremindcopywriter);
                        }
                    } else {
                        promptText.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_agreement_dialog_pay")));
                    }
                    promptTwoText.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleText.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    okNewButton.setVisibility(View.GONE);
                } else if (StringUtils.isAminorID) {
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwoText.setVisibility(View.VISIBLE);
                    promptText.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
                    okButton.setText("立即实名");
                    titleText.setText("试玩倒计时：" + StringUtils.touristsTime + "分钟");
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    closeRemindButton.setVisibility(View.VISIBLE);
                    okNewButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    okNewButton.setVisibility(View.GONE);
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwoText.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOneText.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleText.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                    String dialogtopone = getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_agreement_realname"));
                    // Highlights only the last four characters of the resource string and makes
                    // them open the service page. The string must therefore be at least four
                    // characters long.
                    ClickableTextHelper.setHighlightText(XYRealNameActivity.this, promptText, dialogtopone, true, XYTheme.highlightColor, dialogtopone.length() - 4,
                            dialogtopone.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
                                }
                            });
                }
            }
        });
        // Both submit buttons run the same validation and request; which one is visible depends on
        // the mode.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });
        okNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back-key event, down and up, so the system back action never closes this
        // page. Only the in-page controls can close it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Finishes a login from this page. It shows a welcome toast, fetches pay-user data, marks the
     * user as logged in, broadcasts close_all 2 to close the other SDK screens, optionally shows
     * the float window, runs loginMultiple and finally reports success to the login callback.
     */
    private void onLoginComplete() {
        // The display name falls back to the account when uname is null or empty.
        String showname = "";
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            showname = XYSdkPresenter.userInfo.uname;
        } else {
            showname = XYSdkPresenter.userInfo.account;
        }
        // A toast failure, for example when gameActivity is unusable, is only logged so the rest
        // of the login still runs.
        try {
            ToastUtils.show(StringUtils.gameActivity, showname + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance();
        XYLoginCenter.getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance();
        // loginFlag is cleared and isLogined is set before the broadcast, so screens reacting to
        // close_all already see a completed login.
        XYLoginCenter.loginFlag = false;
        StringUtils.isLogined = true;
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance();
            XYLoginCenter.isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(XYRealNameActivity.this, XYSdkPresenter.userInfo);
        if (XYLoginCenter.callback != null) {
            // Handler() binds to the calling thread's looper, and the success callback fires 500
            // ms later on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 这里延时回调
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }

    // 提交实名信息
    private void submitRealName() {
        // Validation runs in order: name first, then ID. The first failure shows a type-2 toast
        // and stops, so at most one error toast appears per tap.
        inputName = nameEdit.getText().toString();
        inputCard = cardEdit.getText().toString();
        // A name must be non-empty and pass StringUtils.isLegalName; its rules live in that
        // helper.
        if (TextUtils.isEmpty(inputName) || !StringUtils.isLegalName(inputName)) {
            ToastUtils.showWithType(this, "请输入正确的姓名", 2);
            return;
        }
        if (TextUtils.isEmpty(inputCard)) {
            ToastUtils.showWithType(this, "请输入正确的身份证号码", 2);
            return;
        } else if (inputCard.length() < 15 || inputCard.length() > 18) {
            ToastUtils.showWithType(this, "请输入正确的身份证号码", 2);
        } else {
            // The request is started before the keyboard is closed. verifyRealName may return
            // early on a fast repeat click, but the keyboard still closes.
            verifyRealName();
            StringUtils.closeSoftKeyboard(this);
        }
    }

    // 保存实名信息
    private void saveRealNameInfo() {
        // Runs only after a successful verification. It stores the confirmed name and ID in
        // StringUtils, sets the real-name flag, then queries the full account status.
        StringUtils.realcard = inputCard;
        StringUtils.realname = inputName;
        StringUtils.isRealName = true;//是否实名状态
        checkRealNameStatus();
    }


    /**
     * sdk引导弹窗协议处理
     */
    private void showAgreementLinks() {
        // Builds the default prompt with two tappable ranges.
        String noticeText = "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。咨询客服";
        SpannableStringBuilder styledText = new SpannableStringBuilder(noticeText);
        // The string has 55 characters. Range 2 to 37 (end exclusive) covers the title from the
        // opening 《 through the closing 》, and tapping it opens the agreement page with code "5".
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(XYRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "5");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));    //设置文件颜色
                ds.setUnderlineText(false); //去除超链接的下划线
            }

        }, 2, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Range 51 to 55 covers the final four characters 咨询客服 (customer service) and opens the
        // service page. Changing the text means recounting both ranges.
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));    //设置文件颜色
                ds.setUnderlineText(false); //去除超链接的下划线
            }

        }, 51, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes ClickableSpan taps work. The transparent highlight
        // colour stops the tapped range from being tinted when pressed.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setText(styledText);
        promptText.setHighlightColor(Color.parseColor("#00000000"));
    }


    /**
     * 验证实名
     */
    private void verifyRealName() {
        // isFastClick is the base-class guard against repeat taps; a throttled tap sends nothing.
        if (isFastClick()) {
            return;
        }

        String accountParam = "account=" + XYSdkPresenter.userInfo.account;
        String uidParam = "uid=" + XYSdkPresenter.userInfo.id;
        String tokenParam = "token=" + XYSdkPresenter.userInfo.token;
        String nameParam = "name=" + inputName;
        // behavior_type is "1" by default and becomes "2" when userInfo.isRegistered() is true.
        String behaviortype = "1";
        if (XYSdkPresenter.userInfo.isRegistered()) {
            behaviortype = "2";
        }
        String behaviorTypeParam = "behavior_type=" + behaviortype;
        String idNumberParam = "idNumber=" + inputCard;
        String urlpostfix = "https://api.gamesdk.example/sdkv3/profile/userVerified";
        // The parameters are joined with "&" in a fixed order and passed with the endpoint to
        // AESencryption, which produces the URL that is actually requested.
        String url = StringUtils.AESencryption(this, new StringBuilder().append(accountParam).append("&").append(uidParam).append("&").append(tokenParam).append("&").append(nameParam).append("&").append(behaviorTypeParam).append("&").append(idNumberParam), urlpostfix);
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, XYRealNameActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> respBody = response.body();
                // A success response carries an encrypted payload. The server message is shown as
                // a type-3 toast; a failure shows it as a type-2 toast and changes no state.
                if (response.body().isSuccess()) {
                    if (StringUtils.isOpenisclick) {
                        StringUtils.isOpenisclick = false;
                    }
                    ToastUtils.showWithType(XYRealNameActivity.this, response.body().msg, 3);
                    EncryptedPayload result = respBody.result;
                    // The payload is decrypted with the key sent alongside it and parsed as JSON
                    // into RealNameStatus.
                    String info = StringUtils.AESdecrypt(result.data, result.key);
                    Logger.debug("====info" + info);
                    Gson gson = new Gson();
                    realNameInfo = gson.fromJson(info, RealNameStatus.class);
                    // The user's status is updated from the server. A source of "reg" marks the
                    // user as newly registered.
                    XYSdkPresenter.userInfo.status = realNameInfo.status;
                    if (!TextUtils.isEmpty(realNameInfo.source)) {
                        // 类型为注册时标记为新用户
                        if (TextUtils.equals("reg", realNameInfo.source)) {
                            XYSdkPresenter.userInfo.isreg = "1";
                        }
                    }
                    // The limit flags are copied into StringUtils before saveRealNameInfo so the
                    // close button and later checks see the server's values.
                    StringUtils.unsmz_limit_login = realNameInfo.unsmzLimitLogin;
                    StringUtils.antiAddictionLoginType = realNameInfo.antiAddictionLoginType;
                    // Starts the status query, which itself decides whether to finish this page,
                    // and removes the tourist toast in both branches. A trial user's page closes
                    // right away, without waiting for that query.
                    saveRealNameInfo();
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        XYLoginCenter.instance().deltouristsToast();
                        finish();
                    } else {
                        XYLoginCenter.instance().deltouristsToast();
                    }
                } else {
                    ToastUtils.showWithType(XYRealNameActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    /**
     * 确认切换账号弹窗
     */
    public void showSwitchAccountDialog() {
        // show() runs before setLayout and setContentView because the dialog window is only ready
        // to size and fill once it is showing.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        TextView dialog_content_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        TextView dialog_ok_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView dialog_cancel_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout content_bg = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));

        String dialogbackground = "";
        if (!ChannelConfig2.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
            dialogbackground = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setSizedBackgroundImage(this, rl_dialog_back, 450, 370, dialogbackground);
            //设置背景
            content_bg.setBackground(ViewStyleUtils.createShapeDrawable(this, content_bg, XYTheme.systemWidth, XYTheme.systemHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            //设置背景
            ViewStyleUtils.setSizedBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dialogbackground);
            content_bg.setBackground(ViewStyleUtils.createShapeDrawable(this, content_bg, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // The labels are crossed with the view ids: the "ok" view reads 取消 (cancel) and only
        // dismisses, while the "cancel" view reads 确定 (confirm) and performs the switch.
        dialog_ok_tv.setText("取消");
        dialog_cancel_tv.setText("确定");

        ViewStyleUtils.setTextStyle(dialog_cancel_tv, XYTheme.buttonSize, XYTheme.buttonColor);
        dialog_cancel_tv.setBackground(ViewStyleUtils.createShapeDrawable(this, dialog_cancel_tv, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        dialog_ok_tv.setBackground(ViewStyleUtils.createBorderDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(dialog_ok_tv, XYTheme.buttonSize, XYTheme.mainColor);

        dialog_content_tv.setText("确定切换其他账号？");
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //账号切换
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYRealNameActivity.this);
                XYRealNameActivity.this.finish();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }

                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }

            }
        });
        dialog_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 查询用户实名状态
    public void checkRealNameStatus() {
        // Queries the account after verification. The four parameters are joined in a fixed order
        // and encrypted into the request URL the same way as in verifyRealName.
        String bdVidParam = "bd_vid=" + StringUtils.bdVid;
        String designIdParam = "design_id=" + StringUtils.desginId;
        String tokenParam = "token=" + XYSdkPresenter.userInfo.token;
        String uidParam = "uid=" + XYSdkPresenter.userInfo.id;
        String urlpostfix = "https://api.gamesdk.example/sdkv3/profile/getUserStatus";
        String url = StringUtils.AESencryption(this, new StringBuilder().append(bdVidParam).append("&").append(designIdParam).append("&").append(tokenParam).append("&").append(uidParam), urlpostfix);
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, XYRealNameActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> respBody = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload result = respBody.result;
                    String info = StringUtils.AESdecrypt(result.data, result.key);
                    Gson gson = new Gson();
                    XY2AccountManagement userStatus = gson.fromJson(info, XY2AccountManagement.class);
                    // Only a bound account (isbang "1") counts as real-named. Its card, name and
                    // age status are copied into StringUtils, and the next step depends on
                    // antiAddictionType.
                    if (TextUtils.equals(userStatus.isbang, "1")) {
                        StringUtils.realcard = userStatus.realcard;
                        StringUtils.realname = userStatus.realname;
                        StringUtils.agestatus = userStatus.agestatus;
                        if (StringUtils.antiAddictionType == 2) {
                            // Type 2 broadcasts close_all 3 and finishes. It then shows the
                            // anti-addiction dialog when loginLimit or timeLimit is 1, and
                            // otherwise completes the login.
                            Intent intent = new Intent("activity_control");
                            intent.putExtra("close_all", 3);
                            sendBroadcast(intent);
                            finish();
                            if (realNameInfo.loginLimit == 1 || realNameInfo.timeLimit == 1) {
                                // 防沉迷提醒
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType,
                                        2, realNameInfo.loginLimit, realNameInfo.timeLimit, realNameInfo.unsmzLimitLogin);
                            } else {
                                onLoginComplete();
                            }
                        } else if (StringUtils.antiAddictionType == 1) {
                            // Type 1 only shows the anti-addiction dialog when a limit applies and
                            // then closes the page; no login is completed here.
                            if (realNameInfo.loginLimit == 1 || realNameInfo.timeLimit == 1) {
                                // 防沉迷提醒
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType,
                                        1, realNameInfo.loginLimit, realNameInfo.timeLimit, realNameInfo.unsmzLimitLogin);
                            }
                            finish();
                        } else if (StringUtils.antiAddictionType == 3) {
                            //支付类型
                            finish();
                            // Type 3 hands the verification result and the pay activity to
                            // PayAntiAddictionHandler to resume the payment.
                            PayAntiAddictionHandler.getInstance().handle(realNameInfo, StringUtils.payActivity);
                        } else {
                            // In the default case, status "0" from verification either marks the
                            // account as bound for account management or reports login success.
                            // Success is reported only when a callback exists and no login has
                            // completed yet. The page closes either way.
                            if(realNameInfo.status.equals("0")){
                                if (StringUtils.isFromManger) {
                                    StringUtils.isbang = "1";
                                    StringUtils.init();
                                } else {
                                    StringUtils.init();
                                    // With no callback, or already logged in, there is no login
                                    // to complete; the page still closes.
                                    if (StringUtils.loginCallBack != null && !StringUtils.isLogined) {
                                        StringUtils.loginCallBack.success("0");
                                    }
                                }
                            }
                            finish();
                        }

                        // Every bound-account path refreshes the remaining pay amount and the
                        // online-time info after setting the flag.
                        StringUtils.isRealName = true;//是否实名状态
                        //更新账户信息
                        XYLoginCenter.instance().getSurPayNum(XYRealNameActivity.this, "");
                        XYLoginCenter.instance().getGameOnlineTimeInfo(XYRealNameActivity.this);
                    } else {
                        // An unbound account clears the flag that saveRealNameInfo set just before
                        // this query.
                        StringUtils.isRealName = false;
                    }
                    // Shared state is reset after any successful response. A failed response
                    // changes nothing and leaves the page as it is.
                    StringUtils.init();
                }
            }
        });
    }

    /**
     * 在状态为2的时候，
     */
    public void showContinueRealNameDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout content_bg = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        TextView dialog_content_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        TextView dialog_ok_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView dialog_cancel_tv = dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));

        String dialogbackground = "";
        if (!ChannelConfig2.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
            dialogbackground = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setSizedBackgroundImage(this, rl_dialog_back, 450, 370, dialogbackground);
            //设置背景
            content_bg.setBackground(ViewStyleUtils.createShapeDrawable(this, content_bg, XYTheme.systemWidth, XYTheme.systemHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            //设置背景
            ViewStyleUtils.setSizedBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dialogbackground);
            content_bg.setBackground(ViewStyleUtils.createShapeDrawable(this, content_bg, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        // The labels are crossed with the ids here too: the "cancel" view reads 继续实名 (continue)
        // and just dismisses back to the form, while the "ok" view reads 关闭 (close) and gives up.
        dialog_ok_tv.setText("关闭");
        dialog_cancel_tv.setText("继续实名");
        ViewStyleUtils.setTextStyle(dialog_cancel_tv, XYTheme.buttonSize, XYTheme.buttonColor);
        dialog_cancel_tv.setBackground(ViewStyleUtils.createShapeDrawable(this, dialog_cancel_tv, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        dialog_ok_tv.setBackground(ViewStyleUtils.createBorderDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(dialog_ok_tv, XYTheme.buttonSize, XYTheme.mainColor);


        dialog_content_tv.setText("应相关要求，必须完成实名认证才能进入游戏");
        ViewStyleUtils.setTextStyle(dialog_content_tv, XYTheme.loginTipSize, XYTheme.primaryColor);


        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only from the close path that already checked loginCallBack, so it is
                // non-null here. isHideLogin is true only while startOnePass runs, then init()
                // resets shared state before the page closes.
                dialog.dismiss();
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                OneClickLoginHelper.getInstance().startOnePass(XYRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });
    }
}
