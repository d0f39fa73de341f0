/*
 * Screen that automatically logs in the most recently used stored account. `onCreate` binds views
 * and themes them, and `applyTheme` then loads the history, picks the newest account and refreshes
 * its token from the server list. Next, `showUserInfo` greets the player and calls the auto-login
 * endpoint on the account or phone path by type. On success the decrypted user info replaces
 * `XYSdkPresenter.userInfo`, `enterGame` saves and syncs it, and two seconds later `loginHandler`
 * reports and completes the login. The switch-account button cancels that pending step, and
 * failures send the user to the change-account or login theme screens.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountListFetcher;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYAutoLoginActivity extends BaseControlActivity {

    private View backgroundView;
    private TextView loggingInText;
    private TextView nameText;
    private RelativeLayout mainLayout;
    private TextView tipText;
    private TextView switchAccountButton;
    /**
     * The message contents are ignored: any message reports the channel login and then completes
     * it, in that order, using the current global `userInfo`. Only `enterGame` queues it, as
     * what=0.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            XYLoginCenter.instance().reportChannelLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            XYLoginCenter.instance().completeLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });

    private void bindListeners() {
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               XYAutoLoginActivity.this.showLoading();
                   // Removing the pending message first stops a queued completion from firing
                   // after the user has chosen to switch accounts.
                   loginHandler.removeMessages(0);
                   XYAutoLoginActivity.this.startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                   XYAutoLoginActivity.this.dismissLoading();
                   XYAutoLoginActivity.this.finish();

           }
        });

        // The tip is shown only on API 23 and above when `isSimulator` is false; otherwise
        // INVISIBLE hides it but keeps its layout space.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&& !StringUtils.isSimulator){
            tipText.setVisibility(View.VISIBLE);
        }else {
            tipText.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        // View ids are resolved by name at runtime, because the layout is looked up through
        // `ResourceUtils` rather than generated constants.
        backgroundView = findViewById(ResourceUtils.getResourceId(this, "id", "xy_view_bg_autologin"));
        mainLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xy_rl_mainui_autologin"));
        nameText = findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_account_autologin"));
        tipText = findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_tip_autologin"));
        loggingInText = findViewById(ResourceUtils.getResourceId(this, "id", "xy_tv_logining_autologin"));
        switchAccountButton = findViewById(ResourceUtils.getResourceId(this, "id", "xy_btn_switch_autologin"));
    }

    /**
     * Requires `XYSdkPresenter.userInfo` to have been filled by a login response beforehand.
     */
    private void enterGame() {
        AccountHistoryLoader historyLoader = new AccountHistoryLoader(this);
        // Stores the current time as the login time, so this account sorts first in the next
        // auto-login. The auto token is set separately because the constructor does not take it.
        AccountInfo accountInfo = new AccountInfo(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
        accountInfo.setAutoToken(XYSdkPresenter.userInfo.autotoken);
        historyLoader.saveAccount(accountInfo);
       // The sync is sent with `StringUtils.gameActivity` rather than this screen.
       AccountListFetcher.syncLoginInfo(StringUtils.gameActivity, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.type);
        // hand the login over to the login center after a short delay
        loginHandler.sendEmptyMessageDelayed(0, 2000);
    }


    /**
     * `initViews` must run first because `applyTheme` and `bindListeners` both dereference the
     * view fields. `applyTheme` also starts the login request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_xyauto_login"));
        initViews();
        applyTheme();
        bindListeners();
    }

    private void applyTheme() {

        // The background image is replaced only for non-default theme directories. "liuyan" in
        // portrait gets an empty image name, "liuyan" in landscape uses a fixed 450x370 size, and
        // other themes use the `XYTheme` dialog size.
        if(!TextUtils.equals("xy3default/",ChannelConfig2.themeDir)){
            String backgroundImage = "";
            if (ChannelConfig2.themeDir.contains("liuyan") && !DeviceUtils.isLandscape(this)) {
                backgroundImage = "";
            } else {
                backgroundImage = "xyyou2_bigdialogbackground.png";
            }

            if (ChannelConfig2.themeDir.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, backgroundView, 450, 370, backgroundImage);
            } else {
                ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            }
        }


        // In "liuyan" landscape the main panel is transparent; every other case uses the theme
        // background color.
        if(ChannelConfig2.themeDir.contains("liuyan")&&DeviceUtils.isLandscape(this)){

            mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));

        }else {

            mainLayout.setBackground(ViewStyleUtils.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }



        ViewStyleUtils.setTextStyle(nameText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchAccountButton, XYTheme.buttonSize, XYTheme.highlightColor);

        // An empty history sends the user to the change-account screen.
        final List<AccountInfo> listAccount = new AccountHistoryLoader(XYAutoLoginActivity.this).getAccounts();
        if (listAccount.size() == 0) {
            startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
            finish();
        }
        Logger.debug("autologin === ");
        if (listAccount != null && listAccount.size() > 0) {
            // most recent login first
            Collections.sort(listAccount, new Comparator<AccountInfo>() {
                @Override
                public int compare(AccountInfo accountInfo, AccountInfo t1) {
                    // Arguments are compared in reverse, giving descending order: times 100 and
                    // 300 put the 300 account first.
                    return Long.compare(t1.getLoginTime(), accountInfo.getLoginTime());
                }
            });

            // Only the newest account is refreshed and logged in; the rest of the history is not
            // used here.
            final AccountInfo accountInfo = listAccount.get(0);
            AccountListFetcher.fetchAccountList(XYAutoLoginActivity.this, new AccountListCallback() {


                @Override
                public void onSuccess(String responseData) {
                    Logger.debug("autologin onSuccess=== " + responseData);
                    try {
                        JSONArray dataInfo = new JSONArray(responseData);
                        if (dataInfo.length() > 0) {
                            for (int i = 0; i < dataInfo.length(); i++) {
                                JSONObject accountInfoRes = dataInfo.getJSONObject(i);
                                String nameTemp = accountInfoRes.optString("account");
                                // Here names match ignoring case, and every matching server entry
                                // is checked. For example, local time 1000 and server time 1500
                                // takes the server token and time.
                                if (accountInfo.getAccount().equalsIgnoreCase(nameTemp)) {
                                    if (accountInfo.getLoginTime() < accountInfoRes.optLong("loginTime")) {
                                        accountInfo.setToken(accountInfoRes.optString("token"));
                                        accountInfo.setLoginTime(accountInfoRes.optLong("loginTime"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed data still proceeds, using the stored token.
                        e.printStackTrace();
                    }
                    showUserInfo(accountInfo);
                }

                @Override
                public void onFail(int status, String msg) {
                    Logger.debug("autologin onFail=== ");
                    // A failed fetch falls back to the stored token and time.
                    showUserInfo(accountInfo);
                }
            });

        }
    }

    private void showUserInfo(AccountInfo accountInfo) {
        String accountNameTemp;
        // A non-empty type other than "0" shows the account through `StringUtils.getPhone`. An
        // empty type shows the raw account but, failing the "0" check below, still takes the phone
        // path.
        if (!TextUtils.isEmpty(accountInfo.getType()) && !TextUtils.equals(accountInfo.getType(), "0")) {
            accountNameTemp = "亲爱的玩家 " + StringUtils.getPhone(accountInfo.getAccount());
        } else {
            accountNameTemp = "亲爱的玩家 " + accountInfo.getAccount();
        }
        SpannableStringBuilder nameSpaStr = new SpannableStringBuilder(accountNameTemp);
        // The span starts at 6, the length of the fixed greeting prefix (five characters plus a
        // space), so only the name is colored `mainColor`.
        nameSpaStr.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), 6, accountNameTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(nameSpaStr);
        // type "0" is an account login, anything else a phone login
        if (TextUtils.equals(accountInfo.getType(), "0")) {
            loginWithAccount(accountInfo.getAccount(), accountInfo.getId(), accountInfo.getToken(), accountInfo.getPassword());
        } else {
            loginWithPhone(accountInfo.getAccount(), accountInfo.getId(), accountInfo.getToken());
        }
    }

    /**
     * The query carries uid, token, bd_vid, design_id and uname, and `AESencryption` turns it and
     * the endpoint into the request passed to `loopGet`. The password is not sent; it is only
     * copied into `userInfo` after success.
     */
    private void loginWithAccount(final String name, String Id, String token, final String pwd) {
        showLoading();
        String str = "&uid=" + Id + "&token=" + token + "&bd_vid=" + StringUtils.bdVid + "&design_id=" + StringUtils.desginId;
        str += ("&uname=" + name);
        str = StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder(str), "https://login.example/sdkv3/account/sdkAutoLogin");
        Soul.loopGet(str).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedPayload>> response) {
                XYAutoLoginActivity.this.dismissLoading();
                XYCommonResp<EncryptedPayload> resultTemp = response.body();
                // The payload's data is decrypted with its own key and parsed by Gson into the new
                // global user info. Account, password, type "0" and isreg "0" are then set from
                // local values, regardless of the response.
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = resultTemp.result;
                    String jsonString = StringUtils.AESdecrypt(payload.data, payload.key);
                    Gson gson = new Gson();
                    XYUserInfo info = gson.fromJson(jsonString, XYUserInfo.class);
                    XYSdkPresenter.userInfo = info;
                    XYSdkPresenter.userInfo.account = name;
                    XYSdkPresenter.userInfo.password = pwd;
                    XYSdkPresenter.userInfo.type = "0";
                    XYSdkPresenter.userInfo.isreg = "0";
                    // Status "0" enters the game at once. Any other status is parsed as an int and
                    // passed to `showCode` with the verify id: success enters the game, and
                    // failure opens the change-account screen.
                    if (TextUtils.equals(info.status, "0")) {
                        enterGame();
                    } else {
                        showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            public void fail() {
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }

                            public void success(String str) {
                                enterGame();
                            }
                        });
                        return;
                    }

                } else {
                    // On a server-reported failure the message is toasted and the login theme
                    // screen opens with code 2 and the account prefilled under "showAccout".
                    ToastUtils.show(XYAutoLoginActivity.this, (response.body()).msg, 2);
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", name));
                    finish();
                }
            }
        });
    }

    /**
     * With an empty phone or token this returns before showing loading, so no request is made and
     * the screen stays as it is.
     */
    private void loginWithPhone(final String phone, String Id, String token) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        showLoading();


        String str = "&uid=" + Id + "&token=" + token + "&bd_vid=" + StringUtils.bdVid + "&design_id=" + StringUtils.desginId;
        str += ("&uname=" + phone);
        str = StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder(str), "https://login.example/sdkv3/account/sdkAutoLogin");

        Soul.loopGet(str).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedPayload>> response) {
                XYAutoLoginActivity.this.dismissLoading();
                XYCommonResp<EncryptedPayload> resultTemp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedPayload payload = resultTemp.result;
                    String jsonString = StringUtils.AESdecrypt(payload.data, payload.key);
                    Gson gson = new Gson();
                    XYUserInfo info = gson.fromJson(jsonString, XYUserInfo.class);
                    XYSdkPresenter.userInfo = info;
                    XYSdkPresenter.userInfo.account = phone;
                    // Type "1" marks a phone login; the password is left as parsed from the
                    // response.
                    XYSdkPresenter.userInfo.type = "1";
                    XYSdkPresenter.userInfo.isreg = "0";

                    if (TextUtils.equals(info.status, "0")) {
                        enterGame();
                    } else {
                        showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            public void fail() {
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }

                            public void success(String str) {
                                enterGame();
                            }
                        });
                        return;
                    }

                } else {
                    ToastUtils.show(XYAutoLoginActivity.this, (response.body()).msg, 2);
                    // The phone path uses code 1 and the "showPhone" extra, where the account path
                    // uses code 2 and "showAccout".
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", phone));
                    finish();
                }
            }
        });
    }


    /**
     * Left empty without calling super, so the back key cannot close this screen during
     * auto-login.
     */
    @Override
    public void onBackPressed() {
    }
}
