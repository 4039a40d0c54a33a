/*
 * A read-only view of whether a session started and its ID.
 */
package com.cynovio.android.crash.nncca;

import androidx.annotation.Nullable;

public interface Session {
    boolean isStarted();

    @Nullable
    String getSessionId();
}
