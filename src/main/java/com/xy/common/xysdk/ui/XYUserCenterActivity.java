/*
 * Shows the user center screen. It fills in the account name (masked when it is a phone number),
 * the UID, the real-name status, a VIP icon, and a grid of function tiles built from the server's
 * floatSwitchSet. onCreate binds every view and then calls refreshView. refreshView styles and
 * fills the views, starts loadUserStatus, builds the tiles through loadFloatItems and setupGrid,
 * and ends with bindClicks. A tile tap goes to onItemClick, which routes it by tag. onResume asks
 * for the status again and shows rootLayout again if it was hidden. Much of the state is static
 * and shared with other screens: XYSdkPresenter.userInfo, FloatItemSettings.hasMoreItems and
 * several StringUtils fields written here.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.UserCenterItem;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.adapter.MenuGridAdapter;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.floatingitem.FloatItemSettings;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心页
 */
public class XYUserCenterActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {
    /**
     * closeButton is bound to the iv_usercenter_switch view and finishes the screen when tapped,
     * while accountIcon is bound to iv_zi_account and opens the help service.
     */
    private ImageView closeButton, accountIcon, vipIcon;             private TextView switchText, phoneText, loginText, uidText, realNameText,
            ziAccountText, ziAccountTxt, tokenOldText;
    /**
     * Hosts the tiles from dataList; setupGrid swallows drag gestures on it so it never scrolls.
     */
    private GridView gridView;
    /**
     * itemView is inflated on its own in onCreate with no parent and is never added to the grid;
     * setupGrid only gives it 70 x 100 dp layout params centred vertically.
     */
    private View itemView;                                   private RelativeLayout.LayoutParams layoutParams;               private RelativeLayout realnameLayout, ziAccountLayout, switchLayout,
            uidLayout, switchBackLayout, uidBckLayout, realnameBckLayout, bgLayout, rootLayout;   
    /**
     * sourceItems and dataList belong to this screen: each opening builds them from the float
     * settings of the time.
     */
    private MenuGridAdapter adapter;                                private List<UserCenterItem> sourceItems = new ArrayList<>();
    /**
     * Each map holds the keys img, text, tag and icon, and its index equals the grid position, so
     * onItemClick finds the tapped tile's tag here.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * 布局
     */
    private void setupGrid() {
        // The tiles are built once per screen; a later call reuses them.
        if (dataList.size() == 0) {
            // Only indices 0 to 2 of sourceItems become tiles, in their original order. For
            // example, five source items give three tiles, and the more tile below is added after
            // them.
            for (int i = 0; i < sourceItems.size(); i++) {
                if (i <= 2) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("img", sourceItems.get(i).iconResId);
                    map.put("text", sourceItems.get(i).title);
                    map.put("tag", sourceItems.get(i).tag);
                    map.put("icon", sourceItems.get(i).iconName);
                    dataList.add(map);
                }
            }
            // With more than three source items a fourth "更多功能" tile is appended with tag 88,
            // which onItemClick sends to XYUserCenterMoreActivity. With exactly three items there
            // is no more tile.
            if (sourceItems.size() > 3) {
                int source_id = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_more");
                HashMap<String, Object> map = new HashMap<>();
                map.put("img", source_id);
                map.put("text", "更多功能");
                map.put("tag", 88);
                map.put("icon", "xyyou3_usercenter_more.png");
                dataList.add(map);
            }
        }
        Logger.debug("dataList.size():" + dataList.size());
        // The adapter binds only img to the icon view and text to the text view; the tag and icon
        // keys travel in the maps but are not shown.
        String[] from = {"img", "text"};
        int[] to = {ResourceUtils.getIdentifier(this, "id", "iv_usercener_icon"), ResourceUtils.getIdentifier(this, "id", "tv_usercener_txt")};
        adapter = new MenuGridAdapter(this, dataList,
                ResourceUtils.getIdentifier(this, "layout", "xyyou2_item_usercenter"), from, to);
        // 禁止网格滑动
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the grid from scrolling. Down and up events still
                // return false, so a tap still reaches onItemClick.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // hasMoreItems comes from the size of floatSwitchSet, not from dataList. Five switch codes
        // such as 1,2,3,4,9 set it to true, yet only three tiles exist. In that case the layout's
        // own column count is kept; otherwise the column count equals the tile count, so every
        // tile sits in one row.
        if (!FloatItemSettings.hasMoreItems) {
            gridView.setNumColumns(dataList.size());                                                     }
        // The transparent selector removes the press highlight, and this activity receives item
        // clicks. The 70 x 100 dp params are converted to pixels for the current screen density.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));                                  gridView.setAdapter(adapter);                                                               gridView.setOnItemClickListener(this);                                                      layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 70F), DensityUtils.dip2px(this, 100F));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * 加载UserCenterActivity模块中浮球的各个功能
     */
    private void loadFloatItems() {
        // With no settings or no floatSwitchSet the method returns before setupGrid, so the grid
        // stays without an adapter. The static hasMoreItems also keeps whatever value an earlier
        // screen left in it.
        if (XYSdkPresenter.getSettings(this) == null) return;
        if (XYSdkPresenter.getSettings(this).floatSwitchSet == null) return;
        // More than four switch codes set the static flag that setupGrid reads; it is shared by
        // every screen that reads FloatItemSettings.
        if (XYSdkPresenter.getSettings(this).floatSwitchSet.size() > 4) {
            FloatItemSettings.hasMoreItems = true;
        } else {
            FloatItemSettings.hasMoreItems = false;
        }

        // Tiles follow the order of the codes in floatSwitchSet. Codes with no case, and code "2",
        // add nothing. Code "9" adds no tile and only sets a static flag. A new UserCenterItem is
        // made on each pass even when it is not added.
        for (int i = 0; i < XYSdkPresenter.getSettings(this).floatSwitchSet.size(); i++) {
            UserCenterItem userCenterItem = new UserCenterItem();
            switch (XYSdkPresenter.getSettings(this).floatSwitchSet.get(i)) {
           case "1":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_account");
                    // The account tile's title comes from the static StringUtils.account, while
                    // the other tiles use fixed Chinese titles.
                    userCenterItem.title = StringUtils.account;
                    userCenterItem.iconName = "xyyou3_usercenter_account.png";
                    userCenterItem.tag = 1;
                    sourceItems.add(userCenterItem);
                    break;
                case "2":
                    break;
                case "3":
                                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_gift");
                    userCenterItem.title = "游戏礼包";
                    userCenterItem.tag = 3;
                    userCenterItem.iconName = "xyyou3_usercenter_gift.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "4":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_help");
                    userCenterItem.title = "客服";
                    userCenterItem.tag = 4;
                    userCenterItem.iconName = "xyyou3_usercenter_help.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "5":                           // 游戏助手
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_gamehelp");
                    userCenterItem.title = "游戏助手";
                    userCenterItem.tag = 5;
                    userCenterItem.iconName = "xyyou3_usercenter_gamehelp.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "6":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_home");
                    userCenterItem.title = "首页";
                    userCenterItem.tag = 6;
                    userCenterItem.iconName = "xyyou3_usercenter_home.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "7":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_refresh");
                    userCenterItem.title = "刷新";
                    userCenterItem.tag = 7;
                    userCenterItem.iconName = "xyyou3_usercenter_refresh.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "8":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this,"drawable","xyyou3_usercenter_realname");
                    userCenterItem.title = "实名认证";
                    userCenterItem.tag = 8;
                    userCenterItem.iconName = "xyyou3_usercenter_realname.png";
                    sourceItems.add(userCenterItem);
                    break;
                case "9":
                    // This static flag is only set to true here and is never cleared, so it stays
                    // set for later screens in the same process.
                    StringUtils.isAccountCancel = true;
                    break;
                case "11":
                    userCenterItem.iconResId = ResourceUtils.getIdentifier(this, "drawable", "xyyou3_usercenter_xieyi");
                    userCenterItem.title = "协议说明";
                    userCenterItem.tag = 11;
                    userCenterItem.iconName = "xyyou3_usercenter_xieyi.png";
                    sourceItems.add(userCenterItem);
                    break;
            }
        }
        // setupGrid runs only after sourceItems is complete, because it copies the first entries
        // into dataList and then skips rebuilding while dataList is non-empty.
        setupGrid();
    }

    /**
     * 布局显示隐藏
     */
    private void refreshView() {
        // These defaults show the grid and the real-name row and hide the expired-token text.
        // loadUserStatus may change them again when its response arrives.
        gridView.setVisibility(View.VISIBLE);
        tokenOldText.setVisibility(View.GONE);
        realnameBckLayout.setVisibility(View.VISIBLE);

        // The VIP icon is shown only when the popup bean exists and vip_kfchat_ball is anything
        // other than "0".
        if (XYLoginCenter.instance().xy2VipkfpopBean == null) {
            vipIcon.setVisibility(View.GONE);
        } else if (XYLoginCenter.instance().xy2VipkfpopBean.vip_kfchat_ball.equals("0")) {
            vipIcon.setVisibility(View.GONE);
        } else {
            vipIcon.setVisibility(View.VISIBLE);
        }
        // All three rows get rounded backgrounds in the theme's main colour. The switch row is
        // then set to alpha 20 out of 255, about 8 percent opacity.
        switchLayout.setBackground(ViewStyleUtils.createRoundRectDrawable(this, switchLayout, 90, 20,
                0, "",
                XYTheme.mainColor,
                9, 9, 9, 9));
        switchLayout.getBackground().setAlpha(20);
        uidLayout.setBackground(ViewStyleUtils.createRoundRectDrawable(this, uidLayout, 120, 20,
                0, "",
                XYTheme.mainColor,
                9, 9, 9, 9));
        realnameLayout.setBackground(ViewStyleUtils.createRoundRectDrawable(this, realnameLayout, 60, 20,
                0, "",
                XYTheme.mainColor,
                9, 9, 9, 9));
        String systemBackgroundName = "";
        
        // A channel name containing "liuyan" in portrait gets an empty image name; every other
        // case uses the big dialog background asset.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                systemBackgroundName = "xyyou2_bigdialogbackground.png";
            } else {
                systemBackgroundName = "";
            }
        } else {
            systemBackgroundName = "xyyou2_bigdialogbackground.png";
        }
        // Landscape "liuyan" uses a fixed 450 x 370 background and a transparent fill for
        // bgLayout. The other cases use the theme's sizes and its background colour.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, rootLayout, 450, 370, systemBackgroundName);
                bgLayout.setBackground(ViewStyleUtils.createBackgroundDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, systemBackgroundName);     
                bgLayout.setBackground(ViewStyleUtils.createBackgroundDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        } else {
            ViewStyleUtils.setBackgroundImage(this, rootLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, systemBackgroundName);     
            bgLayout.setBackground(ViewStyleUtils.createBackgroundDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // A child account, ischild equal to "1", hides the function grid and the real-name row and
        // shows the child-account row instead.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) && XYSdkPresenter.userInfo.ischild.equals("1")) {
            gridView.setVisibility(View.GONE);
            realnameLayout.setVisibility(View.GONE);
            ziAccountLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            realnameLayout.setVisibility(View.VISIBLE);
            ziAccountLayout.setVisibility(View.GONE);
        }

        // An account of type "1", or one that looks like a mobile number, is masked by keeping its
        // first 3 and last 4 characters. For example, "abcdefghijk" becomes "abc****hijk".
        if (XYSdkPresenter.userInfo.type.equals("1") || StringUtils.isMobileNO(XYSdkPresenter.userInfo.account)) {
            String start = XYSdkPresenter.userInfo.account.substring(0, 3);
            String end = XYSdkPresenter.userInfo.account.substring(XYSdkPresenter.userInfo.account.length() - 4, XYSdkPresenter.userInfo.account.length());
            String account = start + "****" + end;
            phoneText.setText(account);
        } else {
            phoneText.setText(XYSdkPresenter.userInfo.account);
        }
        uidText.setText("UID " + XYSdkPresenter.userInfo.id);
        // false means no loading spinner; the screen is already drawn while the status request
        // runs.
        loadUserStatus(false);          
        ViewStyleUtils.setTextStyle(loginText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(phoneText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(uidText, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(realNameText, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(ziAccountTxt, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(ziAccountText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(tokenOldText, XYTheme.buttonSize, XYTheme.supportColor);
        // The help image on accountIcon and the close image are read from bundled assets, not from
        // drawable resources.
        accountIcon.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou3_usercenter_help.png"));
        closeButton.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        // refreshView runs once, from onCreate. loadFloatItems appends to sourceItems on each
        // call, while dataList is filled only when empty. bindClicks comes last so every listener
        // is attached to views that are already set up.
        loadFloatItems();                       
        bindClicks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are looked up by resource name at runtime through ResourceUtils, so each
        // name must exist in the host app's resources.
        setContentView(ResourceUtils.getIdentifier(this, "layout", "activity_usercenter"));
        rootLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_usercenter"));
        bgLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_rl_usercenter_bg"));
        realnameLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_realname"));
        ziAccountLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_zi_account"));
        switchLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_switch"));
        uidLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_uid"));
        switchBackLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_switch_bck"));
        uidBckLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_uid_bck"));
        realnameBckLayout = findViewById(ResourceUtils.getIdentifier(this, "id", "rl_usercenter_realname_bck"));
        gridView = findViewById(ResourceUtils.getIdentifier(this, "id", "gird_usercenter"));
        // Inflated with a null parent, so this view stays detached from the screen hierarchy.
        itemView = LayoutInflater.from(XYUserCenterActivity.this).inflate(ResourceUtils.getIdentifier(this, "layout", "xyyou2_item_usercenter"), null);
        TextView textView = itemView.findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercener_txt"));
        tokenOldText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_token_old"));
        ImageView imageView = itemView.findViewById(ResourceUtils.getIdentifier(this, "id", "iv_usercener_icon"));
        accountIcon = findViewById(ResourceUtils.getIdentifier(this, "id", "iv_zi_account"));
        closeButton = findViewById(ResourceUtils.getIdentifier(this, "id", "iv_usercenter_switch"));
        vipIcon = findViewById(ResourceUtils.getIdentifier(this, "id", "iv_vip"));
        switchText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercenter_switch"));
        loginText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercenter_login"));
        phoneText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercenter_phone"));
        uidText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercenter_uid_name"));
        realNameText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_usercenter_relaname"));
        ziAccountText = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_zi_account"));
        ziAccountTxt = findViewById(ResourceUtils.getIdentifier(this, "id", "tv_zi_account_txt"));
        // refreshView dereferences every field above, so it must run after all the findViewById
        // calls.
        refreshView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes dataList, the same list the adapter shows; the tag is stored as an
        // Integer and unboxed here.
        int tag = (int) dataList.get(position).get("tag");
        switch (tag) {
            case 1:
                // rootLayout is hidden while account management is open, and onResume makes it
                // visible again when this screen returns.
                rootLayout.setVisibility(View.INVISIBLE);               
                XYLoginCenter.instance().accountManagement(this);
                // openisclick reports the tap under the BallFunction_account key; the other cases
                // report under their own keys.
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2:
                // Tag 2 only shows a notice that the feature has been removed; loadFloatItems
                // creates no tile for code "2".
                ToastUtils.show(this, "该功能已下架", 2);              
                break;
            case 3:                                             
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;
            case 4:                                             
                XYLoginCenter.instance().getHelpService(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            case 5:                                                      XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");
                break;
            case 6:
                XYLoginCenter.instance();
                // Tags 6 and 7 go through the static XYLoginCenter.callback. Tag 6 reports its
                // click with "0" as the second argument, where the other cases use "1".
                XYLoginCenter.callback.indexWeb();
                StringUtils.openisclick(this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7:
                XYLoginCenter.instance();
                XYLoginCenter.callback.refresh();
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            // When StringUtils.isRealName is set, the float ball is hidden and XYRealNamedActivity
            // opens. Otherwise isFromManger is set before handing off to getRealName. The
            // real-name row in bindClicks follows the same path but reports no click.
            case 8:                                                 if (StringUtils.isRealName) {
                    XYLoginCenter.instance();
                    XYLoginCenter.hideFloatball(this);
                    openRealNameActivity();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(this);
                }
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            case 11:
                // Tag 11 opens the agreement description screen, and tag 88, the more tile, opens
                // XYUserCenterMoreActivity.
                Intent intent = new Intent(this, XYPrivatDescriptionActivity.class);
                startActivity(intent);
                break;
            case 88:
                Intent moreIntent = new Intent(this, XYUserCenterMoreActivity.class);
                startActivity(moreIntent);
                break;
            default:
                // Any other tag only shows its number in a short toast.
                Toast.makeText(this, "" + tag, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is fetched again on every resume, so the real-name label reflects changes
        // made in screens opened from here. rootLayout is made visible again if account management
        // hid it.
        loadUserStatus(false);          if (rootLayout.getVisibility() == View.INVISIBLE) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取用户状态
     */
    private void loadUserStatus(final Boolean showLoading) {
        // With no logged-in user the method returns before showing a spinner or sending a request.
        if (XYSdkPresenter.userInfo == null) {                          return;
        }
        if (showLoading) {                      showLoading();       
        }
        // The query string carries bd_vid, design_id, token and uid. AESencryption combines it
        // with the endpoint into the request that Soul.loopGet sends.
        StringBuilder body = new StringBuilder()
                .append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id);
        // The TypeToken keeps the generic type XYCommonResp<EncryptedPayload> so the JSON can be
        // parsed into it; the activity is passed to the callback as its context.
        Soul.loopGet(StringUtils.AESencryption(this, body, "https://api.sdk.example/sdkv3/profile/getUserStatus")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, XYUserCenterActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> model) {
                try {
                    // The spinner is dismissed only if this call showed it, matching the check
                    // before the request.
                    if (showLoading) {
                        XYUserCenterActivity.this.dismissLoading();
                    }
                    XYCommonResp<EncryptedPayload> xyCommonResp = model.body();
                    // On success the real-name row is shown and the grid is shown unless the user
                    // is a child account. On failure both are hidden and the expired-token text is
                    // shown.
                    if (model.body().isSuccess()) {
                        realnameBckLayout.setVisibility(View.VISIBLE);
                        tokenOldText.setVisibility(View.GONE);
                        gridView.setVisibility("1".equals(XYSdkPresenter.userInfo.ischild) ? View.GONE : View.VISIBLE);
                        // The response holds an encrypted data string and its key. After
                        // decrypting, Gson parses the JSON into XY2AccountManagement, and its
                        // fields are copied into static StringUtils fields for other screens.
                        String key = xyCommonResp.result.key;
                        String result = xyCommonResp.result.data;
                        result = StringUtils.AESdecrypt(result, key);
                        Gson gson = new Gson();
                        XY2AccountManagement response = gson.fromJson(result, XY2AccountManagement.class);
                        StringUtils.realcard = response.realcard;
                        StringUtils.realname = response.realname;
                        StringUtils.pwdPhone = response.pwdPhone;
                        StringUtils.loginPhone = response.loginMobile;
                        // TextUtils.equals handles null, so only isbang equal to "1" reads as 已实名;
                        // null or any other value reads as 未实名.
                        if (TextUtils.equals(response.isbang, "1")) {
                            StringUtils.isbang = response.isbang;
                            realNameText.setText("已实名");         
                        } else {
                            StringUtils.isbang = response.isbang;
                            realNameText.setText("未实名");         
                        }
                    } else {
                        realnameBckLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        tokenOldText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while decrypting or parsing is only printed, and the views
                    // keep whatever state was already set.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开实名认证页
     */

    public void openRealNameActivity() {
        // Called for the real-name tile and for the real-name row once the user has already
        // verified.
        Intent intent = new Intent(this, XYRealNamedActivity.class);
        startActivity(intent);
    }

    /**
     * 账号切换弹框
     */
    public void showSwitchDialog() {
        // The dialog is shown before its size and content view are set, so its window already
        // exists when those calls run.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                // Only landscape "liuyan" gets a fixed 450 x 370 dp window; other cases keep the
                // dialog's default size.
                dialog.getWindow().setLayout(DensityUtils.dip2px(this, 450), DensityUtils.dip2px(this, 370));                 }
        }
        dialog.setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_dialog_select"));           RelativeLayout rlBack = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout llyContentDialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        String systemBackgroundName = "";
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                systemBackgroundName = "xyyou2_bigdialogbackground.png";
            } else {
                systemBackgroundName = "";
            }
        } else {
            systemBackgroundName = "xyyou2_bigdialogbackground.png";
        }
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, rlBack, 450, 370, systemBackgroundName);                 llyContentDialog.setBackground(ViewStyleUtils.createBackgroundDrawable(this, llyContentDialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(this, rlBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, systemBackgroundName);                 llyContentDialog.setBackground(ViewStyleUtils.createBackgroundDrawable(this, llyContentDialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
        } else {
            ViewStyleUtils.setBackgroundImage(this, rlBack, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, systemBackgroundName);             llyContentDialog.setBackground(ViewStyleUtils.createBackgroundDrawable(this, llyContentDialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        final TextView tv_content_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView tv_ok_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView tv_cancel_dialog = dialog.getWindow().findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        ViewStyleUtils.setTextStyle(tv_content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
        // The labels are swapped against the view ids: tv_ok_dialog shows 取消 and only dismisses,
        // while tv_cancel_dialog shows 确定 and performs the logout.
        tv_ok_dialog.setText("取消");
        tv_cancel_dialog.setText("确定");
        ViewStyleUtils.setTextStyle(tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
        tv_cancel_dialog.setBackground(ViewStyleUtils.createBackgroundDrawable(this, tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        tv_ok_dialog.setBackground(ViewStyleUtils.createStrokeDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
        tv_content_dialog.setText("确定切换其他账号？");

        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                // Confirming sets loginType to 1, closes the dialog and this screen, and then
                // calls logout with this activity.
                StringUtils.loginType = 1;
                dialog.dismiss();
                finish();                    XYLoginCenter.instance().logout(XYUserCenterActivity.this);
            }
        });
        tv_ok_dialog.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 绑定各个点击事件
     */
    public void bindClicks() {
        // Called once at the end of refreshView; the switch row opens the confirmation dialog
        // instead of logging out at once.
        switchBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });
        uidBckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the user id to the clipboard and shows the "UID已复制" message.
                StringUtils.copyText(XYSdkPresenter.userInfo.id, XYUserCenterActivity.this, "UID已复制");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same branch as tile 8 in onItemClick, but without the openisclick report.
        realnameBckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance();
                    XYLoginCenter.hideFloatball(XYUserCenterActivity.this);
                    openRealNameActivity();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
                }
            }
        });
        accountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon reuses tile 4's action and reports under the same
                // BallFunction_support key.
                XYLoginCenter.instance().getHelpService(XYUserCenterActivity.this);
                StringUtils.openisclick(XYUserCenterActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
            }
        });
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP icon passes 3 to showThinkMember.
                XYLoginCenter.instance().showThinkMember(XYUserCenterActivity.this, 3);
            }
        });
    }
}
