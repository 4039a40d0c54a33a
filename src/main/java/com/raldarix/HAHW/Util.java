package com.raldarix.HAHW;

import android.content.Context;

import com.cynovio.android.application.ApplicationInfo;

/**
 * Small helpers of the game.
 */
public class Util {
    private Util() {
    }

    /**
     * @return the app's version name from its package, or "" if it can't be read
     */
    public static String getAppVersion(Context context) {
        String versionName = ApplicationInfo.getVersionName(context);
        // Never returns null; a version name that cannot be read comes back empty.
        return versionName != null ? versionName : "";
    }
}
