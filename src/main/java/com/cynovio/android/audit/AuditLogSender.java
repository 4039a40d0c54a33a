/*
 * Turns each audit record into one SDK log line, tagged with the logger name, at a log priority
 * chosen from the level.
 */
package com.cynovio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the SDK's audit records (a logger name, a level, a message and fields) to the SDK log.
 */
public class AuditLogSender {
    private static AuditLogSender instance;

    private AuditLogSender() {
    }

    @NonNull
    public static synchronized AuditLogSender getInstance(@NonNull Context context) {
        // The single instance is made lazily under the class lock, so concurrent first calls all
        // get the same object.
        if (instance == null) {
            instance = new AuditLogSender();
        }
        return instance;
    }

    public void send(@NonNull String loggerName, @NonNull LogLevel level, @NonNull String message,
                     @NonNull Map<String, Object> fields) {
        // The fields are sorted by key, so the text is stable. For example, fields {b=2, a=1} with
        // message "start" give "start {a=1, b=2}". A null key throws NullPointerException in the
        // TreeMap.
        String text = message + " " + new TreeMap<>(fields);
        switch (level) {
            case DEBUG:
                CynoVioLog.d(loggerName, text);
                break;
            case INFO:
                CynoVioLog.i(loggerName, text);
                break;
            case WARN:
                CynoVioLog.w(loggerName, text);
                break;
            // Every level other than DEBUG, INFO and WARN is written as an error.
            default:
                CynoVioLog.e(loggerName, text);
                break;
        }
    }
}
