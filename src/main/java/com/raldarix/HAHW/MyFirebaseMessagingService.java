/*
 * Handles Firebase Cloud Messaging callbacks for the app. When a message arrives,
 * onMessageReceived logs it, enqueues a one-time MyWorker job if the data payload has any entries,
 * and then posts a local notification built from the data keys "title" and "msg". Tapping that
 * notification opens MainActivity. The notification paths read the channel id and name from string
 * resources, and on Android O and later they create that channel before posting, because posting
 * to a channel that does not exist shows nothing there. onNewToken logs each refreshed
 * registration token and hands it to sendRegistrationToServer.
 */
package com.raldarix.HAHW;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";



    /**
     * Runs for every incoming message. sendNotification is reached whether or not the message has
     * a data or notification payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The job is scheduled only when the data map has at least one entry. A message that
        // carries only a notification payload skips it.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // For long-running tasks (10 seconds or more) use WorkManager.
            scheduleJob();

        }

        // getNotification() is null for data-only messages, so the body is read only after this
        // check.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated. See sendNotification method below.
        sendNotification(remoteMessage);
    }



    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Builds a one-time request for MyWorker with no input data or constraints and enqueues it, so
     * WorkManager runs doWork once in the background.
     */
    private void scheduleJob() {
        // [START dispatch_job]
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        WorkManager.getInstance().beginWith(work).enqueue();
        // [END dispatch_job]
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {

    }




    /**
     * Builds and posts one notification from the data payload. If a key is absent, the map returns
     * null and the title or text is left unset.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished and that instance is brought forward instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and request code 0 is shared by
        // every notification posted here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String title = remoteMessage.getData().get("title");
        String msg = remoteMessage.getData().get("msg");

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT matches the builder's PRIORITY_DEFAULT. Creating a channel whose
            // id already exists does not add a second channel, so repeating this for each message
            // is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id comes from getRand, so it is between 0 and 99. Posting with an id that is already
        // showing replaces that notification rather than adding another.
        notificationManager.notify(getRand() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Works like sendNotification, but strips markup from the message and uses BigTextStyle so the
     * expanded notification shows the full text instead of one truncated line.
     */
    private void sendNotificationBigText(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        String title = remoteMessage.getData().get("title");
        String msg = remoteMessage.getData().get("msg");
        // The pattern removes simple tags, with or without attributes or a self-closing slash. For
        // example, "<b>Hi</b><br/>there" becomes "Hithere", and the text between tags is kept.
        msg = msg.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(getRand() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * A new Random is seeded on each call, and nextInt(100) returns a value from 0 to 99
     * inclusive.
     */
    private int getRand() {
        Random random = new Random();
        int rand = random.nextInt(100);
        return rand;
    }

}
