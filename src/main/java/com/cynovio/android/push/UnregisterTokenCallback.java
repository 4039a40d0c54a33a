package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the result of a token unregistration, with the unregistered token.
 */
public interface UnregisterTokenCallback {
    /**
     * The token is nullable; check result.isFailure() before relying on it.
     */
    void onUnregister(@NonNull PushResult result, @Nullable String token);
}
