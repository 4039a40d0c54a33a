/*
 * Computes HMAC-SHA256 over a byte array with the platform Mac provider.
 */
package com.cynovio.android.crypto;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed-hash message authentication codes.
 */
public class Hmac {
    private static final String HMAC_SHA256 = "HmacSHA256";

    private Hmac() {
    }

    /**
     * Returns 32 bytes. An empty key makes SecretKeySpec throw IllegalArgumentException before
     * init runs. A provider without HmacSHA256 gives NoSuchAlgorithmException.
     */
    @NonNull
    public static byte[] hmacSha256(@NonNull byte[] data, @NonNull byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(key, HMAC_SHA256));
        return mac.doFinal(data);
    }
}
