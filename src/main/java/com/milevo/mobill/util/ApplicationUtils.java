/*
 * Reads facts about the running app: its manifest meta-data, a hex SHA-1 device identifier derived
 * from the Android ID and build serial, and a Base64 digest of the first signing certificate.
 * Failures are logged through Logger and turned into null or empty results rather than thrown.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities of Application
 */
public class ApplicationUtils {

    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";
    private static final String TAG = "[ApplicationManager]";


    /**
     * Get meta data which defined in AndroidManifest.xml
     * @param context Context
     * @return Bundle for meta data defined in AndroidManifest.xml
     */
    public static Bundle getAndroidManifestMetaData(Context context) {
        Bundle bundle = null;
        try {
            // GET_META_DATA is required for metaData to be filled; the bundle can still be null
            // when the manifest declares no meta-data, and a missing package also yields null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, "%s", e.getMessage());
        }
        return bundle;
    }

    /**
     * @param context Application context
     * @return returns Hash-code value of Device Identifier, null if it can't get the android_id
     */
    public static String getDeviceIdentifierId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hashes the concatenation, so an empty serial leaves the Android ID alone as input.
        return (androidId == null) ? null : sha1hash(androidId + getDeviceSerialNumber());
    }


    private static String getDeviceSerialNumber() {
        String deviceSerial = "";
        try {
            // Reads the field reflectively; any failure, such as the field being absent or access
            // refused, leaves the empty string.
            deviceSerial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
        }
        return deviceSerial;
    }

    /**
     * 안드로이드용 키 해시값을 가져온다.
     */
    public static final String getKeyHash(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            int index = 0;
            // The loop returns inside its first pass, so only the first signature is hashed; with
            // no signatures it falls through to the empty-string result.
            for (int max=packageInfo.signatures.length; index < max; index++) {
                final Signature signature = packageInfo.signatures[index];
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                // Base64.DEFAULT adds a trailing line break to the encoded text.
                final String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                return keyHash;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG + "getKeyHas Error:%s", e.getMessage());
            
        } catch (NoSuchAlgorithmException e) {
            Logger.d(TAG + "getKeyHas Error:%s", e.getMessage());
        }
        return "";
    }


    private static String hashWithAlgorithm(String algorithm, String message) {
        String returnValue = null;

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return returnValue;
        }
        // getBytes uses the platform default charset.
        messageDigest.update(message.getBytes());
        byte[] bytes = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, high nibble first, so a 20-byte SHA-1 digest
        // gives 40 characters; e.g. byte 0x0A gives "0" then "a".
        for(byte b : bytes) {
            sb.append(Integer.toHexString(0xF & (b >> 4)));
            sb.append(Integer.toHexString(0xF & (b >> 0)));
        }

        returnValue = sb.toString();
        return returnValue;
    }

    private static String sha1hash(String message) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, message);
    }
}
