package com.cynovio.android.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.audit.AuditLogSender;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * The SDK's internal log sender under the name the launching code uses; it hands each record to
 * {@link AuditLogSender}.
 */
public class Logger {
    @NonNull
    private final AuditLogSender sender;

    /**
     * Private, so instances come only from with(Context).
     */
    private Logger(@NonNull AuditLogSender sender) {
        this.sender = sender;
    }

    @NonNull
    public static Logger with(@NonNull Context context) {
        // A new wrapper on every call; it holds nothing but the sender, so callers need not keep
        // it.
        return new Logger(AuditLogSender.getInstance(context));
    }

    public void log(@NonNull String loggerName, @NonNull LogLevel level, @NonNull String message,
                    @NonNull Map<String, Object> extras) {
        sender.send(loggerName, level, message, extras);
    }
}
