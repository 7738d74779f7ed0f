// Stand-in for Fast Android Networking's ANImageView (not served by Maven Central): an ImageView
// that loads its image from a URL through AndroidNetworking's bitmap loading and cache.
package com.androidnetworking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

public class ANImageView extends ImageView {
    private int defaultImageResId;
    private int errorImageResId;

    public interface OnImageLoad {
        void onLoad(boolean success);
    }

    public ANImageView(Context context) {
        super(context);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Shows the default image until the bitmap arrives, then the bitmap, or the error image when
     * the load fails. onLoad is called on the main thread.
     */
    public void setImageUrl(String url, final OnImageLoad onImageLoad) {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
        // Unlike the library's ANImageView, this does not cancel an earlier request still loading
        // when a new URL is set.
        AndroidNetworking.get(url).build().getAsBitmap(new BitmapRequestListener() {
            @Override
            public void onResponse(Bitmap response) {
                setImageBitmap(response);
                onImageLoad.onLoad(true);
            }

            @Override
            public void onError(ANError anError) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                onImageLoad.onLoad(false);
            }
        });
    }
}
