/*
 * Shows a prompt with a button that opens XYVIPServiceNew, a close button, and a tappable area
 * that toggles a checkbox image. The checkbox state lives in the ImageView's tag as a Boolean, and
 * initParams sets it before any listener can read it. Both the open and the close button call
 * saveKefuShownTime before finishing. That method stores the current time in minutes, under a key
 * that includes the user id, only when the box is checked.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.Logger;

public class XYThinkMemberActivity extends Activity {
    ImageView wechatButton;
    ImageView closeButton;

    ImageView checkBox;
    RelativeLayout vipClickArea;
    RelativeLayout bgLayout;
    private int sourceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_think_member"));

        wechatButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_open_vx"));
        closeButton = findViewById(ResourceUtils.getResourceId(this, "id", "iv_vip_close"));
        checkBox = findViewById(ResourceUtils.getResourceId(this, "id", "xy_iv_vip_check"));
        vipClickArea = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_vip_click"));
        bgLayout = findViewById(ResourceUtils.getResourceId(this, "id", "rl_think_bg"));

        // When the "code" extra is absent the value is 0; only 3 hides the click area.
        sourceCode = getIntent().getIntExtra("code", 0);

        initParams();
    }

    private void initParams() {
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        bgLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        if (sourceCode == 3) {
            vipClickArea.setVisibility(View.GONE);
        } else {
            vipClickArea.setVisibility(View.VISIBLE);
        }

        // The casts in the click listener and in saveKefuShownTime rely on this tag being a
        // Boolean, so it must be set before initListenre.
        checkBox.setTag(false);
        checkBox.setImageResource(ResourceUtils.getResourceId(XYThinkMemberActivity.this, "drawable", "xyyou3_vip_vx_unchecked"));
        initListenre();
    }

    private void initListenre() {

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKefuShownTime();
                Intent wx = new Intent(XYThinkMemberActivity.this, XYVIPServiceNew.class);
                startActivity(wx);
                XYThinkMemberActivity.this.finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKefuShownTime();
                XYThinkMemberActivity.this.finish();
            }
        });

        vipClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean) checkBox.getTag()) {
                    checkBox.setImageResource(ResourceUtils.getResourceId(XYThinkMemberActivity.this, "drawable", "xyyou3_vip_vx_unchecked"));
                    checkBox.setTag(false);
                } else {
                    checkBox.setImageResource(ResourceUtils.getResourceId(XYThinkMemberActivity.this, "drawable", "xyyou3_vip_vx_checked"));
                    checkBox.setTag(true);
                }
            }
        });
    }

    /**
     * 保存显示的时间戳
     */
    private void saveKefuShownTime() {
        boolean dontShowAgain = (boolean) checkBox.getTag();
        if (dontShowAgain) {
            Logger.log("vip close isShow:" + dontShowAgain);
            // Milliseconds are divided down to whole minutes before the narrowing to int, for
            // example 120,000 ms gives 2.
            int time = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000 / 60));
            // Appending the user id gives each user a separate stored value;
            // XYSdkPresenter.userInfo must be non-null at this point.
            SharedPreferencesUtil.setParam(XYThinkMemberActivity.this, "isShowWXKefu" + XYSdkPresenter.userInfo.id, time);
        }
    }

}
