package com.cynovio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The random IV is put in front of the cipher text.
 */
public class AES256Cipher {
    private static final String TAG = "AES256Cipher";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Equals the AES block size, which CBC requires for its IV.
     */
    private static final int IV_LENGTH = 16;

    private AES256Cipher() {
    }

    /**
     * @param key 32 bytes
     * @return the IV followed by the cipher text, or null on failure
     */
    @Nullable
    public static byte[] encrypt(@NonNull byte[] plain, @NonNull byte[] key) {
        try {
            // A new random IV for every call, so the same plain text and key give a different
            // result each time.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);

            // The layout is IV (16 bytes) followed by the cipher text. For example, 20 plain bytes
            // pad to 32, giving 48 bytes in all.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            CynoVioLog.e(TAG, "Failed to encrypt.", e);
            return null;
        }
    }

    /**
     * @param encrypted the IV followed by the cipher text, as {@link #encrypt} gives it
     * @param key       32 bytes
     * @return the plain bytes, or null on failure
     */
    @Nullable
    public static byte[] decrypt(@NonNull byte[] encrypted, @NonNull byte[] key) {
        // At most 16 bytes means there is no cipher text after the IV, so null is returned without
        // calling the cipher.
        if (encrypted.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(encrypted, 0, IV_LENGTH));
            // A wrong key or damaged data that breaks the padding check throws and gives null.
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            CynoVioLog.e(TAG, "Failed to decrypt.", e);
            return null;
        }
    }
}
