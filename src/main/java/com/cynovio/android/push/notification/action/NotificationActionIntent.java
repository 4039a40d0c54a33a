/*
 * Wraps a button's intent for reading and, through the nested ActionIntentBuilder, for writing;
 * both use one set of extra names so the two sides agree. The builder fills an intent aimed at
 * NotificationActionReceiver, and build returns a copy. NotificationActionReceiver or
 * LaunchIntentReader wraps what arrives and reads back the type, notification ID, channel, message
 * and parameters. getUserText joins the reply-input parameter with the RemoteInput results of the
 * same intent.
 */
package com.cynovio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.UUID;

/**
 * The broadcast of a notification button, read by {@link NotificationActionReceiver} (from API 31 an open-app
 * button's extras come on the activity intent instead): the action type, the notification's ID and channel, the
 * message and the button's parameters.
 */
public class NotificationActionIntent {
    private static final String EXTRA_ACTION_TYPE = "cynovio.push.action.type";
    private static final String EXTRA_NOTIFICATION_ID = "cynovio.push.action.notification.id";
    private static final String EXTRA_NOTIFICATION_CHANNEL = "cynovio.push.action.notification.channel";
    /**
     * Same key as LaunchIntentReader's message extra, which lets it copy a bundled message into a
     * rebuilt action intent.
     */
    private static final String EXTRA_MESSAGE = "cynovio.push.message";
    /**
     * Parameters are stored under this prefix plus the enum constant's name, e.g.
     * cynovio.push.action.parameter.OPEN_URL_LINK, so renaming a constant changes its key.
     */
    private static final String EXTRA_PARAMETER_PREFIX = "cynovio.push.action.parameter.";

    /**
     * A button's parameters.
     */
    public enum IntentParameter {
        REPLY_INPUT_ID,
        OPEN_URL_LINK
    }

    @NonNull
    private final Intent intent;

    public NotificationActionIntent(@NonNull Intent intent) {
        this.intent = intent;
    }

    @NonNull
    public PushAction.ActionType getActionType() {
        // The stored value is the enum name written by setActionType; how a missing or unknown
        // name maps is up to ActionType.from.
        return PushAction.ActionType.from(intent.getStringExtra(EXTRA_ACTION_TYPE));
    }

    public int getNotificationId() {
        // 0 when the extra is absent.
        return intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
    }

    @Nullable
    public String getChannel() {
        return intent.getStringExtra(EXTRA_NOTIFICATION_CHANNEL);
    }

    @Nullable
    public CynoVioPushMessage getMessage() {
        return intent.getParcelableExtra(EXTRA_MESSAGE);
    }

    @Nullable
    public String getParameter(@NonNull IntentParameter parameter) {
        return intent.getStringExtra(EXTRA_PARAMETER_PREFIX + parameter.name());
    }

    /**
     * @return the text typed into the reply input, or null
     */
    @Nullable
    public CharSequence getUserText() {
        // Both the reply input's key, saved as a parameter, and the RemoteInput results must be
        // present; otherwise there is no typed text.
        String replyInputId = getParameter(IntentParameter.REPLY_INPUT_ID);
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (replyInputId == null || results == null) {
            return null;
        }
        return results.getCharSequence(replyInputId);
    }

    /**
     * Builds the broadcast intent of a button.
     */
    public static class ActionIntentBuilder {
        @NonNull
        private final Intent intent;

        /**
         * Each intent gets its own data URI, so that the PendingIntents of different buttons stay apart.
         */
        public ActionIntentBuilder(@NonNull Context context) {
            // PendingIntents to the same receiver compare equal under Intent.filterEquals when
            // their data match, so without distinct data one button's extras could overwrite
            // another's.
            intent = new Intent(context, NotificationActionReceiver.class)
                    .setData(Uri.fromParts("cynovio-push-action", UUID.randomUUID().toString(), null));
        }

        public ActionIntentBuilder setActionType(@NonNull PushAction.ActionType actionType) {
            intent.putExtra(EXTRA_ACTION_TYPE, actionType.name());
            return this;
        }

        public ActionIntentBuilder setNotificationId(int notificationId) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            return this;
        }

        public ActionIntentBuilder setChannel(@NonNull String channel) {
            intent.putExtra(EXTRA_NOTIFICATION_CHANNEL, channel);
            return this;
        }

        public ActionIntentBuilder setMessage(@NonNull CynoVioPushMessage message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public ActionIntentBuilder putParameter(@NonNull IntentParameter parameter, @Nullable String value) {
            intent.putExtra(EXTRA_PARAMETER_PREFIX + parameter.name(), value);
            return this;
        }

        @NonNull
        public Intent build() {
            // Returns a copy so further setter calls on the builder leave intents already handed
            // out unchanged.
            return new Intent(intent);
        }
    }
}
