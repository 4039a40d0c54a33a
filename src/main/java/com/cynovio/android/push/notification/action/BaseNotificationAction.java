/*
 * Turns a button press into a PushAction built from the intent's fields. The press arrives as a
 * broadcast or, through LaunchIntentReader, as an activity intent. The notification is cancelled
 * under the intent's ID, and the action then goes to the shared listener manager.
 */
package com.cynovio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;

/**
 * Handles a notification button: closes the notification and tells the action listener.
 */
public class BaseNotificationAction {
    public void handle(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        PushAction action = new PushAction.Builder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getChannel())
                .setMessage(actionIntent.getMessage())
                .setUserText(actionIntent.getUserText())
                .build();

        // A missing ID extra reads as 0, so the notification with ID 0 is the one cancelled.
        NotificationManagerCompat.from(context).cancel(action.getNotificationId());
        PushListenerManager.getInstance().onReceiveAction(action);
    }
}
