/*
 * Checks whether a permission is granted to this app's own process, using the current pid and uid;
 * any result other than PERMISSION_GRANTED yields false.
 */
package com.cynovio.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;

public class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
