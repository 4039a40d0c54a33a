// Stand-in for the Firebase Cloud Messaging SDK (not served here): keeps the subscribed topics and makes a token, completing later on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Any topic name is kept here, with no check of its characters as Firebase makes.
     */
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

    /** The registration token of this app instance, made at the first call and the same afterwards. */
    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                }
                source.setResult(token);
            }
        });
        return source.getTask();
    }
}
