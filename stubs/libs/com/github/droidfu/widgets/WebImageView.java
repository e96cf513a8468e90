/*
 * Stand-in for the droid-fu library's web image view, which no registry serves: a small working
 * replacement. loadImage() fetches the URL in the background and shows the picture.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WebImageView extends ImageView {

    private String imageUrl;

    public WebImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void loadImage() {
        final String url = imageUrl;
        new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e("WebImageView", "Error loading " + url, e);
                }
            }
        }).start();
    }
}
