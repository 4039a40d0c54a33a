/*
 * Older action builder in which every button, including URL buttons, is delivered as a broadcast
 * PendingIntent. The link travels as an intent parameter and is opened later by the receiving
 * side. Reply buttons attach a RemoteInput keyed by a random id and are left out entirely below
 * API 24. Actions keep the input order.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

@Deprecated
public class LegacyActionBuilder implements ActionBuilder {
    @NonNull
    @Override
    public Collection<NotificationCompat.Action> createActions(@NonNull List<ButtonInfo> infos, @NonNull Context context, int notificationId, @NonNull String channel, @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : infos) {
            ButtonInfo.ButtonType buttonType = button.getButtonType();

            NotificationActionIntent.ActionIntentBuilder actionBuilder = new NotificationActionIntent.ActionIntentBuilder(context)
                    .setActionType(PushAction.ActionType.from(buttonType))
                    .setNotificationId(notificationId)
                    .setChannel(channel)
                    .setMessage(message);

            switch (buttonType) {
                case OPEN_URL:
                    // Unlike ApiAwareActionBuilder, the URL is not opened here; it is carried in
                    // the broadcast for the receiving side to open.
                    actionBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
                    break;
                case REPLY:
                    // Inline replies in notifications need API 24, so below it the button is
                    // skipped and never added.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        continue;
                    }
                    // The random id names the RemoteInput and is sent as a parameter, so the
                    // receiver can look the reply up by that key.
                    String replyInputId = UUID.randomUUID().toString();
                    actionBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, replyInputId);
                    RemoteInput res = new RemoteInput.Builder(replyInputId)
                            .setLabel(button.getHint())
                            .build();
                    PendingIntent replyIntent =
                            PendingIntent.getBroadcast(context, 0,
                                    actionBuilder.build(),
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Action.Builder replyButtonBuilder = new NotificationCompat.Action.Builder(0, button.getName(), replyIntent);
                    replyButtonBuilder.addRemoteInput(res);
                    replyButtonBuilder.setAllowGeneratedReplies(true);
                    actions.add(replyButtonBuilder.build());
                    // continue skips the shared broadcast below, because the reply action has
                    // already been added.
                    continue;
                default:
                    break;
            }
            // Open-URL, open-app and any other type end here as a plain broadcast carrying the
            // builder's parameters.
            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    actionBuilder.build(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            actions.add(new NotificationCompat.Action(0, button.getName(), intent));
        }
        return actions;
    }
}
