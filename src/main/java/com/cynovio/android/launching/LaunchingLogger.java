package com.cynovio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.internal.Logger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Launching Logger
 */
public class LaunchingLogger {
    /**
     * All launching logs are sent under this shared log name, not a launching-specific one.
     */
    private static final String LOG_NAME = "cynovio-core";

    /**
     * Log Information.
     * @param context Application context
     * @param projectId TOAST Cloud Console Project ID or App Key.
     * @param serviceZone SERVICE ZONE.
     * @param launchingErrorCode Launching ERROR CODE.
     * @param message message.
     */
    static void logInfo(@NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone, int launchingErrorCode, @Nullable String message) {
        log(context, projectId, serviceZone, LogLevel.INFO, launchingErrorCode, message, null);
    }

    /**
     * Log Error infromation.
     *
     * @param context Application context
     * @param launchingErrorCode Launching ERROR CODE.
     */
    public static void logErrorCode(@NonNull Context context, int launchingErrorCode) {
        // This call has no project or zone. log() stores those extras as null entries.
        log(context, null, null, LogLevel.ERROR, launchingErrorCode, null, null);
    }

    /**
     * Log Error infromation.
     *
     * @param context Application context
     * @param projectId TOAST Cloud Console Project ID or App Key.
     * @param serviceZone SERVICE ZONE.
     * @param launchingErrorCode Launching ERROR CODE.
     */
    public static void logError(@NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone, int launchingErrorCode) {
        log(context, projectId, serviceZone, LogLevel.ERROR, launchingErrorCode, null, null);
    }

    /**
     * Error Information.
     *
     * @param context Application context
     * @param projectId TOAST Cloud Console Project ID or App Key.
     * @param serviceZone SERVICE ZONE.
     * @param launchingErrorCode Launching ERROR CODE.
     * @param message message. (optional)
     */
    public static void logErrorWithMessage(@NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone, int launchingErrorCode, @Nullable String message) {
        log(context, projectId, serviceZone, LogLevel.ERROR, launchingErrorCode, message, null);
    }

    /**
     * Error Information.
     * @param context Application context
     * @param projectId TOAST Cloud Console Project ID or App Key.
     * @param serviceZone SERVICE ZONE.
     * @param launchingErrorCode Launching ERROR CODE.
     * @param message message. (optional)
     * @param extra extra. (optional)
     */
    public static void logErrorWithExtras(@NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone, int launchingErrorCode, @Nullable String message, @Nullable Map<String, Object> extra) {
        log(context, projectId, serviceZone, LogLevel.ERROR, launchingErrorCode, message, extra);
    }

    /**
     * Log information.
     *
     * @param context Application context
     * @param projectId TOAST Cloud Console Project ID or App Key. (optional)
     * @param serviceZone SERVICE ZONE. (optional)
     * @param logLevel Log level. INFO or ERROR
     * @param launchingErrorCode Launching ERROR CODE.
     * @param msg Error message.
     * @param extra extra.
     */
    private static void log(@NonNull Context context, @Nullable String projectId, @Nullable ServiceZone serviceZone, @NonNull LogLevel logLevel, int launchingErrorCode, @Nullable String msg, @Nullable Map<String, Object> extra) {
        // The caller's map is modified in place, so the four keys below overwrite any entries of
        // the same name that the caller supplied.
        Map<String, Object> extras = extra;
        if (extras == null) {
            extras = new HashMap<>();
        }

        // These keys are written even when the value is null, so they are always present in the
        // extras.
        extras.put("tcProjectID", projectId);
        extras.put("serviceZone", serviceZone);
        extras.put("errorCode", launchingErrorCode);
        extras.put("errorMessage", msg);

        // The log's main message comes only from the error code. The server's message goes only
        // into the errorMessage extra.
        Logger.with(context).log(LOG_NAME, logLevel, getErrorMessage(launchingErrorCode), extras);
    }

    /**
     * Get Error msg.
     *
     * @param code error code
     * @return error message
     */
    private static String getErrorMessage(int code) {
        String errorMessage;
        // Only UNREGISTERED_PROJECT_CODE has a specific text. Every other code is reported as
        // Unknown Error.
        switch (code) {
            case LaunchingResponse.UNREGISTERED_PROJECT_CODE:
                errorMessage = "[Android] Launching Fail - Unregistered or invalid project ID.";
                break;
            default:
                errorMessage = "[Android] Launching Fail - Unknown Error.";
                break;
        }
        return errorMessage;
    }
}
