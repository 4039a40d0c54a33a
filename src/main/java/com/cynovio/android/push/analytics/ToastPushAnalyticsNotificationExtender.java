package com.cynovio.android.push.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * ToastPush compatible notification extender for CynoVioPushAnalytics.
 * <p>
 * ToastPushAnalyticsNotificationExtender sets the content intent of a notification
 * to the service intent of CynoVioNotification wrapping the given intent.
 */
@Deprecated
public class ToastPushAnalyticsNotificationExtender {
    private Intent intent;

    /**
     * Creates ToastPushAnalyticsNotificationExtender with ToastPush compatible Intent.
     *
     * @param intent The intent to be executed when the notification is clicked
     */
    @Deprecated
    public ToastPushAnalyticsNotificationExtender(@Nullable Intent intent) {
        this.intent = intent;
    }

    /**
     * Extend notification handler
     *
     * @param context context
     * @param message NHN Cloud push message
     * @param builder Notification builder
     * @return Extended notification builder
     */
    @Deprecated
    @NonNull
    public NotificationCompat.Builder extend(@NonNull Context context,
                                             @NonNull CynoVioPushMessage message,
                                             @NonNull NotificationCompat.Builder builder) {
        // FLAG_IMMUTABLE is added only above Android 11 (API 30). From API 31 on, a PendingIntent
        // must declare its mutability. Older versions get FLAG_UPDATE_CURRENT alone.
        int pendingFlags = Build.VERSION.SDK_INT > Build.VERSION_CODES.R
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

        if (intent == null) {
            return builder;
        }

        // A new request code on every call keeps each notification's PendingIntent distinct.
        // Without it, FLAG_UPDATE_CURRENT could replace the extras of an earlier notification's
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent, pendingFlags);

        // A click on the notification first reaches CynoVioNotification's service intent, which
        // wraps pendingIntent, instead of launching the activity directly.
        return builder.setContentIntent(CynoVioNotification.getServiceIntent(context, message, pendingIntent));
    }
}
