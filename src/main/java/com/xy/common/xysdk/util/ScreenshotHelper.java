/*
 * capture draws the window's decor view into a new ARGB_8888 bitmap. saveToGallery inserts a
 * bitmap into MediaStore images under a name built from the current time.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

public class ScreenshotHelper {

    /** The activity's window drawn into a Bitmap; null before it is laid out. */
    public static Bitmap capture(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and createBitmap throws for a width or
        // height of 0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveToGallery(Activity activity, Bitmap bitmap) {
        String name = "xy_account_" + System.currentTimeMillis();
        // insertImage returns the new item's URI, or null on failure, so the result is true only
        // when the image was stored.
        return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name) != null;
    }
}
