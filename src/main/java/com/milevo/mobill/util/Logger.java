/*
 * Static logging facade over android.util.Log with one shared tag and a volatile on/off switch
 * that starts off. Debug, info and verbose output appear only after enableLog, while both error
 * methods always forward the throwable to NeloService and add a Log.e entry only when enabled.
 */
package com.milevo.mobill.util;

import android.util.Log;

import com.milevo.mobill.service.NeloService;

public class Logger {

    private static final int NELO_DEFAULT_CODE = 0;
    public static String tagName = "IAP";

    /**
     * Starts true, so nothing reaches Log until enableLog is called.
     */
    private static volatile boolean DISABLED = true;

    private Logger() {
    }

    /**
     * Writes the text unformatted, so percent signs appear as-is, while the varargs overload runs
     * String.format and reads them as specifiers.
     */
    public static void d(String format) {
        if(!DISABLED) {
            Log.d(tagName, format);
        }
    }

    public static void d(String format, Object... extra) {
        if(!DISABLED) {
            Log.d(tagName, String.format(format,extra));
        }
    }

    public static void disableLog() {
        DISABLED = true;
    }

    public static void e(Throwable t) {
        NeloService.error(t, NELO_DEFAULT_CODE, t.getMessage());
        if(!DISABLED) {
            Log.e(tagName, t.getMessage(), t);
        }
    }
    public static void e(Throwable t, String format, Object... extra) {
        // Formatted even when logging is off, because NeloService receives the message either way.
        String message = String.format(format, extra);
        NeloService.error(t, NELO_DEFAULT_CODE, message);
        if(!DISABLED) {
            Log.e(tagName, message, t);
        }
    }


    public static void enableLog() {
        DISABLED = false;
    }

    public static void i(String format, Object... extra) {
        if(!DISABLED) {
            Log.i(tagName, String.format(format, extra));
        }
    }

    /**
     * Check logger use mode
     *
     * @return true if it's operating mode
     */
    public static boolean isEnable() {
        return !DISABLED;
    }


    public static void setTag(String tag) {
        Logger.tagName = tag;
    }

    public static void v(String format, Object... extra) {
        if(!DISABLED) {
            Log.v(tagName, String.format(format, extra));
        }
    }

}
