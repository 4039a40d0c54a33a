/*
 * Stores analytics events in a file-backed queue and sends them to the server on a background
 * thread while the network is connected. enqueue checks each event and hands it to the executor,
 * which calls the blocking put so callers never wait for space. SenderThread peeks at the head of
 * the queue, sends it with AnalyticsSender and removes it only when send returns true, so a false
 * result makes the same event be sent again on the next pass. The network receiver starts and
 * stops the sender, and both paths lock this to share the senderThread field.
 */
package com.cynovio.android.push.analytics.nncka;

import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.network.NetworkReceiver;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.queue.BlockingObjectQueue;
import com.cynovio.android.push.analytics.queue.QueueFile;
import com.cynovio.android.push.concurrent.NamedExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Dispatcher class for analytics data transfer.
 */
public class AnalyticsDispatcher {
    private final static String QUEUE_DIR = "cynovio/push/analytics-queue";
    /**
     * 20 * 1024 = 20480 is passed to QueueFile as its second argument; put waits while
     * remainingCapacity is below the space an event needs.
     */
    private final static int MAX_QUEUE_SIZE = 20 * 1024;
    private static final String TAG = "nnckd";

    private static AnalyticsDispatcher instance;
    private final Executor executor = new NamedExecutor("push-analytics").getExecutor();

    private final BlockingObjectQueue<AnalyticsEvent> queue;

    @Nullable
    private SenderThread senderThread;

    /**
     * Static synchronization means only one instance is built, using the first caller's context.
     * If the constructor throws IOException, instance stays null and the next call tries again.
     */
    synchronized public static AnalyticsDispatcher getInstance(@NonNull Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsDispatcher(context);
        }

        return instance;
    }

    private AnalyticsDispatcher(@NonNull Context context) throws IOException {
        final File file = new File(context.getFilesDir(), QUEUE_DIR);
        final QueueFile queueFile = new QueueFile(file, MAX_QUEUE_SIZE, true);
        this.queue = new BlockingObjectQueue<>(queueFile, new AnalyticsEventSerializer());

        // The sender thread and the receiver keep this application context, not the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        // The receiver handles later connectivity changes; this check handles the state at
        // construction time.
        if (NetworkManager.isConnected(appContext)) {
            startSender(appContext);
        }

        NetworkManager.registerReceiver(appContext, new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo info) {
                // A null NetworkInfo counts as disconnected and stops the sender.
                final boolean isConnected = info != null && info.isConnected();
                if (isConnected) {
                    startSender(appContext);
                } else {
                    stopSender();
                }
            }
        });
    }

    /**
     * Enqueue the event.
     *
     * @param event The event object.
     */
    @AnyThread
    public void enqueue(final @NonNull AnalyticsEvent event) {
        // Invalid events are dropped here without a log entry.
        if (!event.isValid()) {
            return;
        }

        // put can block until the queue has room, so it runs on the executor rather than on the
        // caller's thread. If it is interrupted, the event is logged and lost.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    PushLog.e(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private void startSender(@NonNull Context appContext) {
        synchronized (this) {
            // A Thread can be started only once, so a thread that has ended or been interrupted is
            // replaced with a new one.
            if (senderThread == null || !senderThread.isRunning()) {
                senderThread = new SenderThread(appContext);
                senderThread.start();
            }
        }
    }

    private void stopSender() {
        synchronized (this) {
            if (senderThread != null) {
                // terminate only interrupts the thread, so a send already in progress may finish
                // first. Clearing the field makes the next startSender create a fresh thread.
                senderThread.terminate();
                senderThread = null;
            }
        }
    }

    private class SenderThread extends Thread {
        @NonNull
        private final Context context;

        SenderThread(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            while (isRunning()) {
                try {
                    // Blocks until the queue is non-empty and leaves the head in place, so the
                    // event survives if the send fails.
                    final AnalyticsEvent event = queue.awaitPeek();
                    if (event != null && event.isValid()) {
                        final AnalyticsSender analyticsSender = new AnalyticsSender(context, event);
                        // send returns false only for a non-success HTTP status. The event then
                        // stays at the head and is retried after the pause below.
                        if (analyticsSender.send()) {
                            queue.remove();
                        } else {
                            PushLog.e(TAG, "Failed to send analytics event. remaining event count is " + queue.size());
                        }
                    }
                    // The 10 ms sleep paces the loop, which matters most when the same failing
                    // event is retried over and over.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // here; otherwise isRunning would stay true and the loop would not exit.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean isRunning() {
            // isAlive is false before start, so a thread that was built but not started also
            // counts as not running.
            return isAlive() && !isInterrupted();
        }

        void terminate() {
            interrupt();
        }
    }
}
