/*
 * Wraps an ANImageView for B4A. initialize creates the view with wrap-content RelativeLayout
 * parameters and lowercases the event prefix; the other members resize, show or hide the view, set
 * placeholder images, and load an image from a URL. A click raises the onimgclick event, and each
 * URL load raises onload with a success flag. initialize must run first, because every other
 * member uses the view it creates.
 */
package com.seltatec;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import anywheresoftware.b4a.BA;

import com.androidnetworking.widget.ANImageView;

@BA.ShortName("PersianNetIMG")
public class PersianNetIMG {
    private ANImageView imageView;
    private String Event;
    private BA ba;

    public void initialize(final BA ba, String Event){

        // The view is built on the runtime's context, so it belongs to that activity.
        imageView = new ANImageView(ba.context);
        this.ba = ba;
        this.Event = Event.toLowerCase();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                ba.raiseEvent(this,PersianNetIMG.this.Event + "_" + "onImgClick".toLowerCase());
            }
        });

    }

    public ImageView getView(){
        return imageView;
    }

    /**
     * Resets both sizes to wrap-content and requests a layout; seTwith and seTheight only change
     * the parameters.
     */
    public void setToMatchBitmap(){
        imageView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        imageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        imageView.requestLayout();
    }

    public void seTwith(int width){
        imageView.getLayoutParams().width = width;
    }
    public void seTheight(int height){
        imageView.getLayoutParams().height = height;
    }
    public void setDefaultImageResId(int DefaultImageResId){
        imageView.setDefaultImageResId(DefaultImageResId);
    }

    /**
     * Despite sharing the name, this overload shows the bitmap at once instead of registering a
     * loader default.
     */
    public void setDefaultImageResId(Bitmap defaultImage){
        imageView.setImageBitmap(defaultImage);
    }

    public void setErrorImageResId (int ErrorImageResId){
        imageView.setErrorImageResId(ErrorImageResId);
    }
    /**
     * Throws if the view has no drawable or if its drawable is not a BitmapDrawable.
     */
    public Bitmap getBitmap(){
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    public void setImageUrl(String url){
        imageView.setImageUrl(url, new ANImageView.OnImageLoad() {
            @Override
            public void onLoad(boolean success) {
                ba.raiseEvent(this,Event + "_" + "onLoad".toLowerCase(),success);
            }
        });
    }
    /**
     * false uses GONE, so the view also gives up its layout space.
     */
    public void seTVisibility(boolean visibility){
        if (visibility){
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.GONE);
        }
    }
}
