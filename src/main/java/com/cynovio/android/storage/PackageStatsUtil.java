package com.cynovio.android.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * The sizes of an installed package, measured from its files: the APK, and the data and cache directories
 * where the app may read them (its own).
 */
public class PackageStatsUtil {
    private PackageStatsUtil() {
    }

    /**
     * @return the package's sizes, or null when it is not installed
     */
    @SuppressWarnings("deprecation")
    @Nullable
    public static PackageStats getPackageStats(@NonNull Context context, @NonNull String packageName) {
        android.content.pm.ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        PackageStats stats = new PackageStats(packageName);
        // Only the APK file at sourceDir is counted; a missing path counts as 0.
        stats.codeSize = info.sourceDir != null ? new File(info.sourceDir).length() : 0;
        if (info.dataDir != null) {
            stats.cacheSize = size(new File(info.dataDir, "cache"));
            // The data size excludes the cache, so the cache is not counted twice. For example, 50
            // MB in all with 12 MB of cache gives 38 MB.
            stats.dataSize = size(new File(info.dataDir)) - stats.cacheSize;
        }
        return stats;
    }

    private static long size(@NonNull File file) {
        File[] children = file.listFiles();
        // listFiles() is null for a plain file and for a directory that cannot be read, which then
        // counts as 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            // Subdirectories are summed recursively into a long.
            size += size(child);
        }
        return size;
    }
}
