/*
 * Stores strings in a named private SharedPreferences file with both keys and values obscured.
 * Each key is replaced by the hex MD5 of the caller's key, and each value is encrypted by
 * AES256Cipher under signatureKey and saved as Base64 text. By default that key comes from the MD5
 * of the app's first signing certificate, so values read back only under the same certificate.
 * Ints and longs are stored as decimal strings through putString and parsed back from getString.
 */
package com.cynovio.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crypto.AES256Cipher;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

public class SecurePreferences {
    private static final String TAG = "SecurePreferences";

    /**
     * Fallback key used when the signing certificate cannot be read or hashed.
     */
    private static final String DEFAULT_SIGNATURE_KEY = "5ae24d42f8d84068823a3838c285e9da";

    private final Context context;
    private final String name;
    private final String signatureKey;

    public SecurePreferences(@NonNull Context context, @NonNull String name, @NonNull String signatureKey) {
        this.context = context;
        this.name = name;
        this.signatureKey = signatureKey;
    }

    public SecurePreferences(@NonNull Context context, @NonNull String name) {
        this(context, name, getSignatureKey(context));
    }

    /**
     * Looks up this app's own package with its signatures and hashes the bytes of the first
     * certificate only.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @NonNull
    private static String getSignatureKey(@NonNull Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing package, a null array or an empty array all fall back to DEFAULT_SIGNATURE_KEY
        // with a warning.
        if (packageInfo == null ||
                packageInfo.signatures == null ||
                packageInfo.signatures.length <= 0) {
            CynoVioLog.w(TAG, "Failed to get application information or signature.");
            return DEFAULT_SIGNATURE_KEY;
        }

        try {
            return HashAlgorithm.md5().hash(packageInfo.signatures[0].toByteArray()).toString();
        } catch (NoSuchAlgorithmException e) {
            return DEFAULT_SIGNATURE_KEY;
        }
    }

    @Nullable
    private String encrypt(@NonNull String value) {
        // The key bytes are the characters of signatureKey in the default charset, not decoded
        // hex; a null from AES256Cipher is treated as failure.
        byte[] encryptedParameters = AES256Cipher.encrypt(value.getBytes(), signatureKey.getBytes());
        if (encryptedParameters == null) {
            return null;
        }

        // NO_WRAP keeps the Base64 text on one line; decrypt decodes with the same flag.
        return Base64.encodeToString(encryptedParameters, Base64.NO_WRAP);
    }

    @Nullable
    private String decrypt(@NonNull String encrypted) {
        byte[] encryptedParameters;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is turned into a null
            // result.
            encryptedParameters = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        byte[] decryptedParameters = AES256Cipher.decrypt(encryptedParameters, signatureKey.getBytes());
        if (decryptedParameters == null) {
            return null;
        }

        return new String(decryptedParameters);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getString(@NonNull String hashKey, @Nullable String defaultValue) {
        SharedPreferences sharedPreferences = getPreferences();

        try {
            // The entry is stored under the MD5 hex of hashKey, so put, get and remove with the
            // same key all reach the same entry.
            String hashedKey = HashAlgorithm.md5().hash(hashKey).toString();
            String value = sharedPreferences.getString(hashedKey, null);
            if (value != null) {
                // Returns the decryption result directly, so a stored value that fails to decode
                // yields null, not defaultValue.
                return decrypt(value);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public void putString(@NonNull String hashKey, @NonNull String value) {
        SharedPreferences.Editor editor = getPreferences().edit();

        try {
            String hashedKey = HashAlgorithm.md5().hash(hashKey).toString();
            // If encrypt returns null, SharedPreferences treats putString with null as removing
            // the entry.
            editor.putString(hashedKey, encrypt(value));
            editor.apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public int getInt(@NonNull String hashKey, int defaultValue) {
        String value = getString(hashKey, null);
        if (value != null) {
            try {
                // A stored value such as "abc" fails to parse, so defaultValue is returned.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public void putInt(String hashKey, int value) {
        putString(hashKey, String.valueOf(value));
    }

    public long getLong(@NonNull String hashKey, long defaultValue) {
        String valueString = getString(hashKey, null);
        if (valueString == null) {
            return defaultValue;
        }

        // Unlike getInt, a value that is not a valid long throws NumberFormatException to the
        // caller.
        return Long.parseLong(valueString);
    }

    public void putLong(String hashKey, long value) {
        putString(hashKey, String.valueOf(value));
    }

    public void remove(@NonNull String hashKey) {
        try {
            String hashedKey = HashAlgorithm.md5().hash(hashKey).toString();
            getPreferences().edit().remove(hashedKey).apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
