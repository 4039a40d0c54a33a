package com.cynovio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.nncka.AnalyticsDispatcher;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.LaunchIntentReader;
import com.pridalio.android.push.analytics.AnalyticsEventMigrator;

import java.io.IOException;

/**
 * CynoVioPushAnalytics supports functions for push analytics
 * such as recording push events when the application
 * receives from push notifications.
 */
public class CynoVioPushAnalytics {
    private static final String TAG = "CynoVioPushAnalytics";

    /**
     * Private constructor to not allow instance creation.
     */
    private CynoVioPushAnalytics() {
    }

    /**
     * Initializes push analytics.
     *
     * @param context The context to use
     */
    public static void initialize(@NonNull Context context) {
        // Creating the dispatcher here readies it before the first event. An IOException is only
        // logged, and the queue migration below still runs.
        try {
            AnalyticsDispatcher.getInstance(context);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
        new AnalyticsEventMigrator().migrate(context);
        // From API 31 a tap opens the app itself, whose intent carries the message.
        LaunchIntentReader.register(context);
    }

    /**
     * Queue an event.
     *
     * @param context The context to use
     * @param event   The analytics event
     */
    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent event) {
        // Invalid events are dropped without telling the caller. The reason appears only in the
        // log written by isValid.
        if (!event.isValid()) {
            return;
        }
        try {
            // The event is only queued here. If the dispatcher cannot be created, the failure is
            // logged and the event is lost.
            AnalyticsDispatcher.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
    }

    /**
     * Returns the analytics event from the push message.
     *
     * @param context   The context to use
     * @param eventType The event type. OPENED or RECEIVED
     * @param message   The push message received from push notification
     * @return The analytics event
     */
    @NonNull
    public static AnalyticsEvent getAnalyticsEvent(@NonNull Context context,
                                                   @NonNull String eventType, @NonNull CynoVioPushMessage message) {
        // The result is not validated. sendEvent checks it and discards it if the app key, zone,
        // type or receipt is missing.
        return new AnalyticsEvent.Builder(context, eventType)
                .setPushMessage(message)
                .build();
    }
}
