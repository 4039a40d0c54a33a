/*
 * Static logging helpers for the in-app purchase package at debug, error, warning and info levels,
 * where only debug and error have overloads that take a Throwable.
 */
package com.cynovio.android.iap;

import com.cynovio.android.CynoVioLog;

/**
 * Every method forwards unchanged to CynoVioLog, so output level and filtering follow that
 * logger's settings.
 */
public class IapLog {
    public static void d(String tag, String message) {
        CynoVioLog.d(tag, message);
    }

    public static void d(String tag, String message, Throwable tr) {
        CynoVioLog.d(tag, message, tr);
    }

    public static void e(String tag, String message) {
        CynoVioLog.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        CynoVioLog.e(tag, message, tr);
    }

    /**
     * Warning and info have no Throwable overload, so a throwable must be logged at debug or error
     * level.
     */
    public static void w(String tag, String message) {
        CynoVioLog.w(tag, message);
    }

    public static void i(String tag, String message) {
        CynoVioLog.i(tag, message);
    }
}
