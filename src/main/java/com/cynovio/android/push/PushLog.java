/*
 * Static log calls that hand their tag, message and, for the three-argument error call, throwable
 * straight to the matching CynoVioLog method; the private constructor stops instantiation.
 */
package com.cynovio.android.push;

import com.cynovio.android.CynoVioLog;

/**
 * The push SDK's internal log, written through {@link CynoVioLog}.
 */
public final class PushLog {
    private PushLog() {
    }

    public static void d(String tag, String msg) {
        CynoVioLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        CynoVioLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        CynoVioLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        CynoVioLog.e(tag, msg, tr);
    }
}
