/*
 * Defines a deprecated callback for reply actions and a value holder that carries the reply's
 * intent, user input, notification id, channel and extras to it. ReplyActionResult stores its
 * constructor arguments as given and returns them from getters. It has no setters, so its values
 * stay fixed after construction.
 */
package com.cynovio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

@Deprecated
public interface ReplyActionListener extends PushListener {
    @Deprecated
    void onReceiveReplyAction(@NonNull Context context, @NonNull ReplyActionResult replyActionResult);

    @Deprecated
    class ReplyActionResult {
        @NonNull
        private Intent intent;
        @NonNull
        private CharSequence userInput;
        private int notificationId;
        @NonNull
        private String notificationChannel;
        /**
         * The map is kept by reference, not copied, so changes the caller makes afterwards show
         * through getExtras.
         */
        @NonNull
        private Map<String, String> extras;

        public ReplyActionResult(@NonNull Intent intent, @NonNull CharSequence userInput, int notificationId, @Nullable String notificationChannel, @NonNull Map<String, String> extras) {
            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            this.extras = extras;
        }

        @Deprecated
        @NonNull
        public Intent getIntent() {
            return intent;
        }

        @Deprecated
        @NonNull
        public CharSequence getUserInput() {
            return userInput;
        }

        @Deprecated
        public int getNotificationId() {
            return notificationId;
        }

        @Deprecated
        @NonNull
        public String getNotificationChannel() {
            return notificationChannel;
        }

        @Deprecated
        @NonNull
        public Map<String, String> getExtras() {
            return extras;
        }
    }
}
