// Stand-in for the ad network's banner: no ad network is reached here, so the banner area stays empty.
package com.talralor.wallpaper.uut;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadBanner(final Activity activity, final LinearLayout layout) {
    }
}
