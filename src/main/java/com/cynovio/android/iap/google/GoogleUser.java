package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

/**
 * 결제하는 사용자. Google Play 에는 사용자 ID 대신 그 해시를 난독화된 계정 ID로 전달한다.
 */
public class GoogleUser {
    @NonNull
    private final String userId;

    private GoogleUser(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    public static GoogleUser of(@NonNull String userId) {
        return new GoogleUser(userId);
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * @return the SHA-256 of the user ID in hex: 64 characters, the most Google Play keeps
     */
    @NonNull
    public String getObfuscatedAccountId() {
        try {
            // One user ID always maps to the same account ID. NoSuchAlgorithmException is rethrown
            // unchecked.
            return HashAlgorithm.sha256().hash(userId).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean matchesUserId(@Nullable String userId) {
        // The comparison is exact and case-sensitive, and null never matches.
        return this.userId.equals(userId);
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleUser: " + userId;
    }
}
