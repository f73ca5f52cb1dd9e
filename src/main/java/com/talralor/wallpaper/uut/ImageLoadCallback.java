package com.talralor.wallpaper.uut;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ImageLoadCallback {

    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(final ImageView imageView, final String path) {
        this.imageView = imageView;
        this.path = path;
    }

    // A recycled view may since have been given another path: then its tag differs and it is left alone.
    public void onImageLoaded(final BitmapDrawable drawable) {
        if (this.path.equals(this.imageView.getTag())) {
            this.imageView.setImageDrawable(drawable);
            this.imageView.setTag(null);
        }
    }
}
