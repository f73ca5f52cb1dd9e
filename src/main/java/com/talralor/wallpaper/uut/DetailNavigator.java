/*
 * Starts the given intent from the given activity, adding nothing to it.
 */
package com.talralor.wallpaper.uut;

import android.app.Activity;
import android.content.Intent;

public final class DetailNavigator {

    public static void open(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
