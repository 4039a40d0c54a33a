package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the result of a token query.
 */
public interface QueryTokenInfoCallback {
    /**
     * Check result.isFailure() before using tokenInfo, which may be null.
     */
    void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
