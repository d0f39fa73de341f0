/*
 * Keeps channel and skin settings in static fields shared across the process, and loads skin
 * images from the app's assets. Every image helper ends in loadBitmap, which joins themeDir and
 * the file name. Changing themeDir therefore moves all later lookups to another skin folder.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 渠道与皮肤配置；皮肤图片放在 assets/&lt;themeDir&gt;&lt;name&gt;
 */
public class ChannelConfig2 {

    public static String channel = "";

    public static String channelName = "";

    public static String channelNames = "";

    public static String channels = "";

    /**
     * Must end with a slash, because loadBitmap appends the name directly. For example,
     * "close.png" opens "xy3default/close.png".
     */
    public static String themeDir = "xy3default/";

    /**
     * 皮肤图片，文件不存在（或名字为空）时返回 null
     */
    public static Bitmap loadBitmap(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Try-with-resources closes the stream. A missing asset throws IOException and yields
        // null, and a file that decodeStream can't decode also yields null.
        try (InputStream in = context.getAssets().open(themeDir + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmap(Activity activity, String name) {
        return loadBitmap(activity, name);
    }

    public static Bitmap loadAssetBitmap(Activity activity, String name) {
        return loadBitmap(activity, name);
    }

    public static Bitmap loadImage(Activity activity, String name) {
        return loadBitmap(activity, name);
    }

    public static Bitmap findImage(Activity activity, String name) {
        return loadBitmap(activity, name);
    }

    public static Bitmap getSkinBitmap(Activity activity, String name) {
        return findImage(activity, name);
    }

    public static Bitmap loadAsset(Activity activity, String name) {
        return findImage(activity, name);
    }

    public static Drawable loadDrawable(Activity activity, String name) {
        Bitmap bitmap = loadBitmap(activity, name);
        // Wraps the bitmap with the activity's resources so the drawable scales for the screen
        // density. A missing image passes through as null.
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }

    public static Drawable loadDrawableOrNull(Activity activity, String name) {
        return loadDrawable(activity, name);
    }
}
