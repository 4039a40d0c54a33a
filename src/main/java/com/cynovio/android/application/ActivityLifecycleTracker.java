/*
 * Counts the application's live activities and forwards each lifecycle event to the callbacks
 * registered here. It does this through a single platform callback that initialize attaches to the
 * Application. The callback list and the count are static, so callbacks registered before
 * initialize start getting events once it runs.
 */
package com.cynovio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities of the application: counts those created and not yet destroyed, and passes each
 * lifecycle event on to the registered callbacks (which may unregister themselves while called).
 */
public class ActivityLifecycleTracker {
    /**
     * The callbacks the tracker passes events on to.
     */
    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    /**
     * A copy-on-write list, so every event is sent to a snapshot of the list. A callback may add
     * or remove callbacks while it is being called without an exception. A callback added during
     * an event only gets the next event.
     */
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    @Nullable
    private static Application application;
    private static int createdActivityCount;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts following the activities of the given application; its count starts at zero.
     */
    public static synchronized void initialize(@NonNull Application application) {
        // Calling again with the same Application returns early. Otherwise the forwarder would be
        // registered a second time, each event would reach every callback twice, and the count
        // would be reset.
        if (ActivityLifecycleTracker.application == application) {
            return;
        }
        ActivityLifecycleTracker.application = application;
        createdActivityCount = 0;

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // The count changes under the class lock, the same lock getCreatedActivityCount
                // takes. It changes before the callbacks run, so a callback's onActivityCreated
                // already sees the new activity counted.
                synchronized (ActivityLifecycleTracker.class) {
                    createdActivityCount++;
                }
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // The decrement also comes before forwarding, so onActivityDestroyed callbacks see
                // a count that no longer includes the activity being destroyed.
                synchronized (ActivityLifecycleTracker.class) {
                    createdActivityCount--;
                }
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * @return the number of activities created and not yet destroyed
     */
    public static synchronized int getCreatedActivityCount() {
        return createdActivityCount;
    }

    /**
     * This can be called at any time, even before initialize. The callback gets events from the
     * next dispatch on.
     */
    public static void registerActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }
}
