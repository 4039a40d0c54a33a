package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the result of a token registration, with the token as the server holds it.
 */
public interface RegisterTokenCallback {
    /**
     * tokenInfo is nullable; read it only after checking result.isFailure().
     */
    void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
