/*
 * Keeps one notification channel for the app, and its id and name persist in
 * NotificationPreferences. The class is a lazily created singleton whose constructor applies a
 * channel name taken from meta-data defaults. getOrCreateChannel resolves the id (generated on
 * first use), the name and the stored options. It then looks the channel up in the system
 * NotificationManager and either builds and registers a new one from the options or updates the
 * name of the one found. A fixed placeholder id is mapped to the real id on lookup and refused on
 * registration and deletion.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.ObjectUtil;
import com.cynovio.android.util.TextUtil;

import java.util.UUID;

/**
 * Manage notification channels.
 */
class NotificationChannelManager {
    private static final String TAG = "NotificationChannelManager";

    private static final String MESSAGE_NOT_SUPPORTED
            = "NotificationChannelManager is not a supported system service.";

    private static NotificationChannelManager instance;

    @NonNull
    private final Context context;
    @NonNull
    private final NotificationPreferences preferences;
    @Nullable
    private final NotificationManager notificationManager;

    /**
     * Not synchronized. The first caller's context builds the instance, and contexts passed later
     * are ignored.
     */
    static NotificationChannelManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationChannelManager(context);
        }

        return instance;
    }

    private NotificationChannelManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.preferences = NotificationPreferences.getInstance(this.context);

        // May be null; each system call below checks for this and logs instead of throwing.
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            PushLog.e(TAG, MESSAGE_NOT_SUPPORTED);
        }

        DefaultOptionsLoader loader = DefaultOptionsLoader.create(this.context);
        // A meta-data channel name replaces any stored name each time the singleton is built.
        if (loader.getDefaultChannelName() != null) {
            setChannelName(loader.getDefaultChannelName());
        }
    }

    @NonNull
    String getChannelId() {
        // The id is generated once, as a fixed prefix plus a random UUID, and stored in
        // preferences so later calls reuse the same channel.
        String channelId = preferences.getChannelId();
        if (channelId == null) {
            channelId = "TOAST-" + UUID.randomUUID().toString();

            preferences.setChannelId(channelId);
        }

        return channelId;
    }

    @NonNull
    private String getChannelName() {
        // Falls back to the application name and stores it, so the name stays fixed once chosen
        // unless setChannelName replaces it.
        String channelName = preferences.getChannelName();
        if (channelName == null) {
            channelName = NotificationUtils.getApplicationName(context);

            preferences.setChannelName(channelName);
        }

        return channelName;
    }

    void setChannelName(@NonNull String channelName) {
        preferences.setChannelName(channelName);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    NotificationChannel getOrCreateChannel() {
        String channelId = getChannelId();
        String channelName = getChannelName();
        CynoVioNotificationOptions options = preferences.getOptions();

        // The options only matter when a new channel has to be created below.
        if (options == null) {
            options = CynoVioNotificationOptions.newDefaultOptions();
        }

        NotificationChannel channel = findChannel(channelId);
        if (channel == null) {
            channel = createChannel(channelId, channelName, options);
        } else {

            // For a channel that already exists, only the returned object's name is touched, and
            // only when it is missing or differs from the stored name.
            if (channel.getName() == null || channelName.equals(channel.getName().toString()) == false) {
                channel.setName(channelName);
            }
        }

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private NotificationChannel createChannel(@NonNull String channelId,
                                              @NonNull String channelName,
                                              @Nullable CynoVioNotificationOptions options) {
        if (options == null) {
            options = CynoVioNotificationOptions.newDefaultOptions();
        }

        // The channel importance is derived from the priority in the options.
        int importance = NotificationUtils.getNotificationImportance(options.getPriority());
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // The badge is enabled only when the options allow it and the new channel reports
        // canShowBadge.
        if (options.isBadgeEnabled() && channel.canShowBadge()) {
            channel.setShowBadge(true);
        }

        int color = options.getLightColor();
        // Integer.MIN_VALUE marks an unset light color, the same sentinel DefaultOptionsLoader
        // uses.
        if (color != Integer.MIN_VALUE) {
            channel.setLightColor(color);
        }

        long[] pattern = options.getVibratePattern();
        if (pattern != null) {
            channel.setVibrationPattern(pattern);
        }

        Uri sound = options.getSound();
        if (sound != null) {
            // A channel sound needs AudioAttributes; the usage is set to notification.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            channel.setSound(sound, audioAttributes);
        }

        registerChannel(channel);

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    NotificationChannel findChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, MESSAGE_NOT_SUPPORTED);
            return null;
        }

        // The placeholder id stands for this manager's generated channel id.
        if ("toast-default-channel".equals(channelId)) {
            channelId = getChannelId();
        }

        return notificationManager.getNotificationChannel(channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean registerChannel(@NonNull NotificationChannel channel) {
        if (notificationManager == null) {
            PushLog.e(TAG, MESSAGE_NOT_SUPPORTED);
            return false;
        }

        String channelId = channel.getId();
        // Rejects the system's own default channel id and the placeholder, so this method never
        // registers either one.
        if (NotificationChannel.DEFAULT_CHANNEL_ID.equals(channelId)
            || "toast-default-channel".equals(channelId)) {
            PushLog.e(TAG, "Can not create channel with default channel id.");
            return false;
        }

        // If an equal channel is already registered, a warning notes that the system keeps some
        // settings of an existing channel; the create call still runs afterwards.
        if (ObjectUtil.equals(channel, findChannel(channelId))) {
            StringBuilder builder = new StringBuilder();
            builder.append("\"").append(channelId).append("\"").append(" channel already exists.");
            builder.append(" Some properties may not be changed.");
            builder.append(" e.g. sound, vibrate pattern, light color, ...");

            PushLog.w(TAG, builder.toString());
        }

        notificationManager.createNotificationChannel(channel);
        PushLog.d(TAG, "\"" + channelId + "\" channel has been created.");

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@Nullable String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, MESSAGE_NOT_SUPPORTED);
            return;
        }

        // Empty ids, the system default id and the placeholder id are ignored without logging.
        if (TextUtil.isEmpty(channelId)
            || NotificationChannel.DEFAULT_CHANNEL_ID.equals(channelId)
            || "toast-default-channel".equals(channelId)) {
            return;
        }

        notificationManager.deleteNotificationChannel(channelId);
        PushLog.d(TAG, "\"" + channelId + "\" channel has been deleted.");
    }
}
