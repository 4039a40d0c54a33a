/*
 * Handles a broadcast action that carries a link. After the base handling it reads the link
 * parameter and asks NotificationUtils.openURL to open it, logging an error when that returns
 * false, for example when the link is empty.
 */
package com.cynovio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.notification.util.NotificationUtils;

public class OpenUrlActionHandler extends BaseNotificationAction {
    private static final String TAG = "nncjh";

    @Override
    public void handle(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        super.handle(context, actionIntent);

        String openUrlLink = actionIntent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);

        if (!NotificationUtils.openURL(context, openUrlLink)) {
            PushLog.e(TAG, "Failed to open url: " + openUrlLink);
        }
    }
}
