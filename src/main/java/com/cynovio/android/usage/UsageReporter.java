package com.cynovio.android.usage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

/**
 * Reports which SDK services an app uses.
 */
public class UsageReporter {
    private static final String TAG = "UsageReporter";

    /**
     * Records that the app uses the named service.
     */
    public static void report(@NonNull Context context, @NonNull String name) {
        // Reporting here is a single info log line naming the package and the service.
        CynoVioLog.i(TAG, context.getPackageName() + " uses " + name + ".");
    }
}
