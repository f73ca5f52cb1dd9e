package com.talralor.wallpaper.uut;

import android.os.Build;

public final class DeviceFlags {

    // Amazon's devices don't let an app set the wallpaper.
    public static boolean isRestricted() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
