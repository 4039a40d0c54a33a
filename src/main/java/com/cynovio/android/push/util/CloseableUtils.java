package com.cynovio.android.push.util;

import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closeable helpers.
 */
public final class CloseableUtils {
    private static final String TAG = "CloseableUtils";

    private CloseableUtils() {
    }

    /**
     * Closes the closeable, if any, logging a failure instead of throwing it.
     */
    public static void closeSafety(@Nullable Closeable closeable) {
        // Null is accepted, so callers can close in a finally block without checking first.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to close", e);
        }
    }
}
