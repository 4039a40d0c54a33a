/*
 * Provides a debug logging entry point whose method discards every message.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

public class MobillLog {
    private MobillLog() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        // Intentionally does nothing.
    }
}
