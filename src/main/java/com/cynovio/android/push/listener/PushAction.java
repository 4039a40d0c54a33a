package com.cynovio.android.push.listener;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Push action.
 */
public class PushAction {
    @NonNull
    private final ActionType actionType;
    /**
     * Stays 0 when the builder never sets it.
     */
    private int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final CynoVioPushMessage message;
    @Nullable
    private CharSequence userText;

    /**
     * Only the channel and the message are checked. userText may be null, and notificationId
     * defaults to 0.
     */
    private PushAction(@NonNull Builder builder) {
        // Throws IllegalArgumentException, so build() fails when either value was not set or was
        // set to null.
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    /**
     * Returns the action type.
     *
     * @return The {@link ActionType}.
     */
    @NonNull
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Returns the notification id.
     *
     * @return The notification id.
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Returns the notification channel.
     *
     * @return The notification channel.
     */
    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    /**
     * Returns the push message.
     *
     * @return The {@link CynoVioPushMessage}.
     */
    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * Returns the value of {@link CharSequence} typed by user.
     *
     * @return A {@link CharSequence} value typed by user.
     */
    @Nullable
    public CharSequence getUserText() {
        return userText;
    }

    /**
     * Returns the push action's information as String.
     *
     * @return A string representing push action.
     */
    @NonNull
    @Override
    public String toString() {
        // userText is printed without quotes and shows as "null" when absent.
        return "PushAction{" +
                "actionType='" + actionType.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    /**
     * The action type.
     */
    public enum ActionType {
        /**
         * Reply action type.
         */
        REPLY,

        /**
         * Open app action type.
         */
        OPEN_APP,

        /**
         * Open url action type.
         */
        OPEN_URL,

        /**
         * Dismiss action type.
         */
        DISMISS;

        /**
         * Returns the {@link ActionType} matching the specified input.
         *
         * @param actionType The action type string. Must be one of {@code "REPLY"}, {@code "OPEN_APP"}, {@code "OPEN_URL"}, or {@code "DISMISS"}.
         * @return The {@link ActionType} matching the specified input.
         * @throws IllegalArgumentException When {@code actionType} is null or empty.
         */
        @NonNull
        public static ActionType from(@Nullable String actionType) {
            // Null and empty strings are rejected here. Any other string that is not exactly a
            // constant name (case-sensitive) makes valueOf throw IllegalArgumentException.
            if (TextUtils.isEmpty(actionType)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }
            return ActionType.valueOf(actionType);
        }

        /**
         * Returns the {@link ActionType} matching the specified input.
         *
         * @param buttonType The {@link ButtonInfo.ButtonType} typed button type.
         * @return The {@link ActionType} matching the specified input.
         * @throws IllegalArgumentException When {@code buttonType} is {@code ButtonType#UNKNOWN}.
         */
        @NonNull
        public static ActionType from(@NonNull ButtonInfo.ButtonType buttonType) {
            // The mapping goes by name: a ButtonType named OPEN_URL maps to OPEN_URL. Every
            // ButtonType other than UNKNOWN needs an ActionType of the same name, or valueOf
            // throws.
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            }
            return ActionType.from(buttonType.name());
        }
    }

    /**
     * Builder class to create {@link PushAction} object.
     * The {@link Builder#setNotificationChannel(String)} and {@link Builder#setMessage(CynoVioPushMessage)} must not be null.
     */
    public static class Builder {
        public static final String TAG = "PushAction$Builder";

        @NonNull
        private final ActionType actionType;
        private int notificationId;
        @Nullable
        private String notificationChannel;
        @Nullable
        private CynoVioPushMessage message;
        @Nullable
        private CharSequence userText;

        /**
         * Creates {@code PushAction} builder with specified parameter.
         *
         * @param actionType The {@link ActionType}.
         */
        public Builder(@NonNull ActionType actionType) {
            // The action type is fixed at construction. The other fields stay optional until
            // build().
            this.actionType = actionType;
        }

        /**
         * Set notification id.
         *
         * @param notificationId The notification id.
         * @return The {@link Builder} for method-chaining.
         */
        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Set notification channel.
         *
         * @param notificationChannel The notification channel.
         * @return The {@link Builder} for method-chaining.
         */
        public Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        /**
         * Set the push message.
         *
         * @param message The {@link CynoVioPushMessage}.
         * @return The {@link Builder} for method-chaining.
         */
        public Builder setMessage(@Nullable CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Set the user input text.
         *
         * @param userText The {@link CharSequence} value typed by user.
         * @return The {@link Builder} for method-chaining.
         */
        public Builder setUserText(@Nullable CharSequence userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Builds {@link PushAction} object.
         *
         * @return A valid {@code PushAction} instance.
         * @throws IllegalArgumentException Gets thrown when {@code notificationChannel} or {@code message} is a null value.
         */
        public PushAction build() {
            // Validation happens in the PushAction constructor. Each call returns a new instance,
            // so the builder can be reused.
            return new PushAction(this);
        }
    }
}
