/*
 * Shows a "switch account" screen that lists remembered accounts and logs in with the chosen one.
 * setupViews loads the locally saved history through AccountHistoryLoader and sorts it newest
 * first. It then merges in the list returned by AccountListFetcher, and either fetch outcome ends
 * in refreshCurrentAccount, which shows the first entry or sends the user to XYLoginThemeActivity
 * when there is none. The accounts, accountNames and loginTimes lists share indices, so every add
 * or remove touches all three at the same position, and selectedIndex points into accounts.
 * Logging in encrypts a query, sends it with Soul.loopGet and decrypts the reply into the shared
 * XYSdkPresenter.userInfo. It then either runs showCode verification first or reports the login
 * and calls completeLogin directly.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.AccountListFetcher;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.widget.AccountHistoryLoader;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are populated in onCreate order: findViews binds the views, and setupViews fills the
 * account lists.
 */
public class XYChangeAccountActivity extends BaseControlActivity {
    private RelativeLayout rootLayout;
    private View backgroundView;
    private RelativeLayout mainLayout;
    private RelativeLayout inputLayout;
    private TextView actionButton;
    private ImageView logoImage;
    private TextView versionText;
    private TextView tipText;
    private ImageView phoneIcon;
    private ImageView arrowIcon;
    private TextView otherLoginText;
    private TextView accountText;
    private LinearLayout changeLayout;
    private ListView accountListView;
    private LinearLayout accountListLayout;
    /**
     * The merged account history. After sorting, the local entries run newest first, and
     * server-only entries are appended after them without re-sorting. Index 0 is what
     * refreshCurrentAccount shows first.
     */
    private List<AccountInfo> accounts;
    /**
     * Parallel to accounts: entry i holds accounts.get(i).getAccount(). It is used by the merge to
     * find duplicates by name.
     */
    private List<String> accountNames=new ArrayList<>();
    /**
     * Parallel to accounts: entry i holds the login time recorded when the entry was added. The
     * merge compares server times against it.
     */
    private List<Long> loginTimes=new ArrayList<>();
    private AccountHistoryLoader accountManager;
    private AccountListAdapter accountAdapter;
    /**
     * Index into accounts of the entry the action button logs in with. It starts at 0 to match the
     * entry refreshCurrentAccount displays.
     */
    private int selectedIndex=0;
    /**
     * Built lazily on the first showDeleteDialog call and reused afterwards, together with the
     * dialog view fields below.
     */
    private AlertDialog deleteDialog;
    private View dialogView;
    /**
     * dialogCancelButton is kept as a field because its click listener is rebound on every dialog
     * opening with that call's name and index.
     */
    private TextView dialogMessage,dialogCancelButton;
    private RelativeLayout dialogBackground;
    private RelativeLayout dialogContent;

    /**
     * Back does not close this screen on its own. It opens the exit dialog, a confirm finishes
     * StringUtils.gameActivity, and a cancel leaves everything as it is.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Order matters: the layout must be set before findViews, and findViews must run before
     * setupViews and bindListeners because both dereference the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_xychange_account"));
        findViews();
        setupViews();
        bindListeners();

        try{
            getIntent().getBooleanExtra("isBack",false);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies theme styling, then loads and sorts local accounts and starts the asynchronous
     * server fetch. The account text and list are only filled once that fetch calls back into
     * refreshCurrentAccount.
     */
    private void setupViews() {
        // 设置页面背景
        if (!TextUtils.equals("xy3default/", ChannelConfig2.themeDir)) {
            String bgPath = "xyyou2_bigdialogbackground.png";
            if(ChannelConfig2.themeDir.contains("liuyan")&&!DeviceUtils.isLandscape(this)){
                bgPath="";
            }
            if(ChannelConfig2.themeDir.contains("liuyan")&&DeviceUtils.isLandscape(this)){
                ViewStyleUtils.setBackgroundImage(this,backgroundView, 680, 370,"xyyou3_liuyan.png");
            }else{
                ViewStyleUtils.setBackgroundImage(this,backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,bgPath);
            }
        }
        accountListLayout.setBackground(ViewStyleUtils.createStrokeDrawable(this,2,"#d1d1d1",XYTheme.transparent, DensityUtils.dp2px(this,1)));
        // On the landscape "liuyan" theme the main panel gets a transparent fill so the background
        // image stays visible; other themes fill it with XYTheme.backgroundColor.
        if(ChannelConfig2.themeDir.contains("liuyan")&&DeviceUtils.isLandscape(this)){
            mainLayout.setBackground(ViewStyleUtils.createShapeDrawable(this,mainLayout, XYTheme.UIWidth, XYTheme.UIHeight,XYTheme.transparent,XYTheme.UIRadius));
        }else{
            mainLayout.setBackground(ViewStyleUtils.createShapeDrawable(this,mainLayout, XYTheme.UIWidth, XYTheme.UIHeight,XYTheme.backgroundColor,XYTheme.UIRadius));
        }
        inputLayout.setBackground(ViewStyleUtils.createStrokeDrawable(this,2,"#d1d1d1",XYTheme.transparent, DensityUtils.dp2px(this,1)));
        // 设置按钮样式
        if (ChannelConfig2.findImage(this,"xyyou2_clickbutton.png")!=null){
            ViewStyleUtils.setBackgroundImage(this, actionButton,  XYTheme.buttonWidth, XYTheme.buttonHeight,"xyyou2_clickbutton.png");
        }else{
            actionButton.setBackground(ViewStyleUtils.createShapeDrawable(this,actionButton,  XYTheme.buttonWidth, XYTheme.buttonHeight,XYTheme.mainColor,XYTheme.buttonRadius));
        }
        // 设置logo
        if (XYSdkPresenter.getSettings(this)!=null&&!TextUtils.isEmpty(XYSdkPresenter.getSettings(this).logoIconSet)){
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(logoImage);
        }

        versionText.setText(DeviceUtils.getDisplayName(this) + "\nv14.13");
        // 设置文字样式
        ViewStyleUtils.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(otherLoginText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(this,"xyyou3_changeaccount_down.png"));
        //调用账号数据
         accountManager=new AccountHistoryLoader(this);
        accounts=accountManager.loadAccounts();
        //按时间排序
        try {
            // The comparator compares t1 against the first argument, giving descending order. For
            // example, login times 100, 300, 200 become 300, 200, 100, so the most recent login
            // sits at index 0.
            Collections.sort(accounts, new Comparator<AccountInfo>() {
                @Override
                public int compare(AccountInfo accountInfo, AccountInfo t1) {
                    return Long.compare(t1.getLoginTime(), accountInfo.getLoginTime());
                }
            });
            if(accounts.size()>0){

                // Names and times are filled in sorted order so that index i in each list matches
                // accounts.get(i).
                for (AccountInfo accountInfo:accounts){
                    accountNames.add(accountInfo.getAccount());
                    loginTimes.add(accountInfo.getLoginTime());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both callbacks end in refreshCurrentAccount, so a failed fetch still shows the
        // local-only list. If that list is empty, the user is sent straight to the login screen.
        AccountListFetcher.fetchAccounts(this, new AccountListCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            refreshCurrentAccount();
            }
            @Override
            public void onSuccess(String data) {
                JSONArray result;
                try {
                    result = new JSONArray(data);
                    if(result.length() > 0) {
                        for ( int i = 0; i < result.length(); i++) {
                            JSONObject tempJson = result.getJSONObject(i);
                            String account = tempJson.optString("account");
                            // Entries are matched by account string. A duplicate only takes the
                            // server token and time when the server login time is newer: for
                            // example, local 1000 and server 2000 replace both. The loginTimes
                            // entry and the list order stay as they were.
                            if (accountNames.contains(account)){
                                Logger.debug("账号重复 跳过   = " + account);
                                int index=accountNames.indexOf(account);
                                if (loginTimes.get(index)<tempJson.optLong("loginTime")){
                                    accounts.get(index).setToken(tempJson.optString("token"));
                                    accounts.get(index).setLoginTime(tempJson.optLong("loginTime"));
                                }
                            }else {
                                Logger.debug("账号 不重复 加入   = " + account);
                                AccountInfo accountInfo=new AccountInfo();
                                accountInfo.setAccount(account);
                                accountInfo.setPassword("");
                                accountInfo.setLoginTime(tempJson.optLong("loginTime"));
                                accountInfo.setUid(tempJson.optString("uid"));
                                accountInfo.setToken(tempJson.optString("token"));
                                accountInfo.setType(tempJson.optString("type"));
                                // The shareToken set here is what the login request later sends as
                                // is_share_token.
                                accountInfo.setShareToken("1");
                                accountInfo.setCloudFlag("1");
                                accounts.add(accountInfo);
                                accountNames.add(accountInfo.getAccount());
                                loginTimes.add(accountInfo.getLoginTime());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshCurrentAccount();
            }
        });
    }

    /**
     * Wires the collapse and expand behaviour of the account dropdown, the login button and the
     * link to other login methods.
     */
    private void bindListeners() {
        // Tapping the main panel or the background only has an effect while the dropdown is open.
        // It closes the list and restores the account row, button, link and down arrow.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountListView.getVisibility()==View.VISIBLE){
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginText.setVisibility(View.VISIBLE);
                    arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_down.png"));
                }
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountListView.getVisibility()==View.VISIBLE){
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginText.setVisibility(View.VISIBLE);
                    arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_down.png"));
                }
            }
        });
        // The input row toggles the dropdown. isShown also requires every ancestor to be visible,
        // unlike the getVisibility checks above. The list only opens with more than one account,
        // which is also the only case where refreshCurrentAccount creates the adapter.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountListView.isShown()){
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginText.setVisibility(View.VISIBLE);
                    arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_down.png"));
                }else{
                    if (accounts.size()>1) {
                        // 显示列表
                        accountListView.setVisibility(View.VISIBLE);
                        // 隐藏按钮
                        actionButton.setVisibility(View.GONE);
                        otherLoginText.setVisibility(View.GONE);
                        arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_up.png"));
                    }
                }

            }
        });
        // Logs in with the entry at selectedIndex. Type "0" takes the first branch, and any other
        // type takes the second, which is shown with the phone icon and StringUtils.getPhone
        // formatting. The two branches differ only in userInfo.type, the copied password and the
        // extras used on failure.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AccountInfo accountInfo = accounts.get(selectedIndex);
                if (TextUtils.equals(accountInfo.getType(), "0")) {
                    showLoading();
                    // Each parameter starts with "&", so the query begins "&uid=...". Values are
                    // appended as they are, with no encoding in this code.
                    StringBuilder query = new StringBuilder();
                    query.append("&uid=" + accountInfo.getUid());
                    query.append("&token=" + accountInfo.getToken());
                    query.append("&bd_vid=" + StringUtils.bdVid);
                    query.append("&design_id=" + StringUtils.desginId);
                    query.append("&is_share_token=" + accountInfo.getShareToken());
                    query.append("&uname=" + accountInfo.getAccount());
                    // The encrypted result, built from the query and the auto-login endpoint, is
                    // passed directly to Soul.loopGet as the request.
                    String params = StringUtils.AESencryption(XYChangeAccountActivity.this, query,
                            "https://www.gamesdk.example/sdkv3/account/sdkAutoLogin");
                    Soul.loopGet(params)
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {},
                                    XYChangeAccountActivity.this) {

                                // Loading is dismissed first so the spinner closes on both
                                // outcomes. On success, result carries data and key.
                                // AESdecrypt(data, key) yields JSON that Gson maps into a new
                                // XYUserInfo, which replaces the shared XYSdkPresenter.userInfo.
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    XYChangeAccountActivity.this.dismissLoading();
                                    XYCommonResp<EncryptedPayload> resp = response.body();
                                    if (response.body().isSuccess()) {

                                        EncryptedPayload encryptedPayload = resp.result;
                                        String Md5Key =encryptedPayload.key;
                                        String data=encryptedPayload.data;
                                        String backData = StringUtils.AESdecrypt(data, Md5Key);
                                        XYSdkPresenter.userInfo = new Gson().fromJson(backData,
                                                XYUserInfo.class);
                                        // Account and password come from the stored entry, not
                                        // from the server reply. type and isreg are forced to "0"
                                        // for this path.
                                        XYSdkPresenter.userInfo.account = accountInfo.getAccount();
                                        XYSdkPresenter.userInfo.password = accountInfo.getPassword();
                                        XYSdkPresenter.userInfo.type = "0";
                                        XYSdkPresenter.userInfo.isreg = "0";
                                        // Any status other than "0" goes through showCode with the
                                        // verifyId. Integer.parseInt requires status to be a
                                        // numeric string here, or it throws NumberFormatException.
                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            XYChangeAccountActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),
                                                    "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                                        @Override
                                                        public void success(String nick) {
                                                            // After verification succeeds, a registration or
                                                            // plain login is reported depending on isRegistered,
                                                            // then the "SwiftLoginSuc" event is sent, then
                                                            // completeLogin runs. fail does nothing, so the user
                                                            // stays on this screen.
                                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                                XYLoginCenter
                                                                        .instance()
                                                                        .reportChannelLoginAt(XYChangeAccountActivity.this,
                                                                                XYSdkPresenter.userInfo, "register");
                                                            } else {
                                                                XYLoginCenter
                                                                        .instance()
                                                                        .reportChannelLogin(XYChangeAccountActivity.this,
                                                                                XYSdkPresenter.userInfo);
                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                                                    "SwiftLoginSuc", "1");
                                                             XYLoginCenter.instance().completeLogin(
                                                                    XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                                        }

                                                        @Override
                                                        public void fail() {

                                                        }
                                                    });
                                            // Returning here keeps the direct completion below for
                                            // status "0" only.
                                            return;
                                        }
                                        // Direct path: the event is sent before reporting, the
                                        // reverse of the order in the verification callback.
                                        StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportChannelLoginAt(XYChangeAccountActivity.this, XYSdkPresenter.userInfo,
                                                    "register");
                                        } else {
                                            XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }
                                        XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                    } else {
                                        ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, 2);
                                        Intent toDL = new Intent(XYChangeAccountActivity.this,
                                                XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                                .putExtra("code", 2).putExtra("isset", true)
                                                .putExtra("showAccout", accountInfo.getAccount());
                                        startActivity(toDL);
                                    }
                                }
                            });
                } else {
                    showLoading();
                    StringBuilder query = new StringBuilder();
                    query.append("&uid=" + accountInfo.getUid());
                    query.append("&token=" + accountInfo.getToken());
                    query.append("&bd_vid=" + StringUtils.bdVid);
                    query.append("&design_id=" + StringUtils.desginId);
                    query.append("&is_share_token=" + accountInfo.getShareToken());
                    query.append("&uname=" + accountInfo.getAccount());
                    String params = StringUtils.AESencryption(XYChangeAccountActivity.this, query,
                            "https://www.gamesdk.example/sdkv3/account/sdkAutoLogin");
                    Soul.loopGet(params)
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {},
                                    XYChangeAccountActivity.this) {

                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                    XYChangeAccountActivity.this.dismissLoading();
                                    XYCommonResp<EncryptedPayload> resp = response.body();
                                    if (response.body().isSuccess()) {
                                        EncryptedPayload encryptedPayload = resp.result;
                                        String Md5Key =encryptedPayload.key;
                                        String data=encryptedPayload.data;
                                        String backData = StringUtils.AESdecrypt(data, Md5Key);
                                        XYSdkPresenter.userInfo = new Gson().fromJson(backData,
                                                XYUserInfo.class);
                                        // Only the account name is copied from the stored entry;
                                        // the password keeps whatever the decrypted reply set.
                                        // type is forced to "1".
                                        XYSdkPresenter.userInfo.account = accountInfo.getAccount();
                                        XYSdkPresenter.userInfo.type = "1";
                                        XYSdkPresenter.userInfo.isreg = "0";
                                        // Same status rule as the first branch: a non-"0" status
                                        // must be numeric for parseInt.
                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            XYChangeAccountActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),
                                                    "0", 0, XYSdkPresenter.userInfo.verifyId,
                                                    new XY2LoginCallBack() {
                                                        @Override
                                                        public void success(String string) {
                                                            // Same report, event and completion sequence as the
                                                            // first branch's verification callback.
                                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                                XYLoginCenter.instance().reportChannelLoginAt(
                                                                        XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo, "register");
                                                            } else {
                                                                XYLoginCenter.instance().reportChannelLogin(
                                                                        XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo);
                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                                                    "SwiftLoginSuc", "1");
                                                           XYLoginCenter.instance().completeLogin(
                                                                    XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                                        }

                                                        @Override
                                                        public void fail() {

                                                        }
                                                    });
                                            return;
                                        }
                                        // Direct completion for status "0", in the same order as
                                        // the first branch.
                                        StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdkPresenter.userInfo.id,"SwiftLoginSuc","1");
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportChannelLoginAt(XYChangeAccountActivity.this,
                                                    XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this,
                                                    XYSdkPresenter.userInfo);
                                        }
                                        XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this,
                                                XYSdkPresenter.userInfo);
                                    } else {
                                        // On rejection the login screen opens with code 1 and the
                                        // number under "showPhone" instead of "showAccout".
                                        ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, 2);
                                        Intent toDL = new Intent(XYChangeAccountActivity.this,
                                                XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                                .putExtra("code", 1).putExtra("isset", true)
                                                .putExtra("showPhone", accountInfo.getAccount());
                                        startActivity(toDL);
                                    }
                                }
                            });
                }
            }
        });
        // Opens the general login screen with isNeedBack true and nothing prefilled; this activity
        // stays in the back stack.
        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toDL = new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                        .putExtra("isNeedBack", true);
                startActivity(toDL);
            }
        });
    }

    /**
     * Every id is resolved by resource name through ResourceUtils rather than through R constants.
     * Renaming an id in the layout therefore breaks the lookup here without a compile error.
     */
    private void findViews() {
        rootLayout=findViewById(ResourceUtils.getResourceId(this,"id","xy_rl_layout_changeaccount"));
        backgroundView = findViewById(ResourceUtils.getResourceId(this,"id","xy_view_bg_changeAccount"));
        mainLayout = findViewById(ResourceUtils.getResourceId(this,"id","xy_rl_mainui_changeAccount"));
        inputLayout = findViewById(ResourceUtils.getResourceId(this,"id","xy_rl_input_changeAccount"));
        actionButton = findViewById(ResourceUtils.getResourceId(this,"id","xy_btn_action_changeAccount"));
        logoImage =  findViewById(ResourceUtils.getResourceId(this,"id","xy_iv_logo_changeAccount"));
        versionText = findViewById(ResourceUtils.getResourceId(this,"id","xy_tv_version_changeAccount"));
        tipText =  findViewById(ResourceUtils.getResourceId(this,"id","xy_tv_tip_changeAccount"));
        phoneIcon =  findViewById(ResourceUtils.getResourceId(this,"id","xy_iv_phoneicon_changeAccount"));
        arrowIcon = findViewById(ResourceUtils.getResourceId(this,"id","xy_iv_blow_changeAccount"));
        otherLoginText = findViewById(ResourceUtils.getResourceId(this,"id","xy_tv_other_changeAccount"));
        accountText = findViewById(ResourceUtils.getResourceId(this,"id","xy_tv_account_changeAccount"));
        changeLayout =  findViewById(ResourceUtils.getResourceId(this,"id","xy_ll_change_changeAccount"));
        accountListView =  findViewById(ResourceUtils.getResourceId(this,"id","xy_lv_account_changeAccount"));
         accountListLayout =findViewById(ResourceUtils.getResourceId(this,"id","xy_ll_accountlist_changeAccount"));
        // The cast requires accountListLayout's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams=  (LinearLayout.LayoutParams) accountListLayout.getLayoutParams();
    }
    /**
     * The whole screen is hidden while paused and shown again in onResume, for example after
     * returning from XYLoginThemeActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Called once the server fetch reports back. An empty list replaces this screen with the login
     * screen, using isNeedBack false. Otherwise it sets up the arrow and adapter and displays
     * accounts.get(0), which matches the initial selectedIndex of 0.
     */
    private void refreshCurrentAccount() {
        if (accounts.size()==0){
            startActivity(new Intent(this,XYLoginThemeActivity.class).putExtra("isNeedBack", false));
            finish();
            return;
        }
        // With a single account there is no adapter and no arrow, and the input row's click
        // handler will not open the list.
        if (accounts.size()>1){
            arrowIcon.setVisibility(View.VISIBLE);
             accountAdapter = new AccountListAdapter();
        accountListView.setAdapter(accountAdapter);
        }else {
            arrowIcon.setVisibility(View.GONE);
        }
        // Type "0" shows the raw account name with the account icon; other types show the
        // StringUtils.getPhone form with the phone icon.
        if(TextUtils.equals(accounts.get(0).getType(), "0")){
            accountText.setText(accounts.get(0).getAccount());
            phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_account.png"));
         }else{
            accountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
            phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_phone.png"));
        }
    }

    /**
     * Rows read straight from accounts, so removals show after notifyDataSetChanged. getItem and
     * getItemId return placeholders that nothing in this class reads.
     */
    class AccountListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // At most five rows: with 7 accounts only indices 0 to 4 appear, while the size checks
            // elsewhere still count all 7.
            return accounts.size() > 5 ? 5 : accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Standard holder reuse: a row is inflated and styled only when no recycled view is
            // passed in. The delete icon bitmap is set once per inflation because it is the same
            // for every row.
            AccountViewHolder viewHolder;
            if (view==null){
                viewHolder=new AccountViewHolder();
                 view=LayoutInflater.from(XYChangeAccountActivity.this).inflate(ResourceUtils.getResourceId(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"),null);
                 viewHolder.nameText=view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this,"id","xy_tv_account_itemaccount"));
                 ViewStyleUtils.setTextStyle(viewHolder.nameText, XYTheme.buttonSize, XYTheme.secondaryColor);
                 viewHolder.typeIcon=view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this,"id","xy_iv_icon_itemaccount"));
                 viewHolder.deleteIcon=view.findViewById(ResourceUtils.getResourceId(XYChangeAccountActivity.this,"id","xy_iv_del_itemaccount"));
                 viewHolder.deleteIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));
                 view.setTag(viewHolder);
            }else{
                viewHolder=
                (AccountViewHolder) view.getTag();
            }

            // Listeners are rebuilt on every bind, so a recycled row always acts on its current
            // position i.
            final AccountInfo accountInfo=accounts.get(i);
            // Choosing a row closes the dropdown, shows that account with its full-colour icon and
            // makes it the login target through selectedIndex.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginText.setVisibility(View.VISIBLE);
                    arrowIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_down.png"));
                    if (TextUtils.equals(accounts.get(i).getType(), "0")){
                        accountText.setText(accountInfo.getAccount());
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_account.png"));
                    }else{
                        accountText.setText(StringUtils.getPhone(accountInfo.getAccount()));
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_phone.png"));
                    }
                    selectedIndex=i;
                }
            });
            // The name and position are handed to the dialog, which removes by position from the
            // lists and by name from storage and the server.
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(accountInfo.getAccount(),i);
                }
            });
            // Rows use the grey variants of the account and phone icons, with the same type "0"
            // rule as the main display.
            if (TextUtils.equals(accountInfo.getType(), "0")){
                viewHolder.nameText.setText(accounts.get(i).getAccount());
                viewHolder.typeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_account_gray.png"));
            }else{
                viewHolder.nameText.setText(StringUtils.getPhone(accounts.get(i).getAccount()));
                viewHolder.typeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_phone_gray.png"));
            }
            return view;
        }
    }

    /**
     * Holds one row's views so getView can skip repeated findViewById calls on recycled rows.
     */
    class AccountViewHolder{
        TextView nameText;
        ImageView typeIcon;
        ImageView deleteIcon;
    }

    /**
     * Builds the confirmation dialog on first use, then rewrites its message and rebinds the
     * delete action for the given name and index on every call.
     */
    private void showDeleteDialog(final String name,final int index) {
        if (deleteDialog==null){
            deleteDialog=new AlertDialog.Builder(this).create();
            dialogView= LayoutInflater.from(this).inflate(ResourceUtils.getResourceId(this, "layout", "xyyou_dialog_select"),null);
            dialogMessage=dialogView.findViewById(ResourceUtils.getResourceId(this,"id","xyyou_tv_content_dialog"));
            // The view with the "ok" id is labelled "取消" and only dismisses the dialog. The view
            // with the "cancel" id is labelled "确认删除" and carries the delete action.
            TextView dialogOkButton=dialogView.findViewById(ResourceUtils.getResourceId(this,"id","xyyou_tv_ok_dialog"));
            dialogCancelButton=dialogView.findViewById(ResourceUtils.getResourceId(this,"id","xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(dialogMessage,XYTheme.loginTipSize,XYTheme.primaryColor);
            dialogBackground=dialogView.findViewById(ResourceUtils.getResourceId(this,"id","rl_dialog_back"));
            dialogContent=dialogView.findViewById(ResourceUtils.getResourceId(this,"id","xyyou_lly_content_dialog"));
             dialogOkButton.setText("取消");
            dialogCancelButton.setText("确认删除");
            ViewStyleUtils.setTextStyle(dialogCancelButton,XYTheme.buttonSize, XYTheme.buttonColor);
            dialogCancelButton.setBackground(ViewStyleUtils.createShapeDrawable(this,dialogCancelButton, 0, 0,XYTheme.mainColor,XYTheme.UIRadius));
            dialogOkButton.setBackground(ViewStyleUtils.createStrokeDrawable(this,1,XYTheme.mainColor,"",XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(dialogOkButton,XYTheme.buttonSize, XYTheme.mainColor);
            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
        }
        // The name is formatted the same way as in the list: raw for type "0", through getPhone
        // otherwise.
        if (TextUtils.equals(accounts.get(index).getType(),"0")){
            dialogMessage.setText("确定从列表中删除【"+name+"】账号及密码？");
        }else{
            dialogMessage.setText("确定从列表中删除【"+StringUtils.getPhone(name)+"】账号及密码？");
        }
        // Colours the text from 【 through 】 inclusive. For a name "abc", 【 is at index 8 and 】 at
        // 12, so the span covers [8, 13). Color.parseColor requires XYTheme.mainColor to be a
        // valid colour string.
        SpannableStringBuilder builder = new SpannableStringBuilder(dialogMessage.getText().toString());
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
                Color.parseColor(XYTheme.mainColor));
        builder.setSpan(yellowSpan, dialogMessage.getText().toString().indexOf("【"),
                dialogMessage.getText().toString().indexOf("】") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
        dialogMessage.setText(builder);
        // Removes the entry at the same index from all three lists to keep them aligned. It then
        // drops it from local storage through accountManager and asks the server to delete it,
        // both by name.
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                accounts.remove(index);
                accountNames.remove(index);
                loginTimes.remove(index);
                accountManager.removeAccount(name);
                //从服务器端删除
                AccountListFetcher.deleteAccount(XYChangeAccountActivity.this, name);
                // Deleting the last account opens the login screen without the isNeedBack extra
                // and finishes this one. Returning here means the code below never indexes an
                // empty list.
                if(accounts==null||accounts.size() == 0) {
                    startActivity(new Intent(XYChangeAccountActivity.this,XYLoginThemeActivity.class));
                    finish();
                    return;
                }
                // The adapter exists here because the dialog is only reachable from list rows, and
                // the list only opens after refreshCurrentAccount created the adapter.
                accountAdapter.notifyDataSetChanged();
                //更新当前账号和选择序列
                if (index==selectedIndex){
                    selectedIndex=0;
                    if (TextUtils.equals(accounts.get(0).getType(), "0")){
                        accountText.setText(accounts.get(0).getAccount());
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_account.png"));
                    }else{
                        accountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this,"xyyou3_changeaccount_phone.png"));
                    }
                }else{
                    if (selectedIndex>index){
                        selectedIndex--;
                    }
                }
                // The arrow only shows while more than one account remains, matching the rule in
                // refreshCurrentAccount.
                if (accounts.size()==1){
                    arrowIcon.setVisibility(View.GONE);
                }else {
                    arrowIcon.setVisibility(View.VISIBLE);
                }

            }
        });
        // dialogView becomes the content only after show(), on every opening, followed by the
        // per-theme sizing and backgrounds.
        deleteDialog.show();
        // On the landscape "liuyan" theme the dialog window is fixed at 450x370 dp to match the
        // background image set below.
        if(ChannelConfig2.themeDir.contains("liuyan")&&DeviceUtils.isLandscape(this)){
            deleteDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450),DensityUtils.dp2px(this,370));
        }
        deleteDialog.setContentView(dialogView);
        // Background rules mirror setupViews: an empty path on portrait "liuyan", a fixed 450x370
        // image with transparent content on landscape "liuyan", and theme sizes with
        // backgroundColor otherwise.
        String bgPath = "xyyou2_bigdialogbackground.png";
        if(ChannelConfig2.themeDir.contains("liuyan")&&!DeviceUtils.isLandscape(this)){
            bgPath="";
        }
        if(ChannelConfig2.themeDir.contains("liuyan")&&DeviceUtils.isLandscape(this)){
            ViewStyleUtils.setBackgroundImage(this,dialogBackground, 450, 370,bgPath);
            dialogContent.setBackground(ViewStyleUtils.createShapeDrawable(this,dialogContent, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.transparent,XYTheme.UIRadius));
        }else{
            ViewStyleUtils.setBackgroundImage(this,dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,bgPath);
            dialogContent.setBackground(ViewStyleUtils.createShapeDrawable(this,dialogContent, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.backgroundColor,XYTheme.UIRadius));

        }
    }
}
