package com.raldarix.HAHW;

import android.content.Context;
import android.content.pm.PackageManager;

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
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
