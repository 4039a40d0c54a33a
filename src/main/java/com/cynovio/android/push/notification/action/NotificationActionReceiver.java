package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Receives the broadcasts of notification buttons ({@link NotificationActionIntent}). An open-URL button
 * opens its link, and an open-app button (below API 31, where it comes as a broadcast) launches the app.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationActionIntent actionIntent = new NotificationActionIntent(intent);
        PushAction.ActionType actionType = actionIntent.getActionType();

        // Returns before BaseNotificationAction, which here closes the notification and tells the
        // listener only for the other types.
        if (actionType == PushAction.ActionType.OPEN_URL) {
            new OpenUrlActionHandler().handle(context, actionIntent);
            return;
        }

        // Reported and closed before launching, so the listener hears of the button even if the
        // launch fails.
        new BaseNotificationAction().handle(context, actionIntent);
        if (actionType == PushAction.ActionType.OPEN_APP) {
            Intent launchIntent = NotificationUtils.getLaunchIntentForPackage(context);
            // A receiver's context has no task, so the activity needs a new one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
