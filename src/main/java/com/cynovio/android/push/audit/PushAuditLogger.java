/*
 * Builds a map of fields for each audit record and hands it to AuditLogSender. Every public method
 * fills its own map with put, which skips nulls, and then calls send, which adds the action,
 * merges the caller's extra entries and adds a stack trace when a throwable is given. log and
 * traceWithOldToken carry push type, user and token; the request variants carry URL and body
 * details instead.
 */
package com.cynovio.android.push.audit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogSender;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the push SDK's audit records through {@link AuditLogSender} under the logger name
 * {@value #LOGGER_NAME}. Null values are left out.
 */
public final class PushAuditLogger {
    /**
     * Passed as the logger name with every record, so all records from these methods share it.
     */
    private static final String LOGGER_NAME = "cynovio-push";

    private PushAuditLogger() {
    }

    public static void log(@NonNull Context context, @NonNull LogLevel level, @NonNull String action,
                           @NonNull String description, @Nullable String pushType, @Nullable String userId,
                           @Nullable String token, @Nullable Map<String, Object> extra,
                           @Nullable Throwable throwable) {
        // A new map for each call, since send adds to it; the caller's extra map is only read,
        // never changed.
        Map<String, Object> fields = new HashMap<>();
        put(fields, "pushType", pushType);
        put(fields, "userId", userId);
        put(fields, "token", token);
        send(context, level, action, description, fields, extra, throwable);
    }

    public static void logError(@NonNull Context context, @NonNull String action, @NonNull String description,
                                @Nullable Map<String, Object> extra, @Nullable Throwable throwable) {
        // Starts from an empty map, so the record holds only the action, the extra entries and any
        // stack trace.
        send(context, LogLevel.ERROR, action, description, new HashMap<String, Object>(), extra, throwable);
    }

    public static void traceError(@NonNull Context context, @NonNull String action, @NonNull String description,
                                  @Nullable String pushType, @Nullable String userId, @Nullable String token,
                                  @Nullable Map<String, Object> extra, @Nullable Throwable throwable) {
        // The same as log with the level fixed to ERROR.
        log(context, LogLevel.ERROR, action, description, pushType, userId, token, extra, throwable);
    }

    public static void traceWithOldToken(@NonNull Context context, @NonNull String action,
                                         @NonNull String description, @Nullable String pushType,
                                         @Nullable String userId, @Nullable String newToken,
                                         @Nullable String oldToken) {
        // The old token goes into extra while the new one fills the standard token field, so one
        // record carries both; a null old token leaves extra empty.
        Map<String, Object> extra = new HashMap<>();
        put(extra, "oldToken", oldToken);
        log(context, LogLevel.INFO, action, description, pushType, userId, newToken, extra, null);
    }

    public static void traceErrorWithRequest(@NonNull Context context, @NonNull String action,
                                             @NonNull String description, @Nullable String appKey,
                                             @Nullable String userId, @Nullable String pushKey,
                                             @NonNull String url, @Nullable String body, @Nullable String error,
                                             @Nullable Throwable throwable) {
        // This overload stores app key, user, push key, URL, request body and error text, and
        // passes no extra map.
        Map<String, Object> fields = new HashMap<>();
        put(fields, "appKey", appKey);
        put(fields, "userId", userId);
        put(fields, "pushKey", pushKey);
        put(fields, "url", url);
        put(fields, "requestBody", body);
        put(fields, "error", error);
        send(context, LogLevel.ERROR, action, description, fields, null, throwable);
    }

    public static void traceErrorWithRequest(@NonNull Context context, @NonNull String action,
                                             @NonNull String description, @NonNull String url,
                                             @Nullable String body, @Nullable String responseBody,
                                             @Nullable Throwable throwable) {
        // This overload stores the server's response body in place of the app key, user, push key
        // and error text.
        Map<String, Object> fields = new HashMap<>();
        put(fields, "url", url);
        put(fields, "requestBody", body);
        put(fields, "responseBody", responseBody);
        send(context, LogLevel.ERROR, action, description, fields, null, throwable);
    }

    private static void send(@NonNull Context context, @NonNull LogLevel level, @NonNull String action,
                             @NonNull String description, @NonNull Map<String, Object> fields,
                             @Nullable Map<String, Object> extra, @Nullable Throwable throwable) {
        // The action is put after the caller's fields, so it replaces any action key already
        // there; extra, merged next with putAll, can in turn replace the action or any standard
        // field that has the same key.
        fields.put("action", action);
        if (extra != null) {
            fields.putAll(extra);
        }
        if (throwable != null) {
            // Log.getStackTraceString turns the throwable and its causes into one string, so the
            // record carries text rather than the exception object.
            fields.put("exception", Log.getStackTraceString(throwable));
        }
        AuditLogSender.getInstance(context).send(LOGGER_NAME, level, description, fields);
    }

    private static void put(@NonNull Map<String, Object> fields, @NonNull String key, @Nullable Object value) {
        // A null value leaves no key at all rather than an entry mapped to null.
        if (value != null) {
            fields.put(key, value);
        }
    }
}
