/*
 * Reads the host app's package name and version name from the given context and its package
 * manager.
 */
package com.cynovio.android.application;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's package name and version.
 */
public class ApplicationInfo {
    private ApplicationInfo() {
    }

    @Nullable
    public static String getVersionName(@NonNull Context context) {
        try {
            // The flags value 0 asks for no extra package details. A package the manager cannot
            // find gives null instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }
}
