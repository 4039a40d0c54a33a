/*
 * Shows a push message through NotificationDispatcher and reads back what the shadowed
 * notification manager recorded: the title, the text, the badge number, the channel, grouping, the
 * large icon and the buttons. The tap and button intents are then fired by hand. A service-based
 * tap is handed to the notification service built by Robolectric. An activity-based tap and button
 * are read by a plain activity run through its lifecycle. The checks cover the click or action
 * listener, the OPENED receipt on the server and the activity started.
 */
package com.cynovio.android.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushTestState;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.OnActionListener;
import com.cynovio.android.push.listener.OnClickListener;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.raldarix.HAHW.Host;
import com.raldarix.HAHW.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.Servers;

/**
 * Incoming push messages shown as notifications, and what a tap or a button of one does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application context;
    private Servers servers;
    /**
     * Records every notification posted or cancelled in this process.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        servers = Host.startServers();
        PushTestState.reset();
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() throws Exception {
        PushTestState.reset();
        servers.stop();
    }

    private CynoVioPushMessage message(String... keyValues) {
        Map<String, String> extras = new HashMap<>();
        extras.put("messageId", "m-1");
        // keyValues holds alternating keys and values, so an odd count would overrun the array; a
        // "messageId" pair would replace the default "m-1".
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.put(keyValues[i], keyValues[i + 1]);
        }
        return new CynoVioPushMessage(context, "FCM", "Hello", "New stage", extras);
    }

    private Notification show(CynoVioPushMessage message) throws InterruptedException {
        NotificationDispatcher.getInstance(context).showNotification("toast-default-channel", message, null);
        // Posting happens asynchronously, so this waits for exactly one notification before
        // reading it.
        Host.runUntil(() -> notifications.size() == 1);
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void aMessageIsShownInTheSdkChannel() throws Exception {
        Notification notification = show(message("badge", "3"));

        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New stage", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge string "3" becomes the notification number.
        assertEquals(3, notification.number);
        NotificationChannel channel = context.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId());
        // The channel actually used has the prefix checked here, which differs from the channel ID
        // passed to showNotification.
        assertTrue(channel.getId().startsWith("TOAST-"));
        assertEquals("HAHW", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // A tap opens the app with the message for analytics.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertNotNull(tap.getBundleExtra("cynovio.push.analytics.data").getParcelable("cynovio.push.message"));
    }

    @Test
    public void aMessageWithAnUnreadableBadgeOrButtonsIsStillShown() throws Exception {
        // An empty badge and a null buttons value must not stop the notification.
        Notification notification = show(message("badge", "",
                "richMessage", new JSONObject().put("buttons", JSONObject.NULL).toString()));

        assertEquals("New stage", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An empty badge reads as 0 instead of failing to parse.
        assertEquals(0, notification.number);
        assertNull(notification.actions);
    }

    @Test
    public void aReplyButtonOfARichMessageReachesTheActionListener() throws Exception {
        AtomicReference<PushAction> received = new AtomicReference<>();
        // The cast chooses which listener interface the method reference implements.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION,
                (OnActionListener) received::set);
        Notification notification = show(message("richMessage", new JSONObject()
                .put("group", new JSONObject().put("key", "stage").put("description", "Stages"))
                .put("largeIcon", new JSONObject().put("source", "icon"))
                .put("buttons", new org.json.JSONArray()
                        .put(new JSONObject().put("buttonType", "REPLY").put("name", "Reply").put("hint", "Say"))
                        .put(new JSONObject().put("buttonType", "DISMISS").put("name", "Close")))
                .toString()));
        assertEquals("stage", notification.getGroup());
        assertNotNull(notification.getLargeIcon());
        assertEquals(2, notification.actions.length);
        assertEquals("Close", notification.actions[1].title.toString());

        Notification.Action reply = notification.actions[0];
        Bundle typed = new Bundle();
        // Fills in what a user would type, under the key of the button's remote input.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        // Sending with the fill-in intent merges the typed results into the button's intent, as
        // the system does.
        reply.actionIntent.send(context, 0, fillIn);
        Host.runUntil(() -> received.get() != null);

        PushAction action = received.get();
        assertEquals(PushAction.ActionType.REPLY, action.getActionType());
        assertEquals("On my way", action.getUserText().toString());
        assertEquals("m-1", action.getMessage().getMessageId());
        assertEquals(notification.getChannelId(), action.getNotificationChannel());
        // Handling the reply removes the notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void aTapReachesTheClickListenerRecordsTheOpeningAndOpensTheApp() throws Exception {
        // An instance is needed so the receipt carries its app key.
        new CynoVioPushInstance(context, new CynoVioPushConfiguration("PUSH_APP_KEY"));
        AtomicReference<CynoVioPushMessage> clicked = new AtomicReference<>();
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION,
                (OnClickListener) clicked::set);
        CynoVioPushMessage message = message("messageDeliveryReceipt", "true",
                "messageDeliveryReceiptData", "{\"msgId\":\"m-1\"}");

        PendingIntent tap = CynoVioNotification.getServiceIntent(context, message, null);
        tap.send();
        // Firing the PendingIntent only records the service start, so the service is built from
        // that intent and started by hand.
        Intent started = shadowOf(context).getNextStartedService();
        Robolectric.buildService(CynoVioNotificationService.class, started).create().startCommand(0, 1);
        Host.runUntil(() -> clicked.get() != null && !servers.receipts().getReceipts().isEmpty());

        assertEquals("m-1", clicked.get().getMessageId());
        JSONObject receipt = servers.receipts().getReceipts().get(0);
        assertEquals("PUSH_APP_KEY", receipt.getString("appKey"));
        assertEquals("OPENED", receipt.getJSONObject("receipt").getString("event"));
        assertEquals("m-1", receipt.getJSONObject("receipt").getJSONObject("messageDeliveryReceiptData")
                .getString("msgId"));
        // After handling the tap, the app's launch activity is started.
        assertEquals(MainActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onApi31ATapAndAnOpenAppButtonAreReadOnceFromTheActivityTheyOpen() throws Exception {
        new CynoVioPushInstance(context, new CynoVioPushConfiguration("PUSH_APP_KEY"));
        CynoVioPushAnalytics.initialize(context);
        AtomicReference<CynoVioPushMessage> clicked = new AtomicReference<>();
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION,
                (OnClickListener) clicked::set);
        AtomicReference<PushAction> received = new AtomicReference<>();
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION,
                (OnActionListener) received::set);
        Notification notification = show(message("messageDeliveryReceipt", "true",
                "messageDeliveryReceiptData", "{\"msgId\":\"m-1\"}",
                "richMessage", new JSONObject().put("buttons", new org.json.JSONArray()
                        .put(new JSONObject().put("buttonType", "OPEN_APP").put("name", "Play"))).toString()));

        // The game's activity keeps process-wide state for MainActivityTest; a plain one reads alike.
        notification.contentIntent.send();
        // setup runs the activity through create, start and resume, where the message in its
        // intent is read.
        ActivityController<Activity> opened = Robolectric.buildActivity(Activity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        Host.runUntil(() -> clicked.get() != null && !servers.receipts().getReceipts().isEmpty());
        assertEquals("m-1", clicked.get().getMessageId());
        assertEquals("OPENED", servers.receipts().getReceipts().get(0).getJSONObject("receipt").getString("event"));
        // The listener result is cleared, and pausing and resuming the same activity must neither
        // call it again nor send a second receipt.
        clicked.set(null);
        opened.pause().resume();
        Host.settle();
        assertNull(clicked.get());
        assertNull(received.get());
        assertEquals(1, servers.receipts().getReceipts().size());

        // The OPEN_APP button also starts an activity; it reaches the action listener, not the
        // click listener, and removes the notification.
        notification.actions[0].actionIntent.send();
        Robolectric.buildActivity(Activity.class, shadowOf(context).getNextStartedActivity()).setup();
        Host.runUntil(() -> received.get() != null);
        assertEquals(PushAction.ActionType.OPEN_APP, received.get().getActionType());
        assertEquals("m-1", received.get().getMessage().getMessageId());
        assertEquals(0, notifications.size());
        assertNull(clicked.get());
    }
}
