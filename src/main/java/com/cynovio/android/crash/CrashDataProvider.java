package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * Makes the dump data of a crash.
 */
public interface CrashDataProvider {
    /**
     * The bytes become the crash's dump data. CoreSdk's provider returns the stack trace as UTF-8.
     */
    @NonNull
    byte[] getDumpData(@NonNull Throwable throwable);
}
