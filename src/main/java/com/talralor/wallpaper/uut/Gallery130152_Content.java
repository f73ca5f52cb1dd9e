/*
 * Full-size photo screen. It picks a photo file by the position passed in its starting intent and
 * shows it through the shared ImageLoader. Up leads to the first class in activity_000_classes
 * that isn't this one.
 */
package com.talralor.wallpaper.uut;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

public class Gallery130152_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(final Bundle bundle) {
        // Must run first: it installs the layout and toolbar that setToolbarTitle and findViewById
        // need.
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery130152_activity_title);
        // A missing extra means the first photo; e.g. index_position 1 selects the second name in
        // Gallery130152_photo_files.
        final int position = this.getIntent().getIntExtra("index_position", 0);
        final String path = "Gallery130152/gallery_751077_578290_130152/" + this.getResources().getStringArray(R.array.Gallery130152_photo_files)[position];
        final ImageView photo = this.findViewById(R.id.photo);
        // The tag is set before loading so that ImageLoadCallback, which compares the tag with the
        // path, accepts the result for this view.
        photo.setTag(path);
        final BitmapDrawable load = ImageLoader.getInstance(this).load(path, new ImageLoadCallback(photo, path));
        // A cache hit comes back at once and no callback is queued, so the drawable is set here
        // and the tag cleared.
        if (load != null) {
            photo.setImageDrawable(load);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery130152_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery130152_Content.helper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_detail_main);
    }
}
