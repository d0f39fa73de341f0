/*
 * Shows a grid of the extra float-ball functions that come after the first three, built from the
 * float switch codes in the SDK settings. onCreate binds views looked up by resource name.
 * setupViews then styles the background and title and calls loadMenuItems, which turns each
 * recognised code into a UserCenterItem and hands off to setupGridAdapter. setupGridAdapter copies
 * the items from the fourth onward into map rows for MenuGridAdapter. onItemClick reads the tag
 * back from the tapped row to dispatch to XYLoginCenter and record the click. The back key is
 * consumed, so the back image, which calls finish, is how this screen closes.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.adapter.MenuGridAdapter;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.floatingitem.FloatItemSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYUserCenterMoreActivity extends BaseControlActivity implements AdapterView.OnItemClickListener{
    /**
     * Standalone item layout inflated in onCreate with no parent; setupGridAdapter later assigns
     * its layout params.
     */
    private View itemView;
    /**
     * Both lists belong to this screen and are built from the float settings at each opening.
     */
    private List<Map<String, Object>> dataList =new ArrayList<>();;
    /**
     * Every recognised float switch code, in settings order; only entries from index 3 onward
     * reach dataList.
     */
    private List<UserCenterItem> menuItems = new ArrayList<>();;
    private ImageView backButton;
    private ImageView vipIcon;
    private ImageView closeButton;
    private TextView titleView;
    private RelativeLayout rootLayout, backgroundLayout;
    private GridView gridView;
    /**
     * Recreated on each setupGridAdapter call and bound to gridView there.
     */
    private MenuGridAdapter adapter;


    /**
     * Called from onItemClick for tag 8 when StringUtils.isRealName is set, after the float ball
     * has been hidden.
     */
    public void openRealNameActivity(){
        startActivity(new Intent(XYUserCenterMoreActivity.this, XYRealNamedActivity.class));
    }
    /**
     * Built in setupGridAdapter as 50x45 dp, vertically centred params for itemView.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Needs backButton and vipIcon bound by onCreate first; it runs at the end of setupViews.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the member popup, passing 3 through to showThinkMember unchanged.
                XYLoginCenter.instance().showThinkMember(XYUserCenterMoreActivity.this,3);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed here, so system back never
        // reaches the activity and backButton's finish is the close path in this class.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name through ResourceUtils rather than R constants, so each
        // name must match a resource packaged with the app.
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_usercenter_more"));
        rootLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_usercenter"));
        backgroundLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_usercenter_bg"));
        backButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_query_back"));
        gridView = findViewById(ResourceUtils.getResourceId(this, "id", "gird_usercenter_more"));
        // Inflated with a null parent, so its root layout params are not applied until
        // setupGridAdapter sets them.
        itemView = LayoutInflater.from(this).inflate(ResourceUtils.getResourceId(this, "layout", "xyyou2_item_usercenter"), null);
        TextView text = itemView.findViewById(ResourceUtils.getResourceId(this, "id", "tv_usercener_txt"));
        titleView = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_title"));
        ImageView imageView = itemView.findViewById(ResourceUtils.getResourceId(this, "id", "iv_usercener_icon"));
        closeButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_close"));
        vipIcon = findViewById(ResourceUtils.getResourceId(this, "id", "iv_vip"));
        // The back arrow comes from an asset bitmap rather than a drawable; the close button is
        // hidden so this screen only steps back.
        backButton.setImageBitmap(ChannelConfig2.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        // Must run after every lookup above, since it dereferences vipIcon, rootLayout,
        // backgroundLayout, titleView and gridView.
        setupViews();

    }

    private void setupViews() {
        // The VIP icon is visible only when the popup bean exists and its vip_kfchat_ball flag is
        // anything other than "0".
        if (XYLoginCenter.instance().xy2VipkfpopBean == null){
            vipIcon.setVisibility(View.GONE);
        }else{
            if (XYLoginCenter.instance().xy2VipkfpopBean.vip_kfchat_ball.equals("0")){
                vipIcon.setVisibility(View.GONE);
            }else {
                vipIcon.setVisibility(View.VISIBLE);
            }
        }
        //设置主背景view
        String drawable;
        // A channel name containing liuyan in portrait gets an empty image name; every other case
        // uses the big dialog background asset.
        if(ChannelConfig2.channelName.contains("liuyan") && !DeviceUtils.isLandscape(this)){
            drawable = "";
        }else{
            drawable = "xyyou2_bigdialogbackground.png";
        }
        // Landscape liuyan uses a fixed 450x370 size and a transparent rounded panel; all other
        // cases take the theme sizes and the theme background colour.
        if(ChannelConfig2.channelName.contains("liuyan") && DeviceUtils.isLandscape(this)){
            ViewStyleUtils.setBackgroundImage(this,rootLayout,450,370,drawable);
            backgroundLayout.setBackground(ViewStyleUtils.createRoundedBackground(this,backgroundLayout,
                    XYTheme.UIWidth,
                    XYTheme.UIHeight,
                    XYTheme.transparent,
                    XYTheme.UIRadius));
        }else{
            ViewStyleUtils.setBackgroundImage(this,rootLayout,XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, drawable);
            backgroundLayout.setBackground(ViewStyleUtils.createRoundedBackground(this,backgroundLayout,
                    XYTheme.UIWidth,
                    XYTheme.UIHeight,
                    XYTheme.backgroundColor,
                    XYTheme.UIRadius));
        }
        titleView.setText("更多功能");
        ViewStyleUtils.setTextStyle(titleView,XYTheme.loginTipSize,XYTheme.primaryColor);
        // If the settings or their switch set are null, loadMenuItems returns early and the grid
        // gets no adapter, but setClickListeners still runs.
        loadMenuItems();
        setClickListeners();

    }
    private void loadMenuItems() {
        //初始化DATA
        if (XYSdkPresenter.getSettings(this) == null) {
            return;
        }
        if (XYSdkPresenter.getSettings(this).floatSwitchSet == null) {
            return;
        }
        // 压入的悬浮球信息
        // 账号管理、1；公告管理、2；礼包管理、3；客服、4；游戏助手、5；首页、6；刷新、7；实名认证、8
        if (XYSdkPresenter.getSettings(this).floatSwitchSet.size() > 4) {
            // hasMoreItems is static state that setupGridAdapter reads. It counts raw codes, so
            // unrecognised ones count too: codes 1, 3, 4, 5, 9 give true even though only four
            // items are built.
            FloatItemSettings.hasMoreItems = true;
        } else {
            FloatItemSettings.hasMoreItems = false;
        }
        // Each code becomes one item whose tag equals the code's number, in settings order; codes
        // without a case, including "2", add nothing.
        for (int i = 0; i < XYSdkPresenter.getSettings(this).floatSwitchSet.size(); i++) {
            UserCenterItem item = new UserCenterItem();
            switch (XYSdkPresenter.getSettings(this).floatSwitchSet.get(i)) {
                case "1":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_account");
                    // Only the account title comes from StringUtils; the other titles are literal
                    // text.
                    item.title = StringUtils.account;
                    item.iconName = "xyyou3_usercenter_account.png";
                    item.tag = 1;
                    menuItems.add(item);
                    break;
                case "3":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_gift");
                    item.title = "游戏礼包";
                    item.tag = 3;
                    item.iconName = "xyyou3_usercenter_gift.png";
                    menuItems.add(item);
                    break;
                case "4":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_help");
                    item.title = "客服";
                    item.tag = 4;
                    item.iconName = "xyyou3_usercenter_help.png";
                    menuItems.add(item);
                    break;
                case "5":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_gamehelp");
                    item.title = "游戏助手";
                    item.tag = 5;
                    item.iconName = "xyyou3_usercenter_gamehelp.png";
                    menuItems.add(item);
                    break;
                case "6":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_home");
                    item.title = "首页";
                    item.tag = 6;
                    item.iconName = "xyyou3_usercenter_home.png";
                    menuItems.add(item);
                    break;
                case "7":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_refresh");
                    item.title = "刷新";
                    item.tag = 7;
                    item.iconName = "xyyou3_usercenter_refresh.png";
                    menuItems.add(item);
                    break;
                case "8":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_realname");
                    item.title = "实名认证";
                    item.tag = 8;
                    item.iconName = "xyyou3_usercenter_realname.png";
                    menuItems.add(item);
                    break;
                case "11":
                    item.iconResId = ResourceUtils.getResourceId(this, "drawable", "xyyou3_usercenter_xieyi");
                    item.title = "协议说明";
                    item.tag = 11;
                    item.iconName = "xyyou3_usercenter_xieyi.png";
                    menuItems.add(item);
                    break;
                default:
                    break;
            }
        }
        setupGridAdapter();
    }
    private void setupGridAdapter() {
        //初始化DATA，前三项之后的条目放入更多功能
        if (dataList.size() == 0) {
            // Rows are built only while dataList is empty, so a repeat call reuses the existing
            // rows instead of duplicating them. Indexes 0 to 2 are skipped: with six items,
            // dataList gets items 3, 4 and 5.
            for (int i = 0; i < menuItems.size(); i++) {
                if (i > 2) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("img", menuItems.get(i).iconResId);
                    map.put("text", menuItems.get(i).title);
                    map.put("tag", menuItems.get(i).tag);
                    map.put("icon", menuItems.get(i).iconName);
                    dataList.add(map);
                }
            }
        }
        Logger.debug("dataList.size():" + dataList.size());
        String[] from = {"img", "text"};
        // from and to pair by position: img fills the icon view and text fills the label, while
        // tag stays in the map for onItemClick.
        int[] to = {ResourceUtils.getResourceId(this, "id", "iv_usercener_icon"), ResourceUtils.getResourceId(this, "id", "tv_usercener_txt")};

        //新建适配器
        adapter = new MenuGridAdapter(this,
                dataList,
                ResourceUtils.getResourceId(this, "layout", "xyyou2_item_usercenter"),
                from,
                to);

        // Consuming every ACTION_MOVE stops the grid from scrolling while taps still reach
        // onItemClick.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;//拦截滑动事件，禁止网格滚动
                }

                return false;
            }
        });

        // Without more items, one column per row entry lays them out in a single row; four
        // recognised codes leave one entry and therefore one column. With more items the layout's
        // own column setting stays.
        if (!FloatItemSettings.hasMoreItems) {
            gridView.setNumColumns(dataList.size());
        }
        // The transparent selector removes the default press highlight on grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //配置适配器
        gridView.setAdapter(adapter);
        // Positions delivered to onItemClick index dataList, since the adapter is built from that
        // list.
        gridView.setOnItemClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(  DensityUtils.dp2px(this,50),DensityUtils.dp2px(this,45));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(layoutParams);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag stored as an Integer by setupGridAdapter is unboxed here to pick the action.
        int tag = (Integer) dataList.get(position).get("tag");
        switch (tag) {
            case 1:
                XYLoginCenter.instance().accountManagement(this);
                // Each action is followed by a click record through openisclick, carrying a
                // per-function event name and XYSdkPresenter.userInfo.id, which must be set by
                // this point.
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2:
                XYLoginCenter.instance().getNotice(this, true);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Notice", "1");
                break;

            case 3:
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");

                break;
            case 4:
                XYLoginCenter.instance().getHelpService(XYUserCenterMoreActivity.this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            case 5:
                // Tag 5 passes its event name straight to getAppHelp and records no separate click
                // here.
                XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");

                break;
            case 6:
                XYLoginCenter.instance().callback.indexWeb();
                // Home passes "0" as the first openisclick argument, where the other tags pass
                // "1".
                StringUtils.openisclick(this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7:
                XYLoginCenter.instance().callback.refresh();
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            case 8:
                // If isRealName is set, the float ball is hidden and XYRealNamedActivity opens;
                // otherwise isFromManger is raised before getRealName is called. The click is
                // recorded in both branches.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball(this);
                    openRealNameActivity();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(this);
                }
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            case 11:
                // Tag 11 opens the description screen and records no click.
                startActivity(new Intent(XYUserCenterMoreActivity.this, XYPrivatDescriptionActivity.class));
                break;
            default:
                // Any other tag only shows its number in a short toast.
                Toast.makeText(XYUserCenterMoreActivity.this, tag + "", Toast.LENGTH_SHORT).show();
        }
    }
}
