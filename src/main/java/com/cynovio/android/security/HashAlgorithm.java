/*
 * Computes MD5, SHA-1 or SHA-256 digests of strings or byte arrays and wraps the raw result in
 * HashValue, which gives back either the bytes or hexadecimal text from HexUtil. The static
 * factories only choose the algorithm name; the MessageDigest lookup happens anew on every hash
 * call.
 */
package com.cynovio.android.security;

import androidx.annotation.NonNull;

import com.cynovio.android.util.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MesaageDigest(MD5 / SHA1 / SHA256)를 사용하는 클래스이다.
 */
public class HashAlgorithm {
    private static final String MD5_ALGORITHM = "MD5";
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String SHA256_ALGORITHM = "SHA-256";

    private final String algorithm;

    /**
     * Any name is accepted here; an unsupported one fails only later, when hash throws
     * NoSuchAlgorithmException.
     */
    public HashAlgorithm(@NonNull String algorithm) {
        this.algorithm = algorithm;
    }

    public HashValue hash(@NonNull String message) throws NoSuchAlgorithmException {
        // Text is turned into bytes with String.getBytes(), which uses the platform default
        // charset.
        return hash(message.getBytes());
    }

    public HashValue hash(@NonNull byte[] message) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(message);
        return new HashValue(messageDigest.digest());
    }

    public static HashAlgorithm md5() {
        return new HashAlgorithm(MD5_ALGORITHM);
    }

    public static HashAlgorithm sha1() {
        return new HashAlgorithm(SHA1_ALGORITHM);
    }

    public static HashAlgorithm sha256() {
        return new HashAlgorithm(SHA256_ALGORITHM);
    }

    public static class HashValue {
        private final byte[] digest;

        private HashValue(@NonNull byte[] digest) {
            this.digest = digest;
        }

        /**
         * Returns the internal array itself, so a caller changing it alters this value.
         */
        public byte[] toBytes() {
            return digest;
        }

        @Override
        @NonNull
        public String toString() {
            return HexUtil.toHexString(digest);
        }
    }
}
