/*
 * Loads a network image into an ImageView through a chained builder. with creates a fresh loader,
 * load stores the URL, and into sends the request and sets the decoded bitmap on success.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ys.soul.Soul;
import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

/**
 * 网络图片加载：ImageLoader.with(context).load(url).into(imageView)
 */
public class ImageLoader {

    private String url;

    private ImageLoader() {
    }

    /**
     * The context is not kept. Each call returns a new instance, so loaders never share a URL.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        Soul.loopGet(url).execute(new AbsCallback<Bitmap>() {
            @Override
            public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
                // When the body can't be decoded, decodeStream returns null and the view's image
                // is cleared.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }

            @Override
            public void onSuccess(Response<Bitmap> response) {
                imageView.setImageBitmap(response.body());
            }
        });
    }
}
