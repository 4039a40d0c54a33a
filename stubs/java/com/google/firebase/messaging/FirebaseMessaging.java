// Stand-in for the Firebase Cloud Messaging SDK (not served here): keeps the subscribed topics, completing later on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(final String topic) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (topics) {
                topics.add(topic);
            }
            source.setResult(null);
        });
        return source.getTask();
    }

    /** Test hook: the topics subscribed so far, in order. */
    public List<String> getTopics() {
        synchronized (topics) {
            return new ArrayList<>(topics);
        }
    }
}
