/*
 * Handles a tap on a notification as a started service. onStartCommand passes the intent to the
 * instance onClick, which reads the message and the content PendingIntent from its extras. It then
 * records and reports the tap through the static onClick, and finally sends the PendingIntent or
 * starts the app's launch activity. The static onClick is shared with LaunchIntentReader, which
 * takes the same path from API 31, where a tap starts an activity directly. The service stops
 * itself after each command.
 */
package com.cynovio.android.push.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.analytics.EventType;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Takes a tap on a notification made by {@link NotificationDispatcher#createContentIntent}: records the
 * opening when the message asks for receipts, tells the click listener, then fires the message's content
 * intent or, without one, launches the app.
 */
public class CynoVioNotificationService extends Service {
    private static final String TAG = "CynoVioNotificationService";

    /**
     * Both keys must match the ones the tap's intent is filled with; a key that differs leaves
     * that extra null here, so the tap is neither reported nor followed to its content intent.
     */
    private static final String EXTRA_MESSAGE = "com.pridalio.android.push.notification.message";
    private static final String EXTRA_CONTENT_INTENT = "com.pridalio.android.push.notification.contentIntent";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to return.
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent carries no tap, so only the service is stopped.
        if (intent != null) {
            onClick(intent);
        }
        // stopSelf(startId) stops the service only if no later command has arrived, so overlapping
        // taps each get handled; START_NOT_STICKY keeps the system from restarting it once killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void onClick(Intent intent) {
        CynoVioPushMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        PendingIntent contentIntent = intent.getParcelableExtra(EXTRA_CONTENT_INTENT);

        if (message != null) {
            onClick(this, message);
        }

        if (contentIntent != null) {
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "The content intent was canceled", e);
            }
        } else {
            // Without a content intent the app's launch activity opens; FLAG_ACTIVITY_NEW_TASK is
            // needed because a service is not an activity context.
            Intent launchIntent = NotificationUtils.getLaunchIntentForPackage(this);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }
    }

    /**
     * Records the opening when the message asks for receipts, then tells the click listener.
     */
    static void onClick(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        if (message.isAnalyticsEnabled()) {
            CynoVioPushAnalytics.sendEvent(context,
                    CynoVioPushAnalytics.getAnalyticsEvent(context, EventType.OPENED, message));
        }
        PushListenerManager.getInstance().onClickNotification(message);
    }
}
