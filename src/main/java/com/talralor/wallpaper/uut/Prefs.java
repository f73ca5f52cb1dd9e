/*
 * Reads the stored ad placement number from the default shared preferences, giving 0 when none is
 * stored.
 */
package com.talralor.wallpaper.uut;

import android.content.Context;
import android.preference.PreferenceManager;

public final class Prefs {

    public static int getAdPlacement(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("ad_placement", 0);
    }
}
