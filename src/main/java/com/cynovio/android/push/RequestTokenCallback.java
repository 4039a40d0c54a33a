package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives a token from the push provider.
 */
public interface RequestTokenCallback {
    /**
     * From FcmPushService this runs on the main thread, with token null on failure.
     */
    void onReceive(@NonNull PushResult result, @Nullable String token);
}
