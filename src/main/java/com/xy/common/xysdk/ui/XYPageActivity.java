/*
 * Subclasses call super.onCreate first, which inflates the layout, finds the views and themes them
 * from XYTheme; they then fill the card with showPage and addRow. Calling showPage or addRow
 * before super.onCreate fails, because the view fields are still null. Subclasses change how the
 * page closes by overriding onClose, which both the close icon and back reach.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * The plain SDK page the small screens share: a card with a title, a close button, an optional
 * text and the rows a screen adds. The close button and back both run onClose().
 */
public abstract class XYPageActivity extends Activity {
    /**
     * Package-visible so subclasses can add their own views to the card; addRow appends here too.
     */
    LinearLayout pageLayout;
    private TextView titleText;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xyyou_activity_page"));
        RelativeLayout bgLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_page_bg"));
        pageLayout = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_lly_page"));
        titleText = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_page_title"));
        contentText = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_page_text"));
        ImageView closeButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_page_close"));

        // The full-screen background takes the dialog tint, and the card takes the theme
        // background with UIRadius corners.
        bgLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));
        pageLayout.setBackground(ViewStyleUtils.createBackground(this, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(titleText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        closeButton.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    /** text may be null: the text line then stays hidden. */
    void showPage(String title, String text) {
        titleText.setText(title);
        // A null text leaves contentText as it is, so a second call with null keeps text set by an
        // earlier call.
        if (text != null) {
            contentText.setText(text);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    /** A row at the end of the card; listener null = a plain line. */
    void addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        int padding = DensityUtils.dp2px(this, 10);
        row.setPadding(0, padding, 0, padding);
        // Clickable rows take the main colour and plain rows the secondary one, so colour alone
        // marks which rows act.
        ViewStyleUtils.setTextStyle(row, XYTheme.buttonSize, listener != null ? XYTheme.mainColor : XYTheme.secondaryColor);
        row.setOnClickListener(listener);
        // Rows go after whatever the card already holds, in call order.
        pageLayout.addView(row);
    }

    void onClose() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through onClose instead of the default finish, so an override handles back the
        // same way as the close icon.
        onClose();
    }
}
