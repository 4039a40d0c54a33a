package com.cynovio.android.push.notification;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Push notification helpers for apps that build their own notifications.
 */
public final class CynoVioNotification {
    private CynoVioNotification() {
    }

    /**
     * Wraps the content intent so that a tap goes through {@link CynoVioNotificationService}, which
     * records the opening and tells the click listener before firing it.
     */
    @NonNull
    public static PendingIntent getServiceIntent(@NonNull Context context, @NonNull CynoVioPushMessage message,
                                                 @Nullable PendingIntent contentIntent) {
        // The dispatcher is looked up from the given context on each call. contentIntent is passed
        // on even when null.
        return NotificationDispatcher.getInstance(context).createContentIntent(message, contentIntent);
    }
}
