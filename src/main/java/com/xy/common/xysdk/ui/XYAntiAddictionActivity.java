/*
 * Shows the anti-addiction notice as a themed dialog activity. onCreate reads the user type and
 * limit flags from the launching intent, then calls updateContent, which fills the two text blocks
 * and the button label for that type. updateContent then calls setClickListeners, which sends the
 * close icon and the main button to per-type actions: finishing, real-name entry, finishing the
 * pay activity, login completion, or the switch-account or exit confirmation dialogs. State is
 * shared with the rest of the SDK through static StringUtils flags, the XYLoginCenter singleton
 * and "activity_control" broadcasts.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ClickableTextHelper;

/**
 * 防沉迷
 */

public class XYAntiAddictionActivity extends BaseControlActivity {
    private TextView titleText;
    private ImageView closeButton;
    private TextView realNameText;
    private TextView explainText;
    private Button realNameButton;
    private int userType;//决定弹窗内容与按钮行为的用户类型
    /**
     * Read from the "spec_limit" extra, defaulting to 0. It is compared with 1 for types 3 to 5,
     * and with the values 1 to 5 in matching pairs with accumLimit for type 6.
     */
    private int specLimit;
    /**
     * Read from the "accum_limit" extra, defaulting to 0. It is only checked after specLimit for
     * types 3 to 5, and must equal specLimit for any type 6 branch to run.
     */
    private int accumLimit;
    private int unsmzLimitLogin;//为 2 时关闭弹窗需切换账号
    private LinearLayout titleLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout contentLayout;

    /**
     * Views are looked up by resource name through ResourceUtils rather than by R constants. Theme
     * styling is applied before the intent is read, and updateContent runs last because its switch
     * depends on the fields filled from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "dialog_antiaddiction"));
        titleText = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));
        closeButton = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));
        // Shown here for every type. Type 8 hides it again in updateContent, which leaves the main
        // button as the only way out.
        closeButton.setVisibility(View.VISIBLE);
        realNameText = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_realname"));
        explainText = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_explain"));
        realNameButton = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_bt_realname"));
        titleLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_ll_tile_realname"));
        backgroundLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_realname_bg_shape"));
        contentLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_realname"));
        titleLayout.setVisibility(View.VISIBLE);
        ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        closeButton.setImageBitmap(ChannelConfig2.loadImage(this,"xyyou2_new_cloes.png"));
        contentLayout.setBackground(ViewStyleUtils.createRoundedBackground(this, contentLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0.0f, 0.0f, XYTheme.UIRadius, XYTheme.UIRadius));
        ViewStyleUtils.applyTextStyle(realNameButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // A button image wins when one can be found. Otherwise the button gets a colored rounded
        // background with the same width, height and radius from XYTheme.
        if (ChannelConfig2.findImage(this,"xyyou2_clickbutton.png") != null){
            ViewStyleUtils.setBackgroundImage(this, realNameButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            realNameButton.setBackground(ViewStyleUtils.createColorBackground(this,realNameButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyleUtils.applyTextStyle(realNameText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(explainText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        // Each extra defaults to 0 when absent. A missing "usertype" therefore reaches the default
        // branch of both switches: the layout's own texts stay, and neither click does anything.
        Intent intent = getIntent();
        userType = intent.getIntExtra("usertype", 0);
        intent.getIntExtra("logintype", 0);
        specLimit = intent.getIntExtra("spec_limit", 0);
        accumLimit = intent.getIntExtra("accum_limit", 0);
        unsmzLimitLogin = intent.getIntExtra("unsmz_limit_login", 0);
        // Set to false for every other type as well, so a value left by an earlier type 7 dialog
        // does not carry over to this one.
        if(userType == 7){
            StringUtils.ispayAntiAddiction = true;
        }else{
            StringUtils.ispayAntiAddiction = false;
        }
        updateContent();

        // The static reference is stored after updateContent. For type 999 it therefore points at
        // an activity that has already called finish().
        StringUtils.addictionLoginActivity = this;
    }

    /**
     * Chooses the notice text by userType and, for some types, by specLimit and accumLimit. Each
     * text is a string resource or literal given to ClickableTextHelper with offsets and a
     * listener. The listeners for realNameText open XYUserAgreementPrivacyActivity with code "5";
     * those for explainText open XYServiceActivity. The title is always set first, and click
     * handlers are wired at the end whatever branch ran.
     */
    public void updateContent() {
        titleText.setText("温馨提示");
        Log.e("======1", "" + userType);
        switch (userType) {
            case 1: {
                String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname"));
                // The offsets mix fixed values (2, 29, 45) with one counted from the end (length -
                // 30). A change to the xyyou_realname text can shift the highlighted ranges unless
                // these numbers are updated with it.
                ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                        s, true,
                        XYTheme.highlightColor, 2,
                        s.length() - 30, 0, true, 29,
                        45, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                intent.putExtra("code", "5");
                                startActivity(intent);
                            }
                        });
                //第二段
                String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_prompt"));
                // The offsets length - 4 and length cover the last four characters of the prompt.
                // This stays correct whatever the prompt's length, as long as it still ends with
                // the four-character link text.
                ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                        XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                startActivity(intent);
                            }
                        });


                // Types 1 and 7 label the button for real-name entry, and in setClickListeners
                // both send it to XYLoginCenter.getRealName.
                realNameButton.setText("立即实名");
                StringUtils.isOpenisclick = true;
                break;
            }
            case 999: {
                // finish() does not return from this method. setClickListeners below still runs
                // and attaches listeners to a closing activity.
                finish();
                break;
            }
            case 3:
            case 4:
            case 5: {
                // specLimit is checked first. If both flags are 1, only the specLimit text is
                // shown.
                if (specLimit == 1) {
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnameone"));
                    // Here the first range ends at length - 27 and the second starts at length -
                    // 25, which leaves two characters between them outside both ranges.
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 27, 0, true, s.length() - 25,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptone"));
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                    realNameButton.setText("退出登录");
                } else if (accumLimit == 1) {
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnamefour"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 20, 0, true, s.length() - 19,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptfour"));
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                    realNameButton.setText("退出登录");
                }
                // Set for every type 3 to 5 notice, including the case where neither limit branch
                // matched.
                StringUtils.isOpenisclick = true;
                break;
            }
            // Type 7 is the payment-time case: onCreate set ispayAntiAddiction for it, and its
            // close handler either finishes the pay activity or reopens the pay container.
            case 7: {
                String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnamethree"));
                ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                        s, true,
                        XYTheme.highlightColor, 2,
                        s.length() - 12, 0, true, s.length() - 11,
                        s.length(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                intent.putExtra("code", "5");
                                startActivity(intent);
                            }
                        });
                //第二段
                String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptthree"));
                ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                        XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                startActivity(intent);
                            }
                        });


                realNameButton.setText("立即实名");
                StringUtils.isOpenisclick = true;
                break;
            }

            // The button label and flag are set before the branches. A pair of limits with unequal
            // values, or values outside 1 to 5, changes only the button label.
            case 6: {
                realNameButton.setText("知道了");
                StringUtils.isOpenisclick = true;
                if (specLimit == 1 && accumLimit == 1) {
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnameeight"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 10, 0, true, s.length() - 9,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_prompteight"));
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });

                } else if (specLimit == 2 && accumLimit == 2) {
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnamefifteen"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 15, 0, true, s.length() - 15,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptfifteen"));
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else if (specLimit == 3 && accumLimit == 3) {
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnameseventeen"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 17, 0, true, s.length() - 17,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptseventeen"));
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                }else if(specLimit == 4 && accumLimit == 4){
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnamepayfifteen"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 16, 0, true, s.length() - 16,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptpayfifteen"));
                    // A second resource is read because the remaining amount is inserted between
                    // the head and the tail of the prompt.
                    String explainTipTail = getString(ResourceUtils.getIdentifier(this, "string","xyyou_realname_promptpayfifteenone"));
                    // The amount sits between the two resource strings. Because the link range is
                    // counted from the end, only explainTipTail's tail decides it, whatever the amount's
                    // length.
                    explainTip = explainTip +StringUtils.remainingamount+ explainTipTail;
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                }else if(specLimit == 5 && accumLimit == 5){
                    String s = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realnamepayseventeen"));
                    ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                            s, true,
                            XYTheme.highlightColor, 2,
                            s.length() - 17, 0, true, s.length() - 17,
                            s.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                    intent.putExtra("code", "5");
                                    startActivity(intent);
                                }
                            });
                    //第二段
                    String explainTip = getString(ResourceUtils.getIdentifier(this, "string", "xyyou_realname_promptpayseventeen"));
                    String explainTipTail = getString(ResourceUtils.getIdentifier(this, "string","xyyou_realname_promptpayseventeenone"));
                    // Built the same way as the specLimit 4 prompt: head, then
                    // StringUtils.remainingamount, then tail, with the link range counted from the
                    // end of the joined string.
                    explainTip = explainTip +StringUtils.remainingamount+ explainTipTail;
                    ClickableTextHelper.setClickableSpan(this, explainText, explainTip, true,
                            XYTheme.highlightColor, explainTip.length() - 4, explainTip.length(), 0, false, 0, 0,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                    startActivity(intent);
                                }
                            });
                }

                break;
            }

            case 8: {
                // With the close icon gone and the back key consumed in onKeyDown, the only exit
                // from this notice is the button that opens the exit confirmation.
                closeButton.setVisibility(View.GONE);
                String explainTip = "今日游戏时间结束，欢迎您于规定时段内登录游戏~ 咨询客服";
                // Traced on this literal: 8 characters, a comma, a 13-character phrase, the tilde
                // and the space give 24 characters, and 24 to 28 covers the last four characters,
                // which equal the string's length of 28.
                ClickableTextHelper.setClickableSpan(this, explainText,
                        explainTip, true,
                        XYTheme.highlightColor, 24, 28, 0, false, 0,
                        0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class);
                                startActivity(intent);
                            }
                        });

                String s = "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》未成年玩家可在周五、周六、周日和法定节假日每日20时至21时登录游戏。";
                // Traced on this literal: index 2 is the opening 《 and index 37 follows the
                // closing 》, so 2 to 37 spans the bracketed title. The range 37 to 72 runs from
                // there to the final full stop, and 72 is the string's length.
                ClickableTextHelper.setClickableSpan(this, realNameText,//第一段
                        s, true,
                        XYTheme.highlightColor, 2,
                        37, 0, true, 37,
                        72, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class);
                                intent.putExtra("code", "5");
                                startActivity(intent);
                            }
                        });

                realNameButton.setText("退出游戏");
                break;
            }
            default: {
                break;
            }
        }
        // Runs after every branch, including the default and 999, so both views get listeners even
        // when no text was changed.
        setClickListeners();
    }

    /**
     * Both listeners read userType when clicked rather than when attached, so they follow the
     * field's current value. Types 3 to 5 and 6 act the same on either control. Type 1 and type 7
     * act differently on each, and type 8 responds only to the button.
     */
    private void setClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (userType) {
                    case 1: {
                        // With unsmzLimitLogin equal to 2, closing leads to the switch-account
                        // confirmation instead of finishing, and the activity stays open behind
                        // that dialog.
                        if (unsmzLimitLogin == 2) {
                            showSwitchAccountDialog();
                            break;
                        }
                        // The notice closes first. If login has not finished yet, completeLogin
                        // then runs the rest of the login sequence from here.
                        finish();
                        if (!StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                            completeLogin();
                        }
                        break;
                    }
                    case 999: {
                        finish();
                        break;
                    }

                    case 3:
                    case 4:
                    case 5: {
                        showSwitchAccountDialog();
                        break;
                    }

                    // The flag ends up false either way. The dialog closes only together with an
                    // open payActivity; when StringUtils.payActivity is null, both this close icon
                    // and the button leave the dialog on screen.
                    case 6:
                        if (StringUtils.isOpenisclick) {
                            StringUtils.isOpenisclick = false;
                        }
                        if (StringUtils.payActivity != null) {
                            StringUtils.payActivity.finish();
                            finish();
                            StringUtils.isPayAction = false;
                            break;
                        }
                        break;

                    case 7: {
                        if (StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                        }
                        finish();
                        StringUtils.isPayAction = false;
                        // Settings are fetched again for each check. The pay activity is finished
                        // when pay_smz is "2", or when it is "3" and realnamerules is 2. Any other
                        // outcome, including null settings, calls
                        // XYPayDialogActivity.showContainer instead.
                        if (
                                (XYSdkPresenter.getSettings(XYAntiAddictionActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYAntiAddictionActivity.this).pay_smz, "3")
                                        && StringUtils.realnamerules == 2)
                                        || (XYSdkPresenter.getSettings(XYAntiAddictionActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYAntiAddictionActivity.this).pay_smz, "2"))
                                ) {

                            if (StringUtils.payActivity != null) StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.showContainer();
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }

            }
        });

        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (userType) {
                    case 1:
                    case 7: {
                        // The real-name flow is started before this activity finishes, and
                        // getRealName is given this activity as its context.
                        XYLoginCenter.instance().getRealName(XYAntiAddictionActivity.this);
                        finish();
                        break;
                    }

                    case 999: {
                        finish();
                        break;
                    }

                    case 3:
                    case 4:
                    case 5: {
                        showSwitchAccountDialog();
                        break;
                    }
                    case 6:
                        if (StringUtils.isOpenisclick) {
                            StringUtils.isOpenisclick = false;
                        }
                        if (StringUtils.payActivity != null) {
                            StringUtils.payActivity.finish();
                            finish();
                            StringUtils.isPayAction = false;
                        }
                        break;

                    // Only type 8 uses the exit confirmation. Its confirm path finishes the game
                    // activity and logs out.
                    case 8: {
                        showExitDialog();
                        break;
                    }

                    default: {
                        break;
                    }
                }

            }
        });

    }


    /**
     * Completes a login that this notice held back. The order is: welcome toast, pay user lookup,
     * clearing loginFlag and marking the session logged in, a close_all 2 broadcast, the optional
     * floating window, loginMultiple, and finally the login callback.
     */
    private void completeLogin() {
        String nickName = "";
        // The welcome name falls back to the account when uname is null or empty.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            nickName = XYSdkPresenter.userInfo.uname;
        } else {
            nickName = XYSdkPresenter.userInfo.account;
        }
        // Any exception from the toast is caught and printed, so a failure to show it does not
        // stop the rest of the login steps.
        try {
            ToastUtils.showToast(StringUtils.gameActivity, nickName + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance();
        XYLoginCenter.getPayUser(XYAntiAddictionActivity.this,
                XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance();
        // isLogined is set here, before the callback fires. The checks on isLogined in this class
        // and the other close paths see the session as logged in from this point on.
        XYLoginCenter.loginFlag = false;
        StringUtils.isLogined = true;
        Intent intent_close_all = new Intent("activity_control");
        intent_close_all.putExtra("close_all", 2);
        sendBroadcast(intent_close_all);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance();
            XYLoginCenter.isShowWindow(StringUtils.gameActivity, "2");
        }
        // Called after the broadcast and the window step and before the callback is scheduled,
        // with the same XYSdkPresenter.userInfo object.
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);
        if (XYLoginCenter.callback != null) {
            // The Handler is bound to the looper of the calling thread, which is the UI thread
            // when this runs from the close click. onLoginSuccess therefore fires about 500 ms
            // later on that thread, after this activity has already finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }

    /**
     * Returning true on the back key's ACTION_DOWN consumes it, so back never dismisses the
     * notice. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an exit confirmation in the shared xyyou_dialog_select layout. Its look depends on
     * the channel and orientation.
     */
    public void showExitDialog() {
        final AlertDialog exit_dialog = new AlertDialog.Builder(this).create();
        // show() comes before setLayout and setContentView, so the dialog window exists when its
        // size and content are set, and the chosen layout replaces the default alert content.
        exit_dialog.show();
        // For channels whose names include "liuyan", landscape gets a fixed 450 by 370 dp window.
        // Every other case keeps the default window size.
        if (ChannelConfig2.channelNames.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            exit_dialog.getWindow().setLayout(DensityUtils.dpToPx(this, 450), DensityUtils.dpToPx(this, 370));
        }
        exit_dialog.setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"));
        TextView tv_content_dialog = exit_dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView tv_ok_dialog = exit_dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_cancel_dialog = exit_dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout rl_dialog_back = exit_dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout xyyou_lly_content_dialog = exit_dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        // The background image name is emptied only for a "liuyan" channel in portrait. Landscape
        // and other channels use the big dialog image.
        String image = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channelNames.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            image = "";
        } else {
            image = "xyyou2_bigdialogbackground.png";
        }
        // The "liuyan" landscape case pairs the fixed 450 by 370 background with a transparent
        // content color. Every other case uses theme sizes and the theme background color.
        if (ChannelConfig2.channelNames.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, 450, 370, image);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createColorBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, image);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createColorBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The labels are crossed against the view ids: the view with the ok id reads 取消 and only
        // dismisses, while the view with the cancel id reads 确定 and carries out the exit.
        tv_ok_dialog.setText("取消");
        tv_cancel_dialog.setText("确定");
        ViewStyleUtils.applyTextStyle(tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
        tv_cancel_dialog.setBackground(ViewStyleUtils.createColorBackground(this, tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tv_ok_dialog.setBackground(ViewStyleUtils.createShapeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.applyTextStyle(tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
        tv_content_dialog.setText("确定退出游戏？");
        // The confirm path dismisses, finishes the game activity if one is registered, logs out,
        // broadcasts close_all 1, and then finishes this activity.
        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                if (StringUtils.gameActivity != null) {
                    StringUtils.gameActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent intent_close_all = new Intent("activity_control");
                intent_close_all.putExtra("close_all", 1);
                sendBroadcast(intent_close_all);
                finish();
            }
        });
        tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the switch-account confirmation in the same layout and with the same channel and
     * orientation styling as showExitDialog. Types 3 to 5 reach it from either control, and type 1
     * reaches it from the close icon when unsmzLimitLogin is 2.
     */
    public void showSwitchAccountDialog() {

        final android.app.AlertDialog switchDialog = new android.app.AlertDialog.Builder(this).create();
        switchDialog.show();
        if (ChannelConfig2.channelNames.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            switchDialog.getWindow().setLayout(DensityUtils.dpToPx(this, 450), DensityUtils.dpToPx(this, 370));
        }
        switchDialog.setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"));
        TextView content_dialog = switchDialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView ok_dialog = switchDialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel_dialog = switchDialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout rl_dialog_back = switchDialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout xyyou_lly_content_dialog = switchDialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        String image = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channelNames.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
            image = "";
        } else {
            image = "xyyou2_bigdialogbackground.png";
        }
        if (ChannelConfig2.channelNames.contains("liuyan") && DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, 450, 370, image);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createColorBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, image);
            xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createColorBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ok_dialog.setText("取消");
        cancel_dialog.setText("确定");
        ViewStyleUtils.applyTextStyle(cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel_dialog.setBackground(ViewStyleUtils.createColorBackground(this, cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        ok_dialog.setBackground(ViewStyleUtils.createShapeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.applyTextStyle(ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
        content_dialog.setText("确定切换其他账号？");
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType is set before logout and the broadcast.
                StringUtils.loginType = 1;
                switchDialog.dismiss();
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent sdkLoginIntent = new Intent("activity_control");
                // Account switching broadcasts close_all 6, while exiting uses 1 and completing
                // login uses 2. Receivers of "activity_control" tell the three paths apart only by
                // this value.
                sdkLoginIntent.putExtra("close_all", 6);
                sendBroadcast(sdkLoginIntent);
                finish();
            }
        });
        ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog.dismiss();
            }
        });
        // This check runs when the dialog is shown, not when it is confirmed. If the session is
        // logged in, the flag is cleared even if the user then cancels.
        if (StringUtils.isLogined) {
            StringUtils.isOpenisclick = false;
        }
    }
}
