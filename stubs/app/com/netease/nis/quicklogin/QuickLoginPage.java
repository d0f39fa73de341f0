// Stand-in for the one-click sign-in SDK's auth page: the SIM's masked number, the login button, the back icon.
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * NetEase's auth page follows UnifyUiConfig, with logo, slogan and privacy box; this page shows
 * fixed views only.
 */
public class QuickLoginPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickLogin.getInstance().page = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button(new TextView(this), "返回", "yd_back", false));
        TextView number = new TextView(this);
        number.setText(QuickLogin.MASKED_NUMBER);
        number.setTag("yd_number");
        layout.addView(number);
        layout.addView(button(new Button(this), "本机号码一键登录", "yd_login", true));
        setContentView(layout);
    }

    private View button(TextView view, String text, String tag, final boolean login) {
        view.setText(text);
        view.setTag(tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickLogin.getInstance().answer(login);
            }
        });
        return view;
    }
}
