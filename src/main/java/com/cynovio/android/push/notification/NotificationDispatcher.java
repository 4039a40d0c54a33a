/*
 * Posts push messages as system notifications through a lazily created singleton. When it is first
 * built, it stores any meta-data defaults as the notification options in NotificationPreferences.
 * Each showNotification call resolves the placeholder channel id to the managed channel, picks the
 * PendingIntent used on tap, and hands the message to NotificationBuilder along with the stored
 * options. The builder calls back into notify, which posts the notification through
 * NotificationManagerCompat.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Manage {@link android.app.Notification}.
 */
class NotificationDispatcher {
    @NonNull
    private final Context appContext;
    @NonNull
    private final NotificationPreferences preferences;
    @NonNull
    private final NotificationManagerCompat notificationManager;
    @NonNull
    private final NotificationChannelManager channelManager;

    private static NotificationDispatcher instance;

    public static NotificationDispatcher getInstance(@NonNull Context context) {
        if (NotificationDispatcher.instance == null) {
            instance = new NotificationDispatcher(context);
        }

        return instance;
    }

    private NotificationDispatcher(@NonNull Context context) {
        appContext = context.getApplicationContext();
        preferences = NotificationPreferences.getInstance(appContext);
        notificationManager = NotificationManagerCompat.from(appContext);
        channelManager = NotificationChannelManager.getInstance(appContext);

        DefaultOptionsLoader loader = DefaultOptionsLoader.create(appContext);
        // Stored options are overwritten only when the meta-data declares defaults, and only when
        // the singleton is created.
        if (loader.hasDefaultOptions()) {
            setOptions(loader.buildOptions());
        }
    }

    @Nullable
    CynoVioNotificationOptions getOptions() {
        return preferences.getOptions();
    }

    void setOptions(@Nullable CynoVioNotificationOptions options) {
        preferences.setOptions(options);
    }

    @Deprecated
    @NonNull
    PendingIntent createContentIntent(@NonNull CynoVioPushMessage message, @Nullable PendingIntent contentIntent) {
        // Routes the tap through CynoVioNotificationService. The message and the caller's own
        // PendingIntent travel along as extras.
        Intent intent = new Intent(appContext, CynoVioNotificationService.class);
        intent.putExtra("com.pridalio.android.push.notification.message", message);
        intent.putExtra("com.pridalio.android.push.notification.contentIntent", contentIntent);

        // Above Android R, PendingIntents must declare their mutability, so FLAG_IMMUTABLE is
        // added there.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }

        // The request code comes from createNewId; with distinct codes, FLAG_UPDATE_CURRENT
        // updates only this intent's extras.
        return PendingIntent.getService(appContext, NotificationUtils.createNewId(), intent, flag);
    }

    void showNotification(@NonNull String channelId, @NonNull CynoVioPushMessage message, @Nullable PendingIntent contentIntent) {
        // The placeholder id maps to the managed channel. On O and later the channel is also
        // created if it is missing; on earlier versions only the id is needed.
        if ("toast-default-channel".equals(channelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = channelManager.getOrCreateChannel();
                channelId = channel.getId();
            } else {
                channelId = channelManager.getChannelId();
            }
        }

        PendingIntent intent = contentIntent;
        // Up to Android R the tap goes through the service wrapper; on newer versions the caller's
        // PendingIntent is used as it is.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent = createContentIntent(message, contentIntent);
        }

        // build notification
        NotificationBuilder builder = new NotificationBuilder(NotificationUtils.createNewId(), channelId, message, intent);
        // The callback sends the built notification back to notify, so posting always goes through
        // this dispatcher's NotificationManagerCompat.
        builder.show(appContext, getOptions(), new NotificationBuilder.Callback() {
            @Override
            public void notify(int id, @NonNull Notification notification) {
                NotificationDispatcher.this.notify(id, notification);
            }
        });
    }

    void notify(int id, @NonNull Notification notification) {
        notificationManager.notify(id, notification);
    }
}
