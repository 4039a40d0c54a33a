/*
 * Checks delivery receipts end to end. An event is written to a file-backed queue under the app's
 * files while the shadowed connectivity reports offline. It is sent to the receipts server after a
 * connectivity broadcast reports online, and then removed from the queue. A second test writes a
 * serialized event into the legacy queue path and shows that initialize sends it with its own app
 * key and date, then deletes that file. Each test runs between PushTestState.reset calls so
 * singletons from another test do not carry over.
 */
package com.cynovio.android.push.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushTestState;
import com.cynovio.android.push.analytics.queue.QueueFile;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.util.DateUtils;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.Servers;

/**
 * Delivery receipts: queued in the file queue, sent to the collector while the network is up, and the old
 * SDK's queue migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {
    /**
     * Capacity given to every QueueFile opened here, both to read the live queue and to write the
     * legacy one.
     */
    private static final int QUEUE_SIZE = 20 * 1024;

    private Application context;
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        servers = Host.startServers();
        // Reset comes before the instance is created, so the new instance is not mixed with
        // singletons left by another test.
        PushTestState.reset();
        context = RuntimeEnvironment.getApplication();
        new CynoVioPushInstance(context, new CynoVioPushConfiguration("PUSH_APP_KEY"));
    }

    @After
    public void tearDown() throws Exception {
        PushTestState.reset();
        servers.stop();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A null active network reads as offline; a connected Wi-Fi network reads as online.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        // The broadcast lets receivers that watch connectivity react now rather than on their next
        // check.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private int queued(String path) throws IOException {
        // Opens the queue file afresh from disk, so the count shows what the SDK has written so
        // far.
        QueueFile queue = new QueueFile(new File(context.getFilesDir(), path), QUEUE_SIZE, false);
        queue.open();
        return queue.size();
    }

    private CynoVioPushMessage message(String receiptData) {
        Map<String, String> extras = new HashMap<>();
        extras.put("messageDeliveryReceipt", "true");
        // With null the receipt-data key is left out altogether.
        if (receiptData != null) {
            extras.put("messageDeliveryReceiptData", receiptData);
        }
        return new CynoVioPushMessage(context, "FCM", "Hello", "New stage", extras);
    }

    @Test
    public void aReceiptIsKeptWhileOfflineAndSentOnceOnline() throws Exception {
        setConnected(false);
        CynoVioPushAnalytics.initialize(context);

        CynoVioPushAnalytics.sendEvent(context,
                CynoVioPushAnalytics.getAnalyticsEvent(context, EventType.RECEIVED, message(null)));
        CynoVioPushAnalytics.sendEvent(context,
                CynoVioPushAnalytics.getAnalyticsEvent(context, EventType.RECEIVED, message("{\"msgId\":\"m-1\"}")));
        // Two events were sent but one entry is expected; the later check finds "m-1" first, so
        // the event without receipt data was not queued.
        Host.runUntil(() -> {
            try {
                return queued("cynovio/push/analytics-queue") == 1;
            } catch (IOException e) {
                // An IOException counts as not ready yet, so polling continues while the file is
                // missing or being written.
                return false;
            }
        });
        // Settling lets pending work finish, so the empty check below is not passed merely by
        // arriving too early.
        Host.settle();
        assertTrue(servers.receipts().getReceipts().isEmpty());

        setConnected(true);
        Host.runUntil(() -> !servers.receipts().getReceipts().isEmpty());

        JSONObject receipt = servers.receipts().getReceipts().get(0);
        assertEquals("PUSH_APP_KEY", receipt.getString("appKey"));
        assertEquals("RECEIVED", receipt.getJSONObject("receipt").getString("event"));
        assertEquals("m-1", receipt.getJSONObject("receipt").getJSONObject("messageDeliveryReceiptData")
                .getString("msgId"));
        // The entry leaves the queue only after it has been sent.
        Host.runUntil(() -> {
            try {
                return queued("cynovio/push/analytics-queue") == 0;
            } catch (IOException e) {
                return false;
            }
        });
        // Still exactly one receipt, so draining the queue did not send the entry a second time.
        assertEquals(1, servers.receipts().getReceipts().size());
    }

    @Test
    public void theOldSdksQueueIsSentAndDeleted() throws Exception {
        // A fixed date makes the formatted eventDateTime predictable.
        Date date = new Date(1_700_000_000_000L);
        com.pridalio.android.push.analytics.AnalyticsEvent old =
                new com.pridalio.android.push.analytics.AnalyticsEvent.Builder(context, "OPENED")
                        .setAppKey("OLD_APP_KEY")
                        .setServiceZone(ServiceZone.REAL)
                        .setPushType("FCM")
                        .setReceiptData("{\"msgId\":\"old\"}")
                        .setDate(date)
                        .build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization of the legacy event class, the form this legacy queue holds.
        new ObjectOutputStream(bytes).writeObject(old);
        // A different path from the live queue used in the first test.
        File file = new File(context.getFilesDir(), "toast/push/analytics-queue");
        QueueFile legacy = new QueueFile(file, QUEUE_SIZE, true);
        legacy.open();
        legacy.add(bytes.toByteArray());
        legacy.close();

        CynoVioPushAnalytics.initialize(context);
        // Waiting on both conditions means the event is sent before the file is checked as
        // deleted.
        Host.runUntil(() -> !servers.receipts().getReceipts().isEmpty() && !file.exists());

        JSONObject receipt = servers.receipts().getReceipts().get(0);
        assertEquals("OLD_APP_KEY", receipt.getString("appKey"));
        assertEquals("OPENED", receipt.getJSONObject("receipt").getString("event"));
        assertEquals(DateUtils.toStringFromUtcTime(date), receipt.getJSONObject("receipt").getString("eventDateTime"));
        assertFalse(file.exists());
    }
}
