/*
 * Process-wide logger for the SDK's own records, created lazily from the Context given to the
 * first getInstance call and forwarding every log call unchanged to the audit sender.
 */
package com.cynovio.android.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.audit.AuditLogSender;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * The SDK's internal log sender; records go out through {@link AuditLogSender}.
 */
public class InternalLogger {
    private static InternalLogger instance;

    @NonNull
    private final AuditLogSender sender;

    private InternalLogger(@NonNull AuditLogSender sender) {
        this.sender = sender;
    }

    @NonNull
    public static synchronized InternalLogger getInstance(@NonNull Context context) {
        // Synchronized lazy creation means the first caller's context decides the sender; contexts
        // passed on later calls are ignored.
        if (instance == null) {
            instance = new InternalLogger(AuditLogSender.getInstance(context));
        }
        return instance;
    }

    public void log(@NonNull String tag, @NonNull LogLevel level, @NonNull String message,
                    @NonNull Map<String, Object> fields) {
        sender.send(tag, level, message, fields);
    }
}
