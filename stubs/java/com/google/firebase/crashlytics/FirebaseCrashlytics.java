// Stand-in for the Firebase Crashlytics SDK (not served here): logs and keeps the exceptions it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;
    private final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Nothing is sent here; the exception is only logged and kept.
     */
    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded", throwable);
        synchronized (recorded) {
            recorded.add(throwable);
        }
    }

    /** Test hook: the exceptions recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** Test hook. */
    public void clearRecordedExceptions() {
        synchronized (recorded) {
            recorded.clear();
        }
    }
}
