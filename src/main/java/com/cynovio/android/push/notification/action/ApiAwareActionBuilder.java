/*
 * Turns a message's button list into notification actions for API 31 and above, choosing per
 * button type how a tap is delivered. URL and app buttons wrap an activity intent directly, and
 * createActivityPendingIntent attaches the message and action details to it as an analytics
 * bundle. Reply buttons get a RemoteInput and a mutable broadcast, and every other type becomes an
 * immutable broadcast from the action intent builder. Buttons are processed in list order, and a
 * URL button with no link is dropped, so the result may hold fewer actions than the input.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.S)
public class ApiAwareActionBuilder implements ActionBuilder {
    @NonNull
    @Override
    public Collection<NotificationCompat.Action> createActions(@NonNull List<ButtonInfo> infos, @NonNull Context context, int notificationId, @NonNull String channel, @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : infos) {
            ButtonInfo.ButtonType buttonType = button.getButtonType();

            Intent intent;
            PendingIntent buttonIntent;

            // The builder carries type, notification id, channel and message for every button, but
            // only the reply and fall-through paths turn it into a broadcast intent; the URL and
            // app paths ignore it.
            NotificationActionIntent.ActionIntentBuilder actionBuilder = new NotificationActionIntent.ActionIntentBuilder(context)
                    .setActionType(PushAction.ActionType.from(buttonType))
                    .setNotificationId(notificationId)
                    .setChannel(channel)
                    .setMessage(message);

            switch (buttonType) {
                case OPEN_URL:
                    String url = button.getLink();
                    // An empty link would produce a view intent with no target, so the button is
                    // logged and skipped rather than added.
                    if (TextUtil.isEmpty(url)) {
                        PushLog.e("OPEN_URL", "url is empty.");
                        continue;
                    }

                    intent = NotificationUtils.getOpenURLIntent(url);
                    // Starting the activity straight from the PendingIntent, instead of through a
                    // broadcast, keeps the tap within Android 12's rules against notification
                    // trampolines.
                    buttonIntent = createActivityPendingIntent(notificationId, PushAction.ActionType.from(buttonType).toString(), channel, message, intent, context);
                    actions.add(new NotificationCompat.Action(0, button.getName(), buttonIntent));
                    continue;
                case OPEN_APP:
                    intent = NotificationUtils.getLaunchIntentForPackage(context);
                    buttonIntent = createActivityPendingIntent(notificationId, PushAction.ActionType.from(buttonType).toString(), channel, message, intent, context);
                    actions.add(new NotificationCompat.Action(0, button.getName(), buttonIntent));
                    continue;
                case REPLY:
                    // A fresh random key for each reply button names the RemoteInput. It is also
                    // passed as a parameter, so the receiver can read the typed text back with the
                    // same key.
                    String replyInputId = UUID.randomUUID().toString();
                    actionBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, replyInputId);
                    RemoteInput res = new RemoteInput.Builder(replyInputId)
                            .setLabel(button.getHint())
                            .build();

                    int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        // The system writes the reply text into the intent when it fires, and on
                        // API 31 and above that requires a mutable PendingIntent.
                        flag |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent replyIntent =
                            PendingIntent.getBroadcast(context, 0,
                                    actionBuilder.build(),
                                    flag);

                    NotificationCompat.Action.Builder replyButtonBuilder = new NotificationCompat.Action.Builder(0, button.getName(), replyIntent);
                    replyButtonBuilder.addRemoteInput(res);
                    replyButtonBuilder.setAllowGeneratedReplies(true);
                    actions.add(replyButtonBuilder.build());
                    continue;
                default:
                    break;
            }
            // Types other than URL, app and reply end here; the immutable flag is allowed because
            // nothing has to be filled in when the button is tapped.
            buttonIntent =
                    PendingIntent.getBroadcast(context, 0,
                            actionBuilder.build(),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(new NotificationCompat.Action(0, button.getName(), buttonIntent));
        }
        return actions;
    }

    /**
     * Modifies the given intent in place. The "cynovio.push.analytics.data" bundle holds the
     * message and a nested "cynovio.push.action.data" bundle with type, notification id and
     * channel.
     */
    @NonNull
    private PendingIntent createActivityPendingIntent(int notificationId, @NonNull String actionType, @NonNull String channel, @NonNull CynoVioPushMessage message, @NonNull Intent intent, @NonNull Context context) {
        // The activity that receives the tap reads these extras, so the key names here must stay
        // in step with that reader.
        final Bundle analyticsData = new Bundle();
        analyticsData.putParcelable("cynovio.push.message", message);

        final Bundle actionData = new Bundle();
        actionData.putString("cynovio.push.action.type", actionType);
        actionData.putInt("cynovio.push.action.notification.id", notificationId);
        actionData.putString("cynovio.push.action.notification.channel", channel);
        analyticsData.putBundle("cynovio.push.action.data", actionData);
        intent.putExtra("cynovio.push.analytics.data", analyticsData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A new random request code on each call keeps every button's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of another button or notification.
        return PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
