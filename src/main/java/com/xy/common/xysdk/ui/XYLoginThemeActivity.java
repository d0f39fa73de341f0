/*
 * Runs a multi-step login dialog inside one activity: SMS-code login by phone number, account and
 * password login, account registration, a result screen after registration, optional phone
 * binding, and risk-control phone verification. Each step is an int constant. goToPage and
 * switchPage push the step being left onto stepHistory, then updateTopBar, showPage and
 * updateBottomBar show that step's views and install a new click listener on the single
 * actionButton. Every network call builds a query string, passes it through
 * StringUtils.AESencryption, decrypts the reply with StringUtils.AESdecrypt and parses it with
 * Gson. The logged-in user goes into the shared static XYSdkPresenter.userInfo before
 * XYLoginCenter.completeLogin runs. startLoginWithRiskCheck may first send the user through
 * verification pages and later replay the stored login.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.CaptchaResult;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.Interface.SlidingCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.RiskControlManager;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ScreenshotHelper;
import com.xy.common.xysdk.util.AccountListFetcher;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.MaxLengthFilter;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * None of the methods called here without qualification, such as showLoading, dismissLoading,
 * showCode, sendVerifyCode and hideKeyboard, are defined in this class, so they come from
 * BaseControlActivity or its ancestors. Every page is a different view-visibility state of the
 * same layout, not a separate activity or fragment.
 */
public class XYLoginThemeActivity extends BaseControlActivity {

    // 第一层 变量
    private RelativeLayout rootLayout;                     // 最底层背景
    private View bgView;                                   // 第二层 背景
    private RelativeLayout mainLayout;                     // 第三层 登录主要区域
    private RelativeLayout topLayout;                      // 顶部视图
    private RelativeLayout codeLayout;                     // 输入验证码页面 区域显示
    private LinearLayout accountLayout;                    // 输入账号密码页面 区域显示

    private LinearLayout bindSuccessLayout;                // 绑定手机号成功Layout
    private LinearLayout safeLevelLayout;                 // 安全等级 布局
    private RelativeLayout safeLevelBarLayout;                 // 安全等级 布局

    private RelativeLayout phoneInputLayout;              // 输入手机号页面 区域显示

    private LinearLayout bottomLayout;                     // 按钮区域布局
    private RelativeLayout phoneAgreementLayout;          // 手机号登录页面 下方区域
    private RelativeLayout accountAgreementLayout;        // 账号密码登录页面 下方区域
    private LinearLayout phoneBottomLayout;                // 手机号登录页面 下方协议 勾选处
    private LinearLayout registerAgreementLayout;          // 注册页面 下方协议 勾选处

    private RelativeLayout accountInputLayout, passwordInputLayout; // 账号 密码输入框背景
    // 第四层 变量
    private ImageView logoImage, backButton, closeButton;   // logo 顶部 返回 关闭按钮
    private TextView titleText, qrCodeText;               // 标题 扫码登录
    private ImageView phoneIcon, refreshAccountButton;     // 手机号登录页面 手机icon  随机账号按钮
    private TextView ageTipText, bindTipText;             // 适龄提示文本
    private ImageView accountIcon,oneClickIcon;                   // 账号密码 icon
    private EditText phoneEdit, accountEdit, passwordEdit;// 手机号 账号 密码编辑框
    private LinearLayout accountButtonLayout,oneClickLayout;
    private TextView accountLabel, passwordLabel;         // 账号标签 密码标签
    private ImageView clearAccountButton, clearPasswordButton; // 清空账号/密码文本按钮
    private ImageView togglePasswordButton;                // 密码可见/隐藏按钮
    private CheckBox registerAgreeCheck, phoneAgreeCheck;   // 注册页面 手机号页面 协议选择
    private TextView phoneAgreementText;                  // 手机号页面 下方协议文本
    private TextView registerAgreementText;                // 注册账号密码页面协议文本
    private TextView forgetPwText, registerText;              // 忘记密码 立即注册
    private TextView switchAccountText;                    // 切换账号

    private TextView loggingInText;                       // 登录中
    private XY_CodeView codeView;                          // 验证码输入框
    private TextView codeSendText;                         // 验证码发送提示
    private TextView sendCodeButton;                       //  重新发送验证码
    private TextView phoneText;                            // 归属手机信息
    private TextView bindSuccessText;                                    // 绑定成功
    private TextView tipText;                       //提示信息 用于密码找回
    private TextView bindPhoneButton;
    private TextView safeLevelText;        //安全等级
    private TextView highSafeLevelText;        //高强度
    private TextView middleSafeLevelText;        //中强度
    private TextView showPasswordText;        //密码可见
    private TextView lowSafeLevelText;        //低强度
    private TextView actionButton, oneClickText, accountLoginText; // 登录主按钮 一键登录按钮 账号登录按钮

    private View divider;                //  账号密码页面分割线

    /**
     * Holds 0 until the first goToPage, and 0 is no page. That first navigation pushes this 0 onto
     * stepHistory as the bottom entry, and handleBack depends on it being there.
     */
    private int currentStep = 0;
    /**
     * The step most recently left is at index 0. For example, opening on the phone page and then
     * going to the password page gives [1, 0]. handleBack pops from the front and only pops while
     * more than one entry remains.
     */
    private ArrayList<Integer> stepHistory = new ArrayList();
    /**
     * Set to true when the STEP_BIND_PHONE_INPUT bottom bar is built. Cleared again the next time
     * the STEP_ACCOUNT_RESULT bottom bar is built, which skips one screenshot, or when
     * STEP_REGISTER is entered.
     */
    private boolean screenshotSkipped = false;  // 从绑定手机号页面返回时不再截图
    /**
     * The risk-control onAction callback sets this to true. showPage reads it once for
     * STEP_PASSWORD_LOGIN or STEP_REGISTER and then resets it, so going back to those pages keeps
     * the typed account and password instead of refilling or refetching them.
     */
    private boolean skipAutoFill = false;    // 账号信息不重新填充标志
    /**
     * When true, a passed risk verification calls setResult(22001) and finishes instead of
     * replaying the login. requestRiskVerify also sends the code directly in that case.
     */
    private boolean fromForgetPassword = false; // 标记是否来自忘记密码流程
    /**
     * Both permissions are requested together when the scan entry is tapped.
     * onRequestPermissionsResult only reads the first grant result, which belongs to CAMERA.
     */
    private String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Saved with riskAccount and riskPassword at the start of startLoginWithRiskCheck. After the
     * STEP_RISK_PHONE_VERIFY page succeeds, the same login is replayed through submitLoginByType:
     * 1 register, 2 password, 3 phone code.
     */
    private int riskLoginType; // 风控登录类型

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the system back key through the same step-history logic as the on-screen back and
     * close buttons, so back never skips a page in the flow.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Any message completes the login with the current XYSdkPresenter.userInfo. Only showPage for
     * STEP_BIND_SUCCESS posts one, as message 0 delayed 3 s. switchAccountText and onDestroy
     * remove it so a login does not complete after the user has left.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });

    /**
     * Step values are stored in currentStep and stepHistory and compared by value everywhere. 0 is
     * the initial "no page" value that the first goToPage records.
     */
    private static final int STEP_ONE_CLICK = 1;    // 手机号登录页面
    private static final int STEP_PASSWORD_LOGIN = 2; // 账号登录页面

    private static final int STEP_REGISTER = 3;      //注册账号密码页面
    private static final int STEP_PHONE_VERIFY = 4; // 手机号登录时 输入验证码页面
    private static final int STEP_ACCOUNT_RESULT = 5; // 注册完成 账号密码显示
    private static final int STEP_BIND_SUCCESS = 6;       //绑定成功
    private static final int STEP_BIND_PHONE_INPUT = 7; // 独立绑定手机号页面
    private static final int STEP_BIND_PHONE_VERIFY = 8; // 独立绑定手机号页面 输入验证码页面
    private static final int STEP_RISK_PHONE_INPUT = 9; // 风控 手机号 输入页面
    private static final int STEP_RISK_PHONE_VERIFY = 10; // 风控 手机号 输入验证码页面
    private boolean needBackButton = false; // 是否需要返回按钮
    private boolean searchAccountMode = false; // 账号搜索模式，搜索历史账号
    /**
     * Comes from the intent extra. showPage for STEP_PASSWORD_LOGIN uses it once and then empties
     * it, so later visits to that page start with an empty account field. A missing extra leaves
     * it null, which TextUtils.isEmpty accepts.
     */
    private String showAccount = "";
    /**
     * Set from the message of a successful type-4 sendVerifyCode, on the bind-phone input page or
     * when the code is resent. Sent as verifyId to the bind endpoint.
     */
    private String pendingVerifyId = "";   // 独立手机绑定 verifyId
    /**
     * Emptied at the start of every startLoginWithRiskCheck and filled by the
     * STEP_RISK_PHONE_INPUT confirm button. Used as the mobile number unless the risk type is "3",
     * which uses RiskControlManager's own mobile.
     */
    private String pendingPhone = "";      // 风控 手机号
    /**
     * Runs for 60 s in 1 s ticks. While it runs, the resend label shows the seconds left and
     * cannot be clicked; for example, 42000 ms left shows 42. The STEP_ONE_CLICK send action
     * refuses to run unless the label equals the text set in onFinish. Every caller cancels before
     * start, so a restart always begins again from 60.
     */
    CountDownTimer codeCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Made unclickable on every tick, not once, because start() can be called again at any
            // time from several pages.
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重发验证码");
            sendCodeButton.setClickable(true);
        }
    };
    /**
     * Stops onResume from saving the account screenshot a second time. It only becomes true after
     * a successful save.
     */
    private boolean screenshotSaved = false; // 是否已保存截图
    /**
     * A 5 s automatic "start game" countdown on the registration result page, started only after
     * the screenshot is saved. The bind-phone button, a manual start, handleBack and onDestroy
     * cancel it. If it finishes, the same path as tapping start game runs.
     */
    CountDownTimer startGameTimer = new CountDownTimer(5 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            actionButton.setText("开始游戏（" + (int) millisUntilFinished / 1000 + "s）");
        }

        @Override
        public void onFinish() {
            // Any status other than "0" means showCode must verify first. status must be numeric,
            // because Integer.parseInt throws on anything else, and that includes null.
            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                    @Override public void fail() {
                        // 取消验证码：回到账号登录页面 并填充账号密码
                        int backAccountIndex = stepHistory.indexOf(STEP_PASSWORD_LOGIN);
                        for (int i = 0; i <= backAccountIndex; i++) {
                            stepHistory.remove(0);
                        }
                        // Passes false because the history was already trimmed, and recording
                        // STEP_ACCOUNT_RESULT here would let back return to the result page.
                        switchPage(STEP_PASSWORD_LOGIN, false);
                        accountEdit.setText(XYSdkPresenter.userInfo.account);
                        passwordEdit.setText(XYSdkPresenter.userInfo.password);
                    }
                    @Override public void success(String message) {
                        XYLoginThemeActivity.this.actionButton.setText("开始游戏");
                        XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                    }
                });
            } else {
                // Status "0" needs no extra verification, so the registered account is reported
                // and logged in straight away.
                XYLoginThemeActivity.this.actionButton.setText("开始游戏");
                XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            }
        }
    };
    /**
     * Kept with riskLoginType for the replay after risk verification. Empty until the first
     * startLoginWithRiskCheck.
     */
    private String riskAccount = "";
    private String riskPassword = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout and every view id in initViews are looked up by name through ResourceUtils at
        // runtime, not through generated R constants.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xylogin_theme"));
        // Order matters. initViews must fill every field before anything else runs.
        // applyIntentAndTheme navigates to the first page and prefills fields before bindListeners
        // attaches the TextWatchers, so those prefills do not trigger the space-stripping
        // watchers.
        initViews();
        applyIntentAndTheme();
        bindListeners();
        StringUtils.openisclick(XYLoginThemeActivity.this,"0", "", "Open", "1");

        // Only when channelLock is "TT" does this activity activate the SDK and look up history
        // accounts, after an optional phone-state permission request. Other channels skip both
        // here.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {
            checkPhonePermissionThenLoad();
        }
        Logger.log("login onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so XYLoginCenter can open the dialog again. Then cancels both timers and
        // any delayed login message so none of them fires against a destroyed activity.
        XYLoginCenter.instance().isOpening = false;
        codeCountDownTimer.cancel();
        startGameTimer.cancel();
        loginHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog while the activity is paused. Under the "TT" channel it stays visible
        // until both activation and the account search are finished, for example while the
        // phone-state permission prompt has paused the activity.
        if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT", StringUtils.channelLock)) {
            if (XYSdkPresenter.isSdkActivated && XYSdkPresenter.isAccountSearchDone) {
                rootLayout.setVisibility(View.GONE);
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("onRequestPermissionsResult login");
        // Only the scan-permission request is handled here. Other request codes, such as phone
        // state and storage, go only to the superclass.
        if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN) {
            if (permissions.length > 0) {
                // Only the first result is checked, which is CAMERA in cameraPermissions. Denial
                // opens this app's system settings page and shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openQrScan();
                } else {
                    Uri uri=Uri.parse("package:"+getPackageName());
                    Intent intent= new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ToastUtils.showToast(this,"缺少权限无法扫描");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isHideLogin hides the one-click entry each time the page comes back, in case it was made
        // visible again while the page was away.
        if (StringUtils.isHideLogin) {
            oneClickLayout.setVisibility(View.GONE);
        }
        if (currentStep == STEP_REGISTER) {
            // 重新应用协议勾选状态
            registerAgreeCheck.setChecked(registerAgreeCheck.isChecked());
        }
        if (currentStep == STEP_ONE_CLICK) {
            phoneAgreeCheck.setChecked(phoneAgreeCheck.isChecked());
        }
        // Undoes the GONE set in onPause.
        rootLayout.setVisibility(View.VISIBLE);
        // 回到页面检查截图权限，若已授予且未保存过则补保存
        if (!screenshotSaved && currentStep == STEP_ACCOUNT_RESULT) {
            // If the storage request made by updateBottomBar did not result in a save, but the
            // permission is granted by the time the user returns, the screenshot is taken now. It
            // only applies while the result page is showing.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAccountScreenshot();
            }
        }
    }

    /**
     * Only looks up views and changes none of them. Every later method dereferences these fields,
     * so this must run first in onCreate.
     */
    private void initViews() {
        rootLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_layout_login"));
        bgView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_login"));
        mainLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_mainui_login"));
        topLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_top_login"));
        RelativeLayout middleLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_middle_login"));
        bottomLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_login"));
        logoImage = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_logo_login"));
        backButton = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_back_login"));
        closeButton = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_close_login"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_title_login"));
        qrCodeText = findViewById(ResourceUtils.getResId(this, "id", "tv_or_code_login"));
        phoneInputLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_inputphone_login"));
        phoneText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_login"));
        bindTipText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindtip_login"));
        phoneIcon = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_icon_phonelogin"));
        sendCodeButton = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_send_login"));
        ageTipText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipage_phonelogin"));
        accountLoginText = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_account_phonelogin"));
        oneClickText = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_mianmi_phonelogin"));
        accountIcon = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accounticon_phonelogin"));
        oneClickIcon = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mianmiicon_phonelogin"));
        registerAgreeCheck = findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_registerlogin"));
        phoneAgreeCheck = findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_phonelogin"));
        accountLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_account_login"));
        clearAccountButton = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accountclear_login"));
        clearPasswordButton = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_pwclear_login"));
        refreshAccountButton = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_refresh_login"));
        togglePasswordButton = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_eye_login"));
        accountEdit = findViewById(ResourceUtils.getResId(this, "id", "xy_et_account_login"));
        passwordEdit = findViewById(ResourceUtils.getResId(this, "id", "xy_et_password_login"));
        phoneEdit = findViewById(ResourceUtils.getResId(this, "id", "xy_et_phone_login"));
        accountLabel = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_accountlogin"));
        passwordLabel = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_pw_accountlogin"));
        lowSafeLevelText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_low_login"));
        middleSafeLevelText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_middle_login"));
        highSafeLevelText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_high_login"));
        safeLevelText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_safelevel_login"));
        showPasswordText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_show_login"));
        accountInputLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_accountLogin"));
        passwordInputLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_passwordLogin"));
        registerAgreementText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_registerlogin"));
        phoneAgreementText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_phonelogin"));
        forgetPwText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_forgetpw_login"));
        registerText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_register_login"));
        divider = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line_accountlogin"));
        safeLevelLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_safeLeveltext_login"));
        safeLevelBarLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_safeLeveltext_login"));
        codeLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_code_login"));
        codeSendText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_codefasong_login"));
        codeView = findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_login"));
        bindSuccessLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_succlogin_login"));
        bindSuccessText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindsucc_login"));
        tipText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_login"));
        loggingInText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_logining_login"));
        switchAccountText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_switch_login"));
        actionButton = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_login"));
        bindPhoneButton = findViewById(ResourceUtils.getResId(this, "id", "xy_btn_bindPhone_login"));
        accountButtonLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_btnaccount_login"));
        oneClickLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mianmi_login"));
        phoneAgreementLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_phonelogin"));
        accountAgreementLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_accountlogin"));
        registerAgreementLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_registerlogin"));
        phoneBottomLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_phonelogin"));
    }

    private void checkPhonePermissionThenLoad() {
        // READ_PHONE_STATE is requested only when isRequestImeiPermission is set and
        // PermissionChecker.isPermissionGranted returns true. Both callbacks and the else branch
        // make the same two calls, so activation and history loading happen whatever the
        // permission outcome.
        if (XYSdkPresenter.isRequestImeiPermission && PermissionChecker.getInstance().isPermissionGranted(this)) {
            PermissionRequester.getInstance().requestPermission(this, Manifest.permission.READ_PHONE_STATE, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE, new AccountListCallback() {
                @Override
                public void onSuccess(String result) {
                    activateSdk();
                    loadHistoryAccounts();
                }

                @Override
                public void onFail(int code, String msg) {
                    activateSdk();
                    loadHistoryAccounts();
                }
            });
        } else {
            activateSdk();
            loadHistoryAccounts();
        }
    }

    /**
     * Does something only when searchAccountMode came from the intent and no search has run in
     * this process. It merges local history with the remote account list and then lets
     * handleHistoryAccounts choose the next screen.
     */
    private void loadHistoryAccounts() {
        if (!XYSdkPresenter.isAccountSearchDone) {
            if (searchAccountMode) {
                // 账号搜索 只执行一次
                XYSdkPresenter.isAccountSearchDone = true;
                List<AccountInfo> accountList = new ArrayList<>();
                // If the local loader throws, the empty list created above is kept, so the merge
                // then works from remote accounts only.
                try {
                    accountList = new AccountHistoryLoader(this).load();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Index-aligned with historyAccounts. Entry i of accountNames and loginTimes
                // describes historyAccounts.get(i), which lets indexOf find the entry to update.
                List<String> accountNames = new ArrayList<>();
                List<Long> loginTimes = new ArrayList<>();
                if (accountList.size() > 0) {
                    for (AccountInfo account : accountList) {
                        accountNames.add(account.getAccount());
                        loginTimes.add(account.getLoginTime());
                    }
                }
                // A final reference is needed for the anonymous callback. Remote entries are added
                // to this same list object.
                final List<AccountInfo> historyAccounts = accountList;

                // Both outcomes end in handleHistoryAccounts, so the dialog always moves on, even
                // when the remote fetch fails.
                AccountListFetcher.fetchAccounts(this, new AccountListCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // 合并远程账号到本地账号列表
                            JSONArray accountArray = new JSONArray(response);
                            // Worked merge: local "a" at loginTime 100 and remote "a" at 200 takes
                            // the remote token and time. Remote "b", not present locally, is
                            // appended with an empty password and status "1". A remote "b" seen
                            // twice takes the duplicate branch the second time, because "b" was
                            // just added to accountNames.
                            if (accountArray.length() > 0) {
                                for (int i = 0; i < accountArray.length(); i++) {
                                    JSONObject accountJson = accountArray.getJSONObject(i);
                                    String account = accountJson.optString("account");
                                    // list 中是否重复 判断
                                    if (accountNames.contains(account)) {
                                        Logger.log("账号重复 跳过   = " + account);
                                        int indexOfExist = accountNames.indexOf(account);
                                        // 时间判断
                                        if (loginTimes.get(indexOfExist) < (accountJson.optLong("loginTime"))) {
                                            historyAccounts.get(indexOfExist).setToken(accountJson.optString("token"));
                                            historyAccounts.get(indexOfExist).setLoginTime(Long.valueOf(accountJson.optLong("loginTime")));
                                        }
                                    } else {
                                        Logger.log("账号 不重复 加入   = " + account);
                                        // list 中不重复 加入列表
                                        AccountInfo accountInfo = new AccountInfo();
                                        accountInfo.setAccount(account);
                                        accountInfo.setPassword("");
                                        accountInfo.setLoginTime(Long.valueOf(accountJson.optLong("loginTime")));
                                        accountInfo.setUid(accountJson.optString("uid"));
                                        accountInfo.setToken(accountJson.optString("token"));
                                        accountInfo.setType(accountJson.optString("type"));
                                        accountInfo.setStatus("1");
                                        historyAccounts.add(accountInfo);

                                        // Added to both parallel lists so later duplicates in the
                                        // same remote array match this new entry.
                                        accountNames.add(accountInfo.getAccount());
                                        loginTimes.add(accountInfo.getLoginTime());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response keeps whatever was merged before the error and
                            // still goes on to handleHistoryAccounts.
                            e.printStackTrace();
                        }
                        handleHistoryAccounts(historyAccounts);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // 拉取远程账号失败，仅使用本地历史账号
                        handleHistoryAccounts(historyAccounts);
                    }
                });
            }

        }

    }

    /**
     * 保存账号截图到系统相册，成功后提示
     */
    private void saveAccountScreenshot() {
        // The loading indicator covers the one-second wait. A successful save marks the screenshot
        // as saved so onResume does not save again, and starts the 5 s automatic start countdown.
        // A failure sets a plain start label with no countdown, so the user has to tap.
        showLoading();
        // 延迟 1 秒后截图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                Bitmap capture = ScreenshotHelper.capture(XYLoginThemeActivity.this);
                // A null capture skips the gallery save and counts as a failure.
                boolean success = capture != null && ScreenshotHelper.saveToGallery(XYLoginThemeActivity.this, capture);
                if (success) {
                    screenshotSaved = true;
                    try {
                        ToastUtils.showToast(XYLoginThemeActivity.this, "账号截图已保存到系统相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cancelling first makes start() always begin a fresh 5 s run, even if an
                    // earlier countdown was still going.
                    startGameTimer.cancel();
                    startGameTimer.start();
                } else {
                    screenshotSaved = false;
                    actionButton.setText("开始游戏");
                    try {
                        ToastUtils.showToast(XYLoginThemeActivity.this, "建议您截图保存账号");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Activation is requested only once per process. The flag is set only in onSuccess, so a
     * failed request leaves it false and the next call tries again.
     */
    private void activateSdk() {
        // 只调用一次 activeSecond
        if (XYSdkPresenter.isSdkActivated) {
            return;
        }
        // The builder is empty, so only the parameters that AESencryption adds itself are sent.
        StringBuilder stringBuilder = new StringBuilder();
        StringUtils.imei = PreferenceUtils.getIMEI(this);
        Logger.log("PreferenceUtils.getIMEI = " + StringUtils.imei);
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://api.gamesdk.example/sdkv3/sdkinit/activeSecond"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        XYSdkPresenter.isSdkActivated = true;
                    }

                });
    }

    /**
     * Makes the phone-page agreement text toggle its checkbox when tapped anywhere, and turns the
     * two bracketed titles into links that open XYUserAgreementPrivacyActivity.
     */
    private void setupPhoneAgreement() {
        phoneAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 整个 TextView 点击 切换协议 checkbox 状态
                phoneAgreeCheck.toggle();
            }
        });

        // Span offsets depend on this exact text. 《 is at index 7, so 8 to 12 covers the four
        // characters of the first title. The second 《 is at 14, so 15 to 19 covers the second
        // title. Changing the wording means recomputing both ranges.
        String text = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // 设置点击事件
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Code "2" is sent for the first title and "3" for the second.
                // XYUserAgreementPrivacyActivity chooses the document from that extra.
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link color comes from the theme, and underlines are turned off so the titles
                // look like styled text.
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false); // 去除下划线
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置点击事件
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false); // 去除下划线
            }
        }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 启用链接交互
        phoneAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod, set just above, is needed for the ClickableSpans to receive taps.
        phoneAgreementText.setText(ssb);
        // A fully transparent highlight stops the tapped span from flashing a selection
        // background.
        phoneAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * Same spans and offsets as setupPhoneAgreement, but for the registration page's checkbox and
     * text view. Keep the two in step if the wording changes.
     */
    private void setupRegisterAgreement() {
        registerAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 整个 TextView 点击 切换协议 checkbox 状态
                registerAgreeCheck.toggle();
            }
        });
        String text = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false); // 去除下划线
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置点击事件
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false); // 去除下划线
            }
        }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 启用链接交互
        registerAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerAgreementText.setText(ssb);
        registerAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    private void applyIntentAndTheme() {
        int targetStep = STEP_ONE_CLICK;
        boolean isSet = false;
        String showPhone = "";
        // Missing extras fall back to the defaults above. Any exception leaves those defaults, so
        // the dialog opens on the phone page.
        try {
            Intent intent = getIntent();
            targetStep = intent.getIntExtra("code", STEP_ONE_CLICK);
            isSet = intent.getBooleanExtra("isset", false);
            needBackButton = intent.getBooleanExtra("isNeedBack", false);
            fromForgetPassword = intent.getBooleanExtra("isFromForgetPW", false);
            searchAccountMode = intent.getBooleanExtra("isSearchAccount", false);
            showAccount = intent.getStringExtra("showAccout");
            showPhone = intent.getStringExtra("showPhone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isset prefills only the field of the page being opened: the account for the password
        // page, the phone number for the phone page.
        if (targetStep == STEP_PASSWORD_LOGIN && isSet) {
            accountEdit.setText(showAccount);
        } else if (targetStep == STEP_ONE_CLICK && isSet) {
            phoneEdit.setText(showPhone);
        }
        // Opening on the password page first goes through the phone page, so history becomes [1,
        // 0] and back returns to phone login instead of exiting.
        if (targetStep == STEP_PASSWORD_LOGIN) goToPage(STEP_ONE_CLICK);
        goToPage(targetStep);
        // The scan-login entry is hidden by the layout and shown only for PC login.
        if (XYSdkPresenter.isPCLogin) {
            qrCodeText.setVisibility(View.VISIBLE);
        }
        // All four conditions must hold for one-click login to stay available. For example,
        // yd_autologin "0" hides it. The empty then-branch keeps the layout as inflated.
        if (StringUtils.isMobile(this) && StringUtils.isOneClickLogin && XYSdkPresenter.getSettings(this) != null && !XYSdkPresenter.getSettings(this).yd_autologin.equals("0")) {
        } else {
            // 不支持一键登录
            oneClickLayout.setVisibility(View.GONE);
            // With one-click hidden, the account entry is re-anchored to the horizontal center
            // instead of the left edge. Because these are the view's own params, the change takes
            // effect on the next layout pass.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accountButtonLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); // 居中
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT); // 确保不再左对齐
        }
        // 标题
        ViewStyleUtils.applyTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        // logo 图标
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, "") && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, null)) {
            // Loads only when settings exist and logoIconSet is neither empty nor null. Otherwise
            // the logo from the layout stays.
            ImageLoader.with(this)
                    .load(XYSdkPresenter.getSettings(this).logoIconSet)
                    .into(logoImage);
        }
        // 关闭&&返回
        backButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        closeButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        // 打钩
        StateListDrawable registerCheckDrawable = new StateListDrawable();
        // Checked and unchecked images are tied to state_checked and its negation. Each checkbox
        // gets its own StateListDrawable because a drawable tracks the state of the single view it
        // is attached to.
        registerCheckDrawable.addState(new int[]{android.R.attr.state_checked}, ChannelConfig2.loadDrawable(this, "xyyou2_pay_checked.png"));
        registerCheckDrawable.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig2.loadDrawable(this, "xyyou2_pay_uncheck.png"));
        StateListDrawable phoneCheckDrawable = new StateListDrawable();
        phoneCheckDrawable.addState(new int[]{android.R.attr.state_checked}, ChannelConfig2.loadDrawable(this, "xyyou2_pay_checked.png"));
        phoneCheckDrawable.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig2.loadDrawable(this, "xyyou2_pay_uncheck.png"));
        registerAgreeCheck.setBackground(registerCheckDrawable);
        phoneAgreeCheck.setBackground(phoneCheckDrawable);

        // 手机号码
        ViewStyleUtils.applyTextStyle(phoneEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        // Text sizes and colors come from the static XYTheme values. applyTextStyle is called with
        // three or four arguments depending on whether a hint color is also needed.
        ViewStyleUtils.applyTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.applyTextStyle(accountLoginText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.applyTextStyle(oneClickText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.applyTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyTextStyle(bindTipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyTextStyle(safeLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(showPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        // 适龄
        if (ChannelConfig2.channels.contains("lzzxgame")) {
            // One channel tag uses the smaller giftSize for the age notice. All other channels use
            // buttonSize.
            ViewStyleUtils.applyTextStyle(ageTipText, XYTheme.giftSize, XYTheme.supportColor);
        } else {
            ViewStyleUtils.applyTextStyle(ageTipText, XYTheme.buttonSize, XYTheme.supportColor);
        }
        // 用户协议
        setupPhoneAgreement();
        // 手机号 输入框 背景
        phoneInputLayout.setBackground(ChannelConfig2.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        // Icons for the phone, account and one-click entries, all loaded by file name.
        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        accountIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_account_icon.png"));
        oneClickIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_mianmi_icon.png"));
        //账号密码
        ViewStyleUtils.applyTextStyle(accountLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyTextStyle(passwordLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(forgetPwText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(registerText, XYTheme.buttonSize, XYTheme.secondaryColor);
        divider.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        ViewStyleUtils.applyTextStyle(phoneAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.applyTextStyle(registerAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        // 密码 最大长度20
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20, 0)});
        // 清除账号文本按钮背景
        clearAccountButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        // The clear buttons reuse the close icon. Their visibility is managed later by the
        // TextWatchers and by showPage.
        clearPasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        refreshAccountButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_refresh.png"));
        accountInputLayout.setBackground(ChannelConfig2.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(ChannelConfig2.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        // The tag holds the visibility state as a Boolean: false means hidden. The toggle's click
        // listener casts getTag() to Boolean, so the tag has to be set before any click.
        togglePasswordButton.setTag(false);
        togglePasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));
        setupRegisterAgreement();
        // 输入验证码页面
        ViewStyleUtils.applyTextStyle(codeSendText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.applyTextStyle(bindSuccessText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.applyTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.applyTextStyle(loggingInText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.applyTextStyle(switchAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        // By this point currentStep is already set by the goToPage calls above, so the button
        // style matches the opening page.
        updateLoginButton(registerAgreeCheck.isChecked());
        ViewStyleUtils.applyTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // 绑定手机号按钮 文本着色
        bindPhoneButton.setText(ResourceUtils.getResId(this, "string", "xyyou2_bindPhone"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(bindPhoneButton.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor));
        ssb.setSpan(colorSpan, 9, bindPhoneButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindPhoneButton.setText(ssb);

    }

    /**
     * Listeners that stay the same on every page. actionButton is left out because updateBottomBar
     * replaces its listener on each page change.
     */
    private void bindListeners() {
        // 选择协议
        phoneBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the phone-page agreement row toggles the checkbox, and that
                // in turn fires its OnCheckedChangeListener.
                phoneAgreeCheck.toggle();
            }
        });
        registerAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAgreeCheck.toggle();
            }
        });
        // Both checkboxes restyle actionButton. updateLoginButton only uses the checked value on
        // the register and phone pages.
        registerAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                updateLoginButton(check);
            }
        });
        phoneAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                updateLoginButton(check);
            }
        });

        // Entering the last code digit triggers actionButton. Which request that sends depends on
        // the listener updateBottomBar installed for the current verify page.
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                actionButton.performClick();
            }
        });


        // Goes forward to the password page and records the current page in the history.
        accountButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(STEP_PASSWORD_LOGIN);
            }
        });

        // Starts one-click login with true as the second argument. handleHistoryAccounts makes the
        // same call with false.
        oneClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this,"1", "", "OneclickLogin", "1");
                XYLoginCenter.instance().tyOrJy(XYLoginThemeActivity.this, true);
            }
        });

        // Opens XYForgetPWActivity on top of this activity. This activity is not finished.
        forgetPwText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this,"1", "", "ForgetPsd", "1");
                startActivity(new Intent(XYLoginThemeActivity.this, XYForgetPWActivity.class));
            }
        });

        // Going to STEP_REGISTER fetches a suggested account unless skipAutoFill is set.
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(STEP_REGISTER);
            }
        });

        //  清除账号文本按钮
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing triggers afterTextChanged, which hides this clear button again.
                accountEdit.setText("");
            }
        });

        //  清除密码文本按钮
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        //  随机账号 按钮
        refreshAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new suggested account without the imei parameter that showPage's
                // fetch adds. The loading indicator is dismissed only in onSuccess.
                showLoading();
                StringBuilder stringBuilder = new StringBuilder();
                Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/getRegAccount"))
                        .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {

                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                dismissLoading();
                                StringUtils.openisclick(XYLoginThemeActivity.this,"1", "", "AccountRefresh", "1");
                                XYCommonResp commonResp = response.body();
                                // A successful body carries an EncryptedPayload. Its data is
                                // decrypted with its key and read as XY2BindPhone for account,
                                // password, status and verifyId.
                                if (response.body().isSuccess()) {
                                    // 解密信息
                                    EncryptedPayload payload = (EncryptedPayload) commonResp.result;
                                    String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                                    XY2BindPhone regAccount = new Gson().fromJson(encryptedString, XY2BindPhone.class);
                                    // Any status other than "0" requires showCode verification,
                                    // and the fields are filled only if it succeeds. A failed
                                    // verification leaves the fields unchanged.
                                    if (!TextUtils.equals(regAccount.status, "0")) {
                                        showCode(Integer.parseInt(regAccount.status), 0, regAccount.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void success(String message) {
                                                ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                                accountEdit.setText(regAccount.account);
                                                passwordEdit.setText(regAccount.password);
                                            }

                                            @Override
                                            public void fail() {

                                            }
                                        });
                                    } else {
                                        // 根据返回的账号密码填充
                                        ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(regAccount.account);
                                        passwordEdit.setText(regAccount.password);
                                    }
                                } else {
                                    // 返回数据异常
                                    ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                }

                            }


                        });


            }
        });

        //  可见隐藏按钮
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Boolean tag decides the direction. Both branches swap the eye icon, switch
                // the transformation method and flip the tag so the next click reverses it.
                if (!(Boolean) togglePasswordButton.getTag()) {
                    // 目前是隐藏的，点击后显示
                    togglePasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    togglePasswordButton.setTag(true);
                } else {
                    // 目前是显示的，点击后隐藏
                    togglePasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // The cursor is then moved to the end, because changing the transformation
                    // method can reset the selection.
                    togglePasswordButton.setTag(false);
                }
                // 光标移到末尾
                passwordEdit.setSelection(passwordEdit.getText().length());

            }
        });


        // Back and close do the same thing, so close also steps back through the history before it
        // offers to exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the automatic start so the dialog stays on the bind page. updateBottomBar
                // for this page also sets screenshotSkipped, so coming back to the result page
                // does not take another screenshot.
                startGameTimer.cancel();
                StringUtils.openisclick(XYLoginThemeActivity.this,"1", XYSdkPresenter.userInfo.id, "QuickBindPhone", "1");
                goToPage(STEP_BIND_PHONE_INPUT);
            }
        });


        // Strips spaces as they are typed and keeps the clear button in step with whether the
        // field is empty.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Splitting on " " and joining removes every space; for example, "ab c" becomes
                // "abc". The setText call runs this watcher again, but the new text has no spaces,
                // so it stops after one more pass.
                if (s.toString().contains(" ")) {
                    // 去除空格
                    String[] array = s.toString().split(" ");
                    String removeKongTitle = "";
                    for (int i = 0; i < array.length; i++) {
                        removeKongTitle += array[i];
                    }
                    accountEdit.setText(removeKongTitle);
                    // start is where the edit began, which puts the cursor back where the removed
                    // space was inserted.
                    accountEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs for every edit, including programmatic setText, so
                // prefilled and fetched values also show or hide the clear button.
                if (s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });

        // Same space stripping and clear-button handling as the account field, applied to the
        // password.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    // 去除空格
                    String[] array = s.toString().split(" ");
                    String removeKongTitle = "";
                    for (int i = 0; i < array.length; i++) {
                        removeKongTitle += array[i];
                    }
                    passwordEdit.setText(removeKongTitle);
                    passwordEdit.setSelection(start);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });


        // Resend behaviour depends on the page. The bind verify page sends a type-4 code tied to
        // the logged-in user. The risk verify page re-runs the risk code request. Any other page
        // sends a type-1 login code to the typed phone number.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (currentStep == STEP_BIND_PHONE_VERIFY) {
                    sendVerifyCode(XYSdkPresenter.userInfo.account, phone, 4, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
                        @Override
                        public void fail() {

                        }

                        @Override
                        public void success(String message) {
                            // The new verifyId replaces the one from the first send, so the bind
                            // request uses the most recent code.
                            pendingVerifyId = message;
                            codeView.clearCode();
                            codeView.setFocus(0);
                            codeCountDownTimer.cancel();
                            codeCountDownTimer.start();
                        }
                    });

                } else if (currentStep == STEP_RISK_PHONE_VERIFY) {
                    // Risk type "3" checks the code through RiskControlManager. goToPage to the
                    // current page then takes switchPage's same-step branch, which clears the code
                    // and restarts the countdown.
                    if (TextUtils.equals("3", RiskControlManager.getInstance().getRiskType())) {
                        RiskControlManager.getInstance().checkRiskCode(XYLoginThemeActivity.this,new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>(){},XYLoginThemeActivity.this){
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                super.onSuccess(response);
                                if(response.body().isSuccess()){
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                    goToPage(STEP_RISK_PHONE_VERIFY);
                                } else{
                                    Toast.makeText(XYLoginThemeActivity.this,response.body().msg,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Other risk types resend through requestRiskVerify. Its success path also
                        // ends in goToPage(STEP_RISK_PHONE_VERIFY), which restarts the countdown
                        // the same way.
                        requestRiskVerify();
                    }
                } else {
                    sendVerifyCode("", phone, 1, "", "", "", "",new XY2CodeCallback() {
                        @Override
                        public void fail() {

                        }

                        @Override
                        public void success(String message) {
                            codeView.clearCode();
                            codeView.setFocus(0);
                            codeCountDownTimer.cancel();
                            codeCountDownTimer.start();
                        }
                    });
                }

            }
        });
        switchAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Removes the pending delayed login from STEP_BIND_SUCCESS before leaving, so
                // finishing here does not also complete the login.
                loginHandler.removeMessages(0);
                startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("isBack", true));
                dismissLoading();
                finish();
            }
        });
        qrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 if the package lookup fails, which skips the runtime permission check
                // and goes straight to scanning.
                int systemVersion = 0;
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    systemVersion = applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Runtime permissions are requested only when both the device and the app's
                // targetSdkVersion are at API 23 or above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && systemVersion >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(cameraPermissions, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN);
                    } else {
                        openQrScan();
                    }
                } else {
                    openQrScan();
                }
            }
        });
    }

    /**
     * The central page change. addHistory is true for forward moves through goToPage and false for
     * back moves and history rewrites.
     */
    private void switchPage(int targetStep, boolean addHistory) {
        // Asking for the page already shown does nothing, except on the risk verify page, where it
        // clears the code and restarts the countdown. Both risk resend paths rely on this.
        if (currentStep == targetStep) {
            if (currentStep == STEP_RISK_PHONE_VERIFY) {
                codeView.clearCode();
                codeView.setFocus(0);
                codeCountDownTimer.cancel();
                codeCountDownTimer.start();
            }
            return;
        }
        if (addHistory) {
            // The step being left is stored, not the target, so the front of the history is always
            // the page that back returns to.
            stepHistory.add(0, currentStep);
        }
        // currentStep must be set before the three update calls, because updateLoginButton, called
        // from updateBottomBar, reads it.
        currentStep = targetStep;
        updateTopBar(targetStep);
        showPage(targetStep, addHistory);
        updateBottomBar(targetStep);
    }

    /**
     * Any history account sends the user to XYChangeAccountActivity and finishes this dialog. With
     * no history, one-click login starts automatically when it is available.
     */
    private void handleHistoryAccounts(List<AccountInfo> accountList) {
        if (accountList != null && accountList.size() > 0) {
            Log.e("tysdk", "realLogin XYChangeAccountActivity");
            startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class));
            StringUtils.isHadHistoryAccount = true;
            XYLoginThemeActivity.this.finish();
        } else {
            Log.e("tysdk", "realLogin tyOrJy:" + StringUtils.isMobile(XYLoginThemeActivity.this) + "||" + StringUtils.isOneClickLogin + "||" + (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && XYSdkPresenter.getSettings(XYLoginThemeActivity.this).yd_autologin.equals("0")));
            // The same four availability conditions used in applyIntentAndTheme. If any fails, the
            // dialog stays on its current page.
            if (StringUtils.isMobile(this) && StringUtils.isOneClickLogin && XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !XYSdkPresenter.getSettings(XYLoginThemeActivity.this).yd_autologin.equals("0")) {
                StringUtils.openisclick(XYLoginThemeActivity.this,"1", "", "OneclickLogin", "1");
                XYLoginCenter.instance().tyOrJy(XYLoginThemeActivity.this, false);
            }
        }
    }

    /**
     * code is the SMS code. submitLoginByType passes it in the password slot for type 3.
     */
    private void mobileLogin(String phoneNum, String code) {
        showLoading();
        StringBuilder stringBuilder = new StringBuilder();
        // token is sent empty. The code and phone number are sent without URL encoding.
        stringBuilder.append("&mobile=" + phoneNum);
        stringBuilder.append("&token=");
        stringBuilder.append("&code=" + code);
        stringBuilder.append("&type=1");
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);


        // The loading indicator and the keyboard are cleared only in onSuccess.
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/mobileLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        hideKeyboard(codeView.getWindowToken());
                        dismissLoading();
                        XYCommonResp commonResp = response.body();
                        if (response.body().isSuccess()) {
                            // 解密信息
                            EncryptedPayload payload = (EncryptedPayload) commonResp.result;
                            String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYUserInfo userInfo = new Gson().fromJson(encryptedString, XYUserInfo.class);
                            // The decrypted user replaces the shared XYSdkPresenter.userInfo,
                            // which the later steps and XYLoginCenter read.
                            XYSdkPresenter.userInfo = userInfo;
                            // 覆盖作用
                            XYSdkPresenter.userInfo.account = phoneNum;
                            XYSdkPresenter.userInfo.type = "1";
                            // Any non-"0" status needs showCode first. Cancelling clears openId
                            // and steps back one page.
                            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void fail() {
                                        StringUtils.openId = "";
                                        handleBack();
                                    }

                                    @Override
                                    public void success(String info) {
                                        // Accounts reported as newly registered are reported with
                                        // "register". Existing ones use the plain login report.
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                        }
                                        StringUtils.openisclick(XYLoginThemeActivity.this,"1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");

                                        // 登录成功
                                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                    }
                                });

                            } else {
                                if (XYSdkPresenter.userInfo.isRegistered()) {
                                    XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                } else {
                                    XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                }
                                StringUtils.openisclick(XYLoginThemeActivity.this,"1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");

                                // 登录成功
                                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                // A risk report is sent only when risk control is on and the
                                // platform is the one handled by startRiskControl.
                                if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null&&TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)&&TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)){
                                    RiskControlManager.getInstance().reportRisk("onClick",actionButton.getId()+"",null);
                                }
                            }
                        } else {
                            // 返回错误
                            StringUtils.openId = "";
                            // Error number "222" shows a generic restart message only when risk
                            // control is off or type 3 is not in the selected risk types.
                            // Otherwise the server's own message is shown.
                            if (TextUtils.equals("222", response.body().errNo) && XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)||!isRiskControlType("3"))){
                                StringUtils.openisclick(XYLoginThemeActivity.this,"1", phoneNum, "ShuMeiError", "1");
                                ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                            } else{
                                ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                            }
                        }
                    }
                });

    }

    /**
     * Hides every section, redraws the dialog background, then shows and prepares only the views
     * for targetStep. addHistory tells a forward arrival apart from a back move.
     */
    private void showPage(int targetStep, boolean addHistory) {

        phoneInputLayout.setVisibility(View.GONE);
        bindTipText.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        bindSuccessLayout.setVisibility(View.GONE);
        safeLevelBarLayout.setVisibility(View.GONE);

        // 第二层 背景图 mainlayout
        if (XYSdkPresenter.isOtherLogin) {
            // The other-login mode makes both the background image and the dialog 40 units taller
            // than the theme size.
            ViewStyleUtils.applyBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            String bgImg;
            // The background image is blank only for the channel tag checked here in portrait. The
            // next check gives that tag a fixed 680 by 370 image and a transparent dialog in
            // landscape.
            if (!ChannelConfig2.channels.contains("liuyan") || DeviceUtils.isLandscape(this)) {
                bgImg = "xyyou2_bigdialogbackground.png";
            } else {
                bgImg = "";
            }

            if (ChannelConfig2.channels.contains("liuyan") && DeviceUtils.isLandscape(this) ) {
                ViewStyleUtils.applyBackgroundImage(this, bgView, 680, 370, "xyyou3_liuyan.png");
                mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                ViewStyleUtils.applyBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImg);
            }
        }

        switch (targetStep) {
            case STEP_ONE_CLICK: {
                // setPageStyle has no body, so these calls change nothing.
                setPageStyle(1);

                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_PASSWORD_LOGIN: {
                setPageStyle(2);

                accountEdit.setHint("请输入账号或登录手机号");
                passwordEdit.setHint("请输入密码");
                // The password page always opens with the password hidden, and the tag is reset to
                // match the icon.
                togglePasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                togglePasswordButton.setTag(false);
                accountLayout.setVisibility(View.VISIBLE);
                // Clear buttons are set from the current text because setHint and the visibility
                // changes above do not fire the TextWatchers.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                refreshAccountButton.setVisibility(View.GONE);
                togglePasswordButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);

                // Unless a risk flow asked to keep the values, the account field is refilled from
                // showAccount, used once, and the password is blanked. skipAutoFill is always
                // cleared afterwards, so it only affects one visit.
                if (!skipAutoFill) {
                    if (!TextUtils.isEmpty(showAccount)) {
                        accountEdit.setText(showAccount);
                        showAccount = "";
                    } else {
                        accountEdit.setText("");
                    }
                    passwordEdit.setText("");
                }
                skipAutoFill = false;
                break;
            }

            case STEP_REGISTER: {
                // Only the registration page shows the password-strength area. onStrengthShow
                // makes its level row visible, and the hide and reset callbacks do nothing.
                safeLevelBarLayout.setVisibility(View.VISIBLE);
                setPageStyle(3);
                accountEdit.setHint("6~20位字母数字");
                passwordEdit.setHint("6~20位字母数字符号");
                ViewStyleUtils.applySafeLevel(this, passwordEdit, lowSafeLevelText, middleSafeLevelText, highSafeLevelText, showPasswordText, new ViewStyleUtils.StyleListener() {
                    @Override
                    public void onStrengthShow() {
                        safeLevelLayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onStrengthHide() {
                    }
                    @Override
                    public void onStrengthReset() {
                    }
                });
                // Registration shows the password in plain text by default so the suggested
                // password can be read.
                togglePasswordButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesopen.png"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                togglePasswordButton.setTag(true);
                // 拉取随机账号
                if (!skipAutoFill) {
                    // Unless skipAutoFill is set, a suggested account is fetched with the stored
                    // imei and written into the fields when it arrives.
                    showLoading();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("&imei=" + StringUtils.imei);
                    Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/getRegAccount"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, XYLoginThemeActivity.this) {

                                @Override
                                public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                                    // A transport error clears both fields and hides the strength
                                    // row.
                                    super.onError(response);
                                    // 异常 填充为空
                                    accountEdit.setText("");
                                    passwordEdit.setText("");
                                    safeLevelLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    dismissLoading();
                                    XYCommonResp commonResp = response.body();
                                    if (response.body().isSuccess()) {
                                        // 解密信息
                                        EncryptedPayload payload = (EncryptedPayload) commonResp.result;
                                        String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                                        XY2BindPhone regAccount = new Gson().fromJson(encryptedString, XY2BindPhone.class);
                                        if (!TextUtils.equals(regAccount.status, "0")) {
                                            showCode(Integer.parseInt(regAccount.status), 0, regAccount.verifyId, new XY2CodeCallback() {
                                                @Override
                                                public void success(String message) {
                                                    ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                                    accountEdit.setText(regAccount.account);
                                                    passwordEdit.setText(regAccount.password);
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        } else {
                                            // 根据返回的账号密码填充
                                            ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                            accountEdit.setText(regAccount.account);
                                            passwordEdit.setText(regAccount.password);
                                        }
                                    } else {
                                        // 返回数据异常
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                        ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                    }

                                }

                            });

                } else {
                    // When skipAutoFill is set, the password is assigned its own text again.
                    // setText fires the password's TextWatchers, so anything attached to it runs
                    // again on the kept value.
                    passwordEdit.setText(passwordEdit.getText().toString());
                }
                skipAutoFill = false;


                accountLayout.setVisibility(View.VISIBLE);
                // These checks use the text at this moment. A later asynchronous fill updates the
                // clear buttons through the afterTextChanged watchers.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                refreshAccountButton.setVisibility(View.VISIBLE);
                togglePasswordButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);

                break;
            }
            case STEP_BIND_PHONE_VERIFY:
            case STEP_PHONE_VERIFY:
            {
                // Both code pages reset the code boxes, show the typed number through
                // StringUtils.getPhone, and restart the 60 s resend countdown on arrival.
                codeView.clearCode();
                codeView.setFocus(0);
                codeLayout.setVisibility(View.VISIBLE);
                phoneText.setText(StringUtils.getPhone(phoneEdit.getText().toString().trim()));
                codeCountDownTimer.cancel();
                codeCountDownTimer.start();
                break;
            }
            case STEP_ACCOUNT_RESULT: {
                // The result page reuses the account form in read-only mode, with both inputs
                // disabled and every edit button hidden.
                accountLayout.setVisibility(View.VISIBLE);
                clearAccountButton.setVisibility(View.GONE);
                clearPasswordButton.setVisibility(View.GONE);
                refreshAccountButton.setVisibility(View.GONE);
                togglePasswordButton.setVisibility(View.GONE);
                accountEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                break;
            }
            case STEP_BIND_SUCCESS:
                // Success uses the smaller dialog size, with the same 40-unit allowance in
                // other-login mode.
                if (XYSdkPresenter.isOtherLogin) {
                    ViewStyleUtils.applyBackgroundImage(this, bgView,  XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.applyBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                // After showing the success message, the delayed message 0 hands control to
                // loginHandler, which completes the login.
                bindSuccessLayout.setVisibility(View.VISIBLE);
                // 3 秒后完成登录
                loginHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case STEP_BIND_PHONE_INPUT: {
                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_RISK_PHONE_INPUT: {
                bindTipText.setVisibility(View.VISIBLE);
                // The phone field is cleared only on a forward arrival. Coming back from the risk
                // verify page keeps the number that was typed.
                if (addHistory) {
                    phoneEdit.setText("");
                }
                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_RISK_PHONE_VERIFY: {
                codeView.clearCode();
                codeView.setFocus(0);
                codeLayout.setVisibility(View.VISIBLE);
                // Risk type "3" shows RiskControlManager's stored mobile. Other types show the
                // typed phone number.
                if (TextUtils.equals("3", RiskControlManager.getInstance().getRiskType())) {
                    phoneText.setText(StringUtils.getPhone(RiskControlManager.getInstance().getRiskMobile()));
                } else {
                    phoneText.setText(StringUtils.getPhone(phoneEdit.getText().toString().trim()));
                }
                codeCountDownTimer.cancel();
                codeCountDownTimer.start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Back pops stepHistory while it holds more than the bottom entry. Then, in order: a launcher
     * that asked for a back button just closes the dialog; otherwise an exit dialog is shown.
     */
    private void handleBack() {
        // With [1, 0] on the password page, the size is 2, so back shows page 1 and leaves [0]. A
        // second back finds size 1 and goes to the branches below.
        if (stepHistory != null && stepHistory.size() > 1) {
            // Cancelled so leaving the result page does not start the game 5 s later.
            if (startGameTimer != null) startGameTimer.cancel();
            switchPage(stepHistory.get(0), false);
            stepHistory.remove(0);
        } else if (needBackButton){
            // 独立发起 返回逻辑
            finish();
        } else {
            // Confirming exit finishes the game activity stored in StringUtils. Cancelling leaves
            // the dialog open.
            DeviceUtils.showExitDialog(this, new XYExitCallback() {
                @Override
                public void onExitSuccess() {
                    StringUtils.gameActivity.finish();
                }

                @Override
                public void onExitCancel() {

                }
            });
        }
    }

    // 登录类型：1-注册 2-密码登录 3-手机号登录
    private void submitLoginByType(String actionAccount, String actionPassword, int loginLockType) {
        // Any type other than 1, 2 or 3 does nothing.
        switch (loginLockType) {
            case 1:
                registerAccount(actionAccount, actionPassword);
                break;
            case 2:
                passwordLogin(actionAccount, actionPassword);
                break;
            case 3:
                mobileLogin(actionAccount, actionPassword);
                break;
        }
    }

    /**
     * risk_control_select is a JSON array of type strings. For example, ["1","3"] with type "3"
     * returns true. A parse failure, or missing settings, ends in the catch and returns false.
     */
    private boolean isRiskControlType(String type) {
        try {
            JSONArray array = new JSONArray(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_select);
            boolean hasType = false;
            for(int i = 0; i < array.length() ; i++){
                String selectedType = array.optString(i);
                if (TextUtils.equals("" + type,selectedType)) {
                    hasType = true;
                }
            }
            return hasType;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restyles actionButton from two things: whether the theme has a button image, and whether the
     * agreement checkbox matters. Only the register and phone pages with agreementSet enabled show
     * the unchecked state.
     */
    private void updateLoginButton(boolean isChecked) {
        // 设置 action 文字颜色
        ViewStyleUtils.applyTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // A button image named xyyou2_clickbutton.png switches every branch to image backgrounds.
        // Without it, backgrounds are drawn from theme colors.
        if (ChannelConfig2.loadDrawableOrNull(this, "xyyou2_clickbutton.png") != null) {
            // 图片按钮
            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                // On pages with an agreement checkbox, an unchecked box gets the no-click image.
                // Other pages always get the clickable look.
                if (currentStep == STEP_REGISTER || currentStep == STEP_ONE_CLICK) {
                    // 注册账号 与 手机号登录有复选框 逻辑
                    if (isChecked) {
                        ViewStyleUtils.applyBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                    } else {
                        // For one channel tag the text is also recolored with
                        // thematicAuxiliaryColor while the box is unchecked. The button is only
                        // restyled, not disabled; the click handlers check the box themselves.
                        if (ChannelConfig2.channels.contains("lzzxgame")) {
                            ViewStyleUtils.applyTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);

                        }
                        ViewStyleUtils.applyBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_noclickbutton.png");
                    }
                } else {
                    //其它页面
                    ViewStyleUtils.applyBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                }
            } else {
                // 协议隐藏
                ViewStyleUtils.applyBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            }
        } else {
            // 无按钮图片 使用颜色背景
            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                // The color version of the same rules: mainColor for the clickable look,
                // thematicAuxiliaryColor while the agreement is unchecked.
                if (currentStep == STEP_REGISTER || currentStep == STEP_ONE_CLICK) {
                    if (isChecked) {
                        actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
                    } else {
                        if (ChannelConfig2.channels.contains("lzzxgame")) {
                            ViewStyleUtils.applyTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);

                        }
                        actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.thematicAuxiliaryColor, XYTheme.buttonRadius));
                    }
                } else {
                    actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
                }
            } else {
                // 协议隐藏
                actionButton.setBackground(ViewStyleUtils.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            }
        }
    }

    private void updateTopBar(int targetStep) {
        // Shows the bar and hides all of its parts, then each case turns on what its page needs.
        // Any step not listed shows an empty bar.
        topLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        switch (targetStep) {
            case STEP_BIND_PHONE_INPUT: {
                titleText.setText("输入手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_BIND_PHONE_VERIFY:
            case STEP_PHONE_VERIFY:
            case STEP_RISK_PHONE_VERIFY: {
                titleText.setText("输入短信验证码");
                titleText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_BIND_SUCCESS: {
                topLayout.setVisibility(View.GONE);
                break;
            }
            // The phone page shows back only when the launcher asked for it, because otherwise it
            // is the first page and back would offer to exit.
            case STEP_ONE_CLICK:
                if (needBackButton) {
                    backButton.setVisibility(View.VISIBLE);
                }
                logoImage.setVisibility(View.VISIBLE);
                break;
            case STEP_PASSWORD_LOGIN:
            case STEP_REGISTER:
                backButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                break;
            case STEP_ACCOUNT_RESULT:
                logoImage.setVisibility(View.VISIBLE);
                break;
            case STEP_RISK_PHONE_INPUT:
                titleText.setText("绑定手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 页面样式调整 当前无操作
    private void setPageStyle(int step) {
    }

    private void registerAccount(String account, String password) {
        showLoading();
        String encodedPassword;
        try {
            // Only the password is URL-encoded. If UTF-8 encoding ever threw, an empty password
            // would be sent.
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedPassword = "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // macaddr is sent only on registration.
        stringBuilder.append("&account=" + account);
        stringBuilder.append("&password=" + encodedPassword);
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        stringBuilder.append("&macaddr=" + PreferenceUtils.getMacAddr(this));
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/register"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYLoginThemeActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> commonResp = response.body();
                        // Success also requires a non-empty data and key in the payload before
                        // decrypting.
                        if (response.body().isSuccess() && commonResp != null && !StringUtils.isEmpty(commonResp.result.data) && !StringUtils.isEmpty(commonResp.result.key)) {
                            // 解密信息
                            EncryptedPayload payload = commonResp.result;
                            String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYSdkPresenter.userInfo = new Gson().fromJson(encryptedString, XYUserInfo.class);
                            // 回填
                            XYSdkPresenter.userInfo.account = accountEdit.getText().toString().trim();
                            XYSdkPresenter.userInfo.password = passwordEdit.getText().toString().trim();
                            XYSdkPresenter.userInfo.type = "0";
                            XYSdkPresenter.userInfo.isreg = "1";
                            // Moving to the result page starts the screenshot and the automatic
                            // start countdown through updateBottomBar.
                            goToPage(STEP_ACCOUNT_RESULT);
                            if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null&&TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)&&TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)){
                                RiskControlManager.getInstance().reportRisk("onClick",actionButton.getId()+"",null);
                            }
                        } else {
                            // 返回错误
                            if (TextUtils.equals("222", response.body().errNo) && XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)||!isRiskControlType("1"))){
                                StringUtils.openisclick(XYLoginThemeActivity.this,"1", account, "ShuMeiError", "1");
                                ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                            } else{
                                ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                            }
                        }
                    }

                });
    }

    // 底部区域边距调整 当前无操作
    private void resetFooterMargin(int page) {
    }

    /**
     * Every forward move records the current page. Back moves and history rewrites call switchPage
     * with false instead.
     */
    private void goToPage(int targetStep) {
        switchPage(targetStep, true);
    }

    /**
     * 在切换页面时控制底部按钮和协议的显示与隐藏以及文字
     *
     * @param targetStep
     */
    private void updateBottomBar(int targetStep) {
        // Hides every footer part and restyles the button, then each case shows its own part and
        // replaces actionButton's listener. The button does whatever the most recently entered
        // page installed.
        bottomLayout.setVisibility(View.VISIBLE);
        resetFooterMargin(0);

        bindPhoneButton.setVisibility(View.GONE);
        phoneAgreementLayout.setVisibility(View.GONE);
        accountAgreementLayout.setVisibility(View.GONE);
        registerAgreementLayout.setVisibility(View.GONE);
        phoneBottomLayout.setVisibility(View.GONE);
        ageTipText.setVisibility(View.INVISIBLE);
        // resetFooterMargin has no body. This first restyle uses the phone checkbox, and the
        // register case restyles again with its own checkbox.
        updateLoginButton(phoneAgreeCheck.isChecked());

        switch (targetStep) {
            case STEP_ONE_CLICK: {
                updateLoginButton(phoneAgreeCheck.isChecked());
                if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                    phoneBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneBottomLayout.setVisibility(View.INVISIBLE);
                }

                if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).game_age_notice) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).game_age_notice, "0")) {
                    ageTipText.setVisibility(View.VISIBLE);
                    ageTipText.setText("本游戏适合" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).game_age_notice + "岁以上玩家");
                } else {
                    ageTipText.setVisibility(View.INVISIBLE);
                }
                phoneAgreementLayout.setVisibility(View.VISIBLE);
                actionButton.setText("发送验证码");
                // Checks run in order: agreement ticked when required, phone not empty, exactly 11
                // characters (a 10-character entry is rejected), and no countdown running.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYLoginThemeActivity.this,"1", "", "SendSMS", "1");
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                            if (!phoneAgreeCheck.isChecked()) {
                                ToastUtils.showToast(XYLoginThemeActivity.this, "请勾选用户协议", 1);
                                return;
                            }
                        }
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 1);
                            return;
                        }
                        if (phone.length() != 11) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "手机号格式错误", 2);
                            return;
                        }
                        // While the countdown runs, the label shows seconds, so a second send
                        // inside 60 s is refused with a toast.
                        if (!TextUtils.equals("重发验证码", sendCodeButton.getText().toString())) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }
                        // Moves to the code page only after a successful send. The code page's
                        // arrival then starts the countdown.
                        sendVerifyCode("", phone, 1, "", "", "", "",new XY2CodeCallback() {
                            @Override
                            public void fail() {

                            }

                            @Override
                            public void success(String message) {
                                codeView.clearCode();
                                codeView.setFocus(0);
                                goToPage(STEP_PHONE_VERIFY);
                            }
                        });
                    }
                });
                break;
            }
            case STEP_PASSWORD_LOGIN: {
                accountAgreementLayout.setVisibility(View.VISIBLE);
                actionButton.setText("登录");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast-click guard stops double taps from sending two logins.
                        if (BaseControlActivity.isFastClick()) {
                            return;
                        }
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
                            return;
                        }
                        // Type 2 goes through the risk check. passwordLogin repeats the empty
                        // checks and adds a length check.
                        startLoginWithRiskCheck(account, password, 2);
                    }
                });
                break;
            }
            case STEP_REGISTER: {
                // The agreement has to be ticked again each time the register page is entered.
                // Unchecking also triggers the checkbox listener.
                registerAgreeCheck.setChecked(false);// 清空上次选择
                updateLoginButton(registerAgreeCheck.isChecked());
                // Registering again should produce a new screenshot, so any pending skip is
                // cleared.
                screenshotSkipped = false;
                if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                    registerAgreementLayout.setVisibility(View.VISIBLE);
                } else {
                    registerAgreementLayout.setVisibility(View.INVISIBLE);
                }
                actionButton.setText("一键注册");
                // Validation runs in order: agreement, empty fields, length 6 to 20 for both
                // fields, then account not all digits. For example, "123456" is rejected and
                // "abc123" passes.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                            if (!registerAgreeCheck.isChecked()) {
                                ToastUtils.showToast(XYLoginThemeActivity.this, "请勾选用户协议", 1);
                                return;
                            }
                        }
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
                            return;
                        }
                        if (account.length() > 20 || account.length() < 6) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "账号格式错误", 2);
                            return;
                        }
                        if (password.length() > 20 || password.length() < 6) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "密码格式错误", 2);
                            return;
                        }
                        if (isNumericOnly(account)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "账号不能是纯数字", 2);
                            return;
                        }
                        // Type 1 goes through the risk check before registerAccount.
                        startLoginWithRiskCheck(account, password, 1);

                    }
                });
                break;
            }
            case STEP_PHONE_VERIFY: {
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                resetFooterMargin(8);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseControlActivity.isFastClick()) {
                            return;
                        }
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        // The phone number and the entered code go in the account and password
                        // slots for type 3.
                        startLoginWithRiskCheck(phone, code, 3);
                    }
                });
                break;
            }
            case STEP_ACCOUNT_RESULT: {
                actionButton.setText("开始游戏");
                // Tapping start game cancels the countdown, then follows the same verify-or-login
                // path as the countdown's onFinish.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGameTimer.cancel();
                        // 用户点击开始游戏
                        StringUtils.openisclick(XYLoginThemeActivity.this,"1", XYSdkPresenter.userInfo.id, "GameStart", "1");

                        // A non-"0" status needs showCode. Cancelling it trims the history back to
                        // the password page and prefills the new credentials, as in
                        // startGameTimer.
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            // 需要验证码
                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                @Override
                                public void fail() {
                                    // 回到账号登录页面 并填充账号密码
                                    int backAccountIndex = stepHistory.indexOf(STEP_PASSWORD_LOGIN);
                                    for (int i = 0; i <= backAccountIndex; i++) {
                                        stepHistory.remove(0);
                                    }
                                    switchPage(STEP_PASSWORD_LOGIN, false);
                                    accountEdit.setText(XYSdkPresenter.userInfo.account);
                                    passwordEdit.setText(XYSdkPresenter.userInfo.password);
                                }

                                @Override
                                public void success(String message) {
                                    XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                    XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                }
                            });
                        } else {
                            XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        }

                    }
                });

                // 绑定手机号
                bindPhoneButton.setVisibility(View.VISIBLE);
                // The bind-phone entry is only offered on the result page.
                resetFooterMargin(8);
                // 截图保存账号
                if (!XYSdkPresenter.isRequestWriteStoragePermission) {
                    // A screenshot is taken on each arrival unless the previous page was the bind
                    // input, in which case the skip is used up. If a storage permission request is
                    // required, the same logic runs only after it is granted.
                    if (!screenshotSkipped) {
                        screenshotSaved = false;
                        saveAccountScreenshot();
                    } else {
                        screenshotSkipped = false;
                    }
                } else {
                    PermissionRequester.getInstance().requestPermission(XYLoginThemeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new AccountListCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.log("截图 onSuccess = " + screenshotSkipped);
                            if (!screenshotSkipped) {
                                screenshotSaved = false;
                                saveAccountScreenshot();
                            } else {
                                screenshotSkipped = false;
                            }

                        }

                        // If the permission is denied, nothing is saved and there is no countdown.
                        // onResume tries again if the permission is granted later.
                        @Override
                        public void onFail(int code, String msg) {
                            Logger.log("截图 onFail = " + screenshotSkipped);

                        }
                    });
                }
                break;
            }
            case STEP_BIND_PHONE_VERIFY:
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                resetFooterMargin(8);
                // 完成按钮
                actionButton.setText("完成");
                // Binds the typed phone number to the logged-in account with the entered code, the
                // user's uid and token, and the verifyId from the last send.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder sb = new StringBuilder();
                        sb.append("&account=" + XYSdkPresenter.userInfo.account);
                        sb.append("&code=" + code);
                        sb.append("&mobile=" + phone);
                        sb.append("&type=1");
                        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
                        sb.append("&token=" + XYSdkPresenter.userInfo.token);
                        sb.append("&verifyId=" + pendingVerifyId);
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, sb, "https://api.gamesdk.example/sdkv3/profile/bindMobileV2"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        dismissLoading();
                                        XYCommonResp commonResp = response.body();
                                        if (response.body().isSuccess()) {
                                            // 解密信息
                                            EncryptedPayload payload = (EncryptedPayload) commonResp.result;
                                            String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                                            XY2BindPhone bindInfo = new Gson().fromJson(encryptedString, XY2BindPhone.class);
                                            // islogin "1" means the number can also be used for
                                            // SMS login, so different success texts are shown.
                                            if(TextUtils.equals(bindInfo.islogin,"1")){
                                                bindSuccessText.setText("恭喜，手机绑定成功！");
                                                tipText.setText("该手机可用于手机短信登录、密码找回");
                                            }else {
                                                bindSuccessText.setText("恭喜，密保手机绑定成功！");
                                                tipText.setText("该手机可用于密码找回");
                                            }
                                            // A non-"0" status needs showCode before the success
                                            // page. A cancelled verification stays on the code
                                            // page.
                                            if(!TextUtils.equals(bindInfo.status, "0")) {
                                                showCode(Integer.parseInt(bindInfo.status), 0, bindInfo.verifyId, new XY2CodeCallback() {
                                                    @Override
                                                    public void success(String message) {
                                                        goToPage(STEP_BIND_SUCCESS);
                                                    }
                                                    @Override
                                                    public void fail() {

                                                    }
                                                });
                                            } else {
                                                goToPage(STEP_BIND_SUCCESS);
                                            }
                                        } else {
                                            // 返回错误信息
                                            ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            case STEP_BIND_PHONE_INPUT:
                // Tells the next result-page visit to skip its screenshot, since the user came
                // from it and the account is already saved.
                screenshotSkipped = true;
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                resetFooterMargin(8);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        // Type 4 sends a code tied to the logged-in user. The returned message is
                        // kept as the verifyId for the bind request.
                        sendVerifyCode(XYSdkPresenter.userInfo.account, phone, 4, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
                            @Override
                            public void fail() {
                                codeView.clearCode();
                                codeView.setFocus(0);
                            }

                            @Override
                            public void success(String message) {
                                codeView.clearCode();
                                codeView.setFocus(0);
                                pendingVerifyId = message;
                                goToPage(STEP_BIND_PHONE_VERIFY);
                            }
                        });
                    }
                });
                break;
            case STEP_RISK_PHONE_INPUT:
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                resetFooterMargin(8);
                actionButton.setText("确定");
                // 风控 手机号 流程
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code boxes are cleared before validation so the verify page always
                        // starts empty.
                        codeView.clearCode();
                        codeView.setFocus(0);
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        // The number is stored for the verify step, and requestRiskVerify decides
                        // who sends the code.
                        pendingPhone = phone;
                        requestRiskVerify();
                    }
                });
                break;
            case STEP_RISK_PHONE_VERIFY:
                registerAgreementLayout.setVisibility(View.INVISIBLE);
                resetFooterMargin(8);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseControlActivity.isFastClick()) {
                            return;
                        }
                        // Type "3" uses RiskControlManager's mobile. Other types use the number
                        // typed on the risk input page. An empty result asks the user to try
                        // again.
                        String phone = "";
                        if (TextUtils.equals("3", RiskControlManager.getInstance().getRiskType())) {
                            phone = RiskControlManager.getInstance().getRiskMobile();
                        } else {
                            phone = pendingPhone;
                        }
                        if (TextUtils.isEmpty(phone)){
                            Toast.makeText(XYLoginThemeActivity.this, "验证失败，请重新再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("&mobile=" + phone);
                        stringBuilder.append("&code=" + code);
                        // type, account and plat all come from the risk state and settings.
                        // settings is assumed non-null because this page is only reached after
                        // risk control was enabled.
                        stringBuilder.append("&type=" + RiskControlManager.getInstance().getRiskType());
                        stringBuilder.append("&account=" + RiskControlManager.getInstance().getRiskAccount());
                        stringBuilder.append("&plat=" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat);
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/riskMobileHandle"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        dismissLoading();
                                        codeView.reset();
                                        XYCommonResp<EncryptedPayload> commonResp = response.body();
                                        // After a passed check, either the result goes back to the
                                        // forget-password caller, or the login saved by
                                        // startLoginWithRiskCheck is replayed.
                                        if(response.body().isSuccess()){
                                            if(fromForgetPassword){
                                                setResult(22001);
                                                finish();
                                            }else {
                                                submitLoginByType(riskAccount,riskPassword,riskLoginType);
                                            }
                                        }else{
                                            ToastUtils.showToast(XYLoginThemeActivity.this,response.body().msg,2);
                                        }
                                    }
                                });
                    }
                });
                break;
            case STEP_BIND_SUCCESS: {
                // The success page has no footer, and the login completes from loginHandler
                // instead.
                bottomLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    private boolean isNumericOnly(String input) {
        // 正则表达式，只匹配字符串中的0-9数字字符
        String regex = "[0-9]*";
        // matches() must cover the whole input, so "123456" is true and "12a456" is false. An
        // empty string also matches, but the register handler rejects empty input before this
        // check.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 如果整个字符串完全匹配正则表达式，则返回true
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private void openQrScan() {
    }

    // 滑动验证码校验通过后登录
    private void verifyCaptchaAndLogin(final int type, final String account, final String password, int slidingTime, String slidingValue, String mValue) {
        // Sends the slide result for the account. Only a decrypted status of "PASS" continues into
        // submitLoginByType with the original type. Any other status, or a failed request, shows
        // the server message.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&account=" + account);
        // Reads settings without a null check. Only startLoginWithRiskCheck calls this, after it
        // has read the same settings.
        stringBuilder.append("&plat=" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat);
        stringBuilder.append("&sliding_time=" + slidingTime);
        stringBuilder.append("&sliding_value=" + slidingValue);
        stringBuilder.append("&m_value=" + mValue);
        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/captchaVerify"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYLoginThemeActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> commonResp = response.body();
                        if (response.body().isSuccess()) {
                            // 解密信息
                            EncryptedPayload payload = commonResp.result;
                            String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                            CaptchaResult captchaResult = new Gson().fromJson(encryptedString, CaptchaResult.class);
                            if (TextUtils.equals("PASS", captchaResult.status)) {
                                // 通过
                                submitLoginByType(account, password, type);
                            } else {
                                // 不通过
                                ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                            }
                        } else {
                            ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }

                });

    }

    private void startLoginWithRiskCheck(final String account, final String password, final int type) {
        // The login is stored for a possible replay after risk verification, and pendingPhone is
        // reset so an old risk number is never reused.
        pendingPhone = "";
        riskAccount = account;
        riskPassword = password;
        riskLoginType = type;
        // The risk check applies only when risk_control_status is "1" and this login type is in
        // risk_control_select. Otherwise, or when the list cannot be parsed, the login is
        // submitted directly.
        if (XYSdkPresenter.getSettings(this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)){
            try {
                JSONArray array = new JSONArray(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_select);
                boolean hasType = false;
                for(int i = 0; i < array.length() ;i++){
                    String selectedType = array.optString(i);
                    if (TextUtils.equals("" + type,selectedType)) {
                        hasType = true;
                    }
                }
                if (!hasType) {
                    submitLoginByType(account,password,type);
                    return;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                submitLoginByType(account,password,type);
                return;
            }
            // The first platform hands the decision to RiskControlManager.startRiskControl.
            // onSuccess submits the login, onFail shows the message, and onAction picks a
            // verification route.
            if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                RiskControlManager.getInstance().startRiskControl(this, account,password,XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat,type, new RiskControlManager.RiskControlCallback() {
                    @Override
                    public void onAction(int riskAction) {
                        // Set before any page change so that a later return to the password or
                        // register page keeps the typed values.
                        skipAutoFill = true;
                        switch (riskAction) {
                            // Action 0 sends the code to pendingPhone straight away. Action 1 asks
                            // for a phone number first. Action 2 checks through RiskControlManager
                            // and then opens the code page.
                            case 0:
                                sendRiskCodeToPendingPhone();
                                break;
                            case 1:
                                goToPage(STEP_RISK_PHONE_INPUT);
                                break;
                            case 2:
                                RiskControlManager.getInstance().checkRiskCode(XYLoginThemeActivity.this,new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>(){},XYLoginThemeActivity.this){
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        super.onSuccess(response);
                                        if(response.body().isSuccess()){
                                            goToPage(STEP_RISK_PHONE_VERIFY);
                                        }else{
                                            Toast.makeText(XYLoginThemeActivity.this,response.body().msg,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(String phone) {
                        submitLoginByType(account, password, type);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.showToast(XYLoginThemeActivity.this, message, 2);
                    }
                });
                // Returns so the plain submit at the end does not also run. The login continues
                // only from the callbacks.
                return;
            } else if (TextUtils.equals("xy", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat) && XYSdkPresenter.verifyCodeImages!=null && XYSdkPresenter.verifyCodeImages.pics.size() > 0 ) {
                // 滑动验证码 回调中校验后登录
                XYLoginCenter.instance().swipCaptcha(this);
                // The "xy" platform with captcha images shows the slide captcha. The callback
                // stored in StringUtils verifies the slide, then logs in. With no images, the
                // login is submitted directly.
                StringUtils.xy2SlidingCallback = new SlidingCallback() {
                    @Override
                    public void onSlide(int slidingTime, String slidingValue, String mValue) {
                        verifyCaptchaAndLogin(type, account, password, slidingTime, slidingValue, mValue);
                    }
                };
                return;
            }
        }
        // 不走风控验证
        submitLoginByType(account,password,type);
    }

    // 给输入的风控手机号发验证码，成功后进入输入验证码页
    private void sendRiskCodeToPendingPhone() {
        // Opens the code page only if the send succeeds. Otherwise the server message is shown as
        // a toast.
        RiskControlManager.getInstance().sendRiskCode(XYLoginThemeActivity.this, pendingPhone, new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>(){},XYLoginThemeActivity.this){
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                super.onSuccess(response);
                if(response.body().isSuccess()){
                    goToPage(STEP_RISK_PHONE_VERIFY);
                }else{
                    Toast.makeText(XYLoginThemeActivity.this,response.body().msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 手机号已输入或要重发：本页发起的风控由其回调 onAction(0) 发送；忘记密码页发起的风控回调在那边，只处理 1、2，由本页发送
    private void requestRiskVerify() {
        // When opened from forget password, the code is sent from here. Otherwise requestVerify is
        // asked and its onAction callback sends the code.
        if (fromForgetPassword) {
            sendRiskCodeToPendingPhone();
        } else {
            RiskControlManager.getInstance().requestVerify(XYLoginThemeActivity.this);
        }
    }

    /**
     * Validation is repeated here because the risk replay reaches this method without going
     * through the button handler.
     */
    private void passwordLogin(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
            return;
        }
        // A password outside 6 to 20 characters is rejected before any request. For example, a
        // 5-character password shows the format error.
        if (password.length() > 20 || password.length() < 6) {
            ToastUtils.showToast(XYLoginThemeActivity.this, "密码格式错误", 2);
            return;
        }
        showLoading();
        String encodedPassword;
        try {
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedPassword = "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&account=" + account);
        stringBuilder.append("&password=" + encodedPassword);
        stringBuilder.append("&bd_vid=" + StringUtils.bdVid);
        stringBuilder.append("&design_id=" + StringUtils.desginId);
        // The device model and a mini-game flag are sent only with password login.
        stringBuilder.append("&model=" + Build.MODEL);
        stringBuilder.append("&is_mini_game=1");


        Soul.loopGet(StringUtils.AESencryption(this, stringBuilder, "https://api.gamesdk.example/sdkv3/account/login"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYLoginThemeActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp commonResp = response.body();

                        if (response.body().isSuccess()) {
                            // 解密信息
                            EncryptedPayload payload = (EncryptedPayload) commonResp.result;
                            String encryptedString = StringUtils.AESdecrypt(payload.data, payload.key);
                            XYUserInfo userInfo = new Gson().fromJson(encryptedString, XYUserInfo.class);
                            // The decrypted user replaces the shared user info. The account and
                            // password the user entered overwrite the server copy, and type "0"
                            // with isreg "0" marks an existing account.
                            XYSdkPresenter.userInfo = userInfo;
                            // 覆盖作用
                            XYSdkPresenter.userInfo.account = account;
                            XYSdkPresenter.userInfo.password = password;
                            XYSdkPresenter.userInfo.type = "0";
                            XYSdkPresenter.userInfo.isreg = "0";

                            // 需要验证码则先弹验证码
                            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                // A non-"0" status needs showCode before the login completes. A
                                // cancelled verification leaves the dialog on the current page.
                                showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void success(String message) {
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportChannelLoginAt(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                        }
                                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                    }

                                    @Override
                                    public void fail() {

                                    }
                                });
                            } else {
                                // Status "0" completes the login straight away, then sends the
                                // risk report when the startRiskControl platform is on.
                                XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null&&TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)&&TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)){
                                    RiskControlManager.getInstance().reportRisk("onClick",actionButton.getId()+"",null);
                                }

                            }
                        } else {

                            // 返回错误
                            if (TextUtils.equals("222", response.body().errNo) && XYSdkPresenter.getSettings(XYLoginThemeActivity.this)!=null && (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)||!isRiskControlType("2"))){
                                // Error number "222" reports an error event and shows the generic
                                // restart message only when risk control is off or type 2 is not
                                // selected.
                                StringUtils.openisclick(XYLoginThemeActivity.this,"1", account, "ShuMeiError", "1");
                                ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                            } else{
                                ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                            }

                        }
                    }

                });

    }

    /**
     * 隐藏键盘 包括验证码输入框
     * @param token
     */
    @Override
    protected void hideKeyboard(IBinder token) {
        // The code view holds one EditText per digit. Each child's window token is used to close
        // the soft keyboard, because the base call only handles the token it is given.
        super.hideKeyboard(token);
        int count = codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child of codeView must be an EditText, or the cast throws.
            EditText et = (EditText)codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(),0);
        }
    }
}
