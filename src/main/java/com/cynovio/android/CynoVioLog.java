package com.cynovio.android;

import android.util.Log;

/**
 * A class to print internal logs.
 * <p></p>
 * The log level is set to WARN by default.
 */
public class CynoVioLog {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    public static final int ASSERT = Log.ASSERT;

    /**
     * The level is a single static value, so it applies to every log call in the process.
     */
    private static int logLevel = WARN;

    /**
     * Get this SDK's log level.
     *
     * @return {@link #ERROR}, {@link #WARN}, {@link #INFO}, {@link #DEBUG} or {@link #VERBOSE}
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Set this SDK's log level. The log with at least this level will be printed.
     * The log level must be one of {@link #ERROR}, {@link #WARN}, {@link #INFO}, {@link #DEBUG} or {@link #VERBOSE}.
     *
     * @param level {@link #ERROR}, {@link #WARN}, {@link #INFO}, {@link #DEBUG} or {@link #VERBOSE}
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static boolean isLoggable(int level) {
        // A message is printed when its level is at least logLevel. For example, with WARN (5),
        // ERROR (6) is printed and DEBUG (3) is not.
        return logLevel <= level;
    }

    /**
     * A message below the current level is dropped before any string is built. A null msg leaves
     * only the prefix, and a throwable's stack trace is added on a new line.
     */
    public static void println(int priority, String tag, String msg, Throwable tr) {
        if (!isLoggable(priority)) {
            return;
        }

        String logMessage = "[CYNOVIO] ";
        if (msg != null) {
            logMessage += msg;
        }

        if (tr != null) {
            logMessage += "\n" + Log.getStackTraceString(tr);
        }

        Log.println(priority, tag, logMessage);
    }

    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        println(ASSERT, tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    public static void wtf(String tag, Throwable tr) {
        wtf(tag, null, tr);
    }
}
