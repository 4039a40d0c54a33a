/*
 * Static read-only accessors over the system TelephonyManager. Each method looks up the service
 * from the given Context and returns null if no manager comes back; otherwise it passes the
 * manager's value through unchanged.
 */
package com.cynovio.android.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

public final class TelephonyInfo {
    private TelephonyInfo() {
    }

    private static TelephonyManager getTelephonyManager(@NonNull Context context) {
        // getSystemService may return null, so every accessor below checks the result before using
        // it.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Lint's HardwareIds and MissingPermission checks are silenced here, so the caller must make
     * sure the phone-state permission is held; without it the platform throws SecurityException.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getDeviceId();
    }

    public static String getNetworkOperator(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        // Returns the registered network's three-digit MCC followed by its two- or three-digit MNC
        // as one string; it can be empty when the device is not registered.
        return telephonyManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getNetworkCountryIso(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        // Lowercase ISO 3166-1 alpha-2 country code of the registered network.
        return telephonyManager.getNetworkCountryIso();
    }

    public static String getSimOperator(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        // Same MCC+MNC format as getNetworkOperator, but for the SIM's issuing operator rather
        // than the current network, so the two can differ while roaming.
        return telephonyManager.getSimOperator();
    }

    public static String getSimOperatorName(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSimOperatorName();
    }

    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSimCountryIso();
    }

    /**
     * Same suppressed checks and permission need as getDeviceId.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerialNumber(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSimSerialNumber();
    }
}
