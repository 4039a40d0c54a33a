/*
 * Turns a push message into an Android notification. show hands the work to the shared background
 * executor. build applies the options (icon, color, priority, badge, lights, vibration, sound) and
 * the title and body as big text, then applyRichMessage adds the group, large icon, picture and
 * buttons, loading each image synchronously through loadImage. The finished notification reaches
 * the Callback on the executor thread, not the caller's, together with the ID given at
 * construction. That ID and the channel are also passed to the action builder so the buttons can
 * refer back to this notification.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.DefaultExecutor;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.GroupInfo;
import com.cynovio.android.push.message.LargeIconInfo;
import com.cynovio.android.push.message.MediaInfo;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.ActionBuilder;
import com.cynovio.android.push.notification.action.ApiAwareActionBuilder;
import com.cynovio.android.push.notification.action.LegacyActionBuilder;
import com.cynovio.android.push.notification.util.IconScaler;
import com.cynovio.android.push.notification.util.ImageLoader;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

import java.util.concurrent.ExecutionException;

/**
 * Builds the notification of a push message from the options and the message's rich parts (group,
 * large icon, image, buttons). Images load on a background thread, so the notification is handed to the
 * callback there.
 */
class NotificationBuilder {
    private static final String TAG = "NotificationBuilder";

    /**
     * Receives the built notification on the executor thread; posting it to the system is left to
     * the implementer.
     */
    interface Callback {
        void notify(int id, @NonNull Notification notification);
    }

    private final int id;
    @NonNull
    private final String channelId;
    @NonNull
    private final CynoVioPushMessage message;
    @Nullable
    private final PendingIntent contentIntent;

    /**
     * @param contentIntent the intent of a tap; null for the app's own
     */
    NotificationBuilder(int id, @NonNull String channelId, @NonNull CynoVioPushMessage message,
                        @Nullable PendingIntent contentIntent) {
        this.id = id;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * @param options null for the default options
     */
    void show(@NonNull final Context context, @Nullable final CynoVioNotificationOptions options,
              @NonNull final Callback callback) {
        DefaultExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Null options fall back to a fresh default set on every call, so a message still
                // shows when nothing was configured.
                callback.notify(id, build(context,
                        options != null ? options : CynoVioNotificationOptions.newDefaultOptions()));
            }
        });
    }

    @WorkerThread
    @NonNull
    private Notification build(@NonNull Context context, @NonNull CynoVioNotificationOptions options) {
        // A small icon of 0 means none was set; the application's icon is used instead, since
        // Android rejects a notification without a valid small icon.
        int smallIcon = options.getSmallIcon() != 0 ? options.getSmallIcon() : NotificationUtils.getApplicationIcon(context);
        // The title and body serve as the collapsed text and in a BigTextStyle so long bodies can
        // expand; applyRichMessage may replace that style with a big picture. Auto-cancel removes
        // the notification once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setColor(options.getColor())
                .setPriority(options.getPriority())
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(message.getTitle())
                        .bigText(message.getBody()))
                .setAutoCancel(true)
                .setContentIntent(contentIntent != null
                        ? contentIntent : NotificationUtils.getApplicationContentIntent(context, message));

        // A badge number of 0 or below sets no count, even with badges enabled.
        if (options.isBadgeEnabled() && message.getBadgeNumber() > 0) {
            builder.setNumber(message.getBadgeNumber());
        }
        // Integer.MIN_VALUE marks an unset light color, so lights are configured only when the
        // options name one.
        if (options.getLightColor() != Integer.MIN_VALUE) {
            builder.setLights(options.getLightColor(), options.getLightOnMs(), options.getLightOffMs());
        }
        if (options.getVibratePattern() != null) {
            builder.setVibrate(options.getVibratePattern());
        }
        if (options.getSound() != null) {
            builder.setSound(options.getSound());
        }

        RichMessage richMessage = message.getRichMessage();
        if (richMessage != null) {
            applyRichMessage(context, builder, richMessage);
        }
        return builder.build();
    }

    /**
     * An expandable image becomes a big picture; one that is not shows as the large icon when the message
     * has none.
     */
    @WorkerThread
    private void applyRichMessage(@NonNull Context context, @NonNull NotificationCompat.Builder builder,
                                  @NonNull RichMessage richMessage) {
        GroupInfo group = richMessage.getGroup();
        // A null or empty group key leaves the notification ungrouped.
        if (group != null && !TextUtil.isEmpty(group.getKey())) {
            builder.setGroup(group.getKey());
        }

        Bitmap largeIcon = null;
        LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
        if (largeIconInfo != null && !TextUtil.isEmpty(largeIconInfo.getSource())) {
            largeIcon = loadImage(context, largeIconInfo.getSource());
        }

        // Example: an expandable image that loads replaces the big-text style with a big picture.
        // A non-expandable one becomes the large icon only when no separate large icon loaded. An
        // image that failed to load is null, so the large icon stays as it was either way.
        MediaInfo media = richMessage.getMedia();
        if (media != null && media.getMediaType() == MediaInfo.MediaType.IMAGE
                && !TextUtil.isEmpty(media.getSource())) {
            Bitmap picture = loadImage(context, media.getSource());
            if (picture != null && media.isExpandable()) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(message.getTitle())
                        .setSummaryText(message.getBody())
                        .bigPicture(picture));
            } else if (largeIcon == null) {
                largeIcon = picture;
            }
        }

        if (largeIcon != null) {
            // The loaded bitmap is scaled to the icon size before it is set.
            builder.setLargeIcon(IconScaler.scaleToIconSize(context, largeIcon));
        }

        if (richMessage.getButtons() != null) {
            // API 31 (S) and later get ApiAwareActionBuilder and older releases
            // LegacyActionBuilder, matching the split under which open-app buttons from API 31
            // start the activity directly rather than broadcasting.
            ActionBuilder actionBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new ApiAwareActionBuilder() : new LegacyActionBuilder();
            for (NotificationCompat.Action action : actionBuilder.createActions(richMessage.getButtons(),
                    context, id, channelId, message)) {
                builder.addAction(action);
            }
        }
    }

    @WorkerThread
    @Nullable
    private Bitmap loadImage(@NonNull Context context, @NonNull String source) {
        try {
            // Blocks the executor thread until the image arrives. A load failure is logged, and an
            // interruption restores the thread's interrupt flag; both return null, so the
            // notification is built without that image.
            return new ImageLoader(source).load(context).get();
        } catch (ExecutionException e) {
            PushLog.e(TAG, "Failed to load the image " + source, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
