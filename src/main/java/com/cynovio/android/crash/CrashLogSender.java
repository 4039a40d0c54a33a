package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * Sends the log of one crash.
 */
public interface CrashLogSender {
    void sendCrashLog(@NonNull CrashData crashData);
}
