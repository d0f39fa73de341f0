/*
 * Binds a list of maps to a grid, pairing keys with views by index: from[i] names a map key and
 * to[i] the id of the view that shows it. Image views take an Integer resource id and fall back to
 * the skin image named by the row's "icon" entry. Text views show the value's string form. from
 * and to must have the same length and matching order.
 */
package com.xy.common.xysdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;

import java.util.List;
import java.util.Map;

/**
 * 用户中心格子：from[i] 的值绑定到 to[i] 的控件（图片为资源 id，为 0 时用 "icon" 指定的皮肤图片）
 */
public class MenuGridAdapter extends BaseAdapter {

    private final Activity activity;

    private final List<Map<String, Object>> data;

    private final int layoutId;

    private final String[] from;

    private final int[] to;

    public MenuGridAdapter(Activity activity, List<Map<String, Object>> data, int layoutId, String[] from, int[] to) {
        this.activity = activity;
        this.data = data;
        this.layoutId = layoutId;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given. Each position rebinds every image and text
        // pair, so values from an earlier row don't linger.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutId, parent, false);
        Map<String, Object> item = data.get(position);
        for (int i = 0; i < from.length; i++) {
            View target = view.findViewById(to[i]);
            Object value = item.get(from[i]);
            if (target instanceof ImageView) {
                // Any value that isn't an Integer, including null or a String, counts as 0 and
                // takes the skin fallback. For example, a missing key loads themeDir + icon, and
                // if that asset is missing too, the image is cleared.
                int resId = value instanceof Integer ? (Integer) value : 0;
                if (resId != 0) {
                    ((ImageView) target).setImageResource(resId);
                } else {
                    ((ImageView) target).setImageBitmap(ChannelConfig2.loadBitmap(activity, (String) item.get("icon")));
                }
            } else if (target instanceof TextView) {
                ((TextView) target).setText(value == null ? "" : value.toString());
            }
        }
        return view;
    }
}
