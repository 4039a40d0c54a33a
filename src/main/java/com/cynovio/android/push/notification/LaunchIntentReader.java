package com.cynovio.android.push.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.BaseNotificationAction;
import com.cynovio.android.push.notification.action.NotificationActionIntent;

/**
 * From API 31 a tap on a notification and an open-app button start the app's activity directly, with the
 * "cynovio.push.analytics.data" bundle on its intent. When that activity resumes, the bundle is taken off
 * the intent, so it is read once, and handled as {@link CynoVioNotificationService} handles a tap and
 * {@link com.cynovio.android.push.notification.action.NotificationActionReceiver} a button.
 */
public final class LaunchIntentReader implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
    private static final String EXTRA_ANALYTICS_DATA = "cynovio.push.analytics.data";
    private static final String EXTRA_MESSAGE = "cynovio.push.message";
    private static final String EXTRA_ACTION_DATA = "cynovio.push.action.data";

    private static boolean registered;

    private LaunchIntentReader() {
    }

    /**
     * Starts reading the intents of the application's activities; a second call does nothing.
     */
    public static synchronized void register(@NonNull Context context) {
        // The tracker is initialized on every call; only the registration is guarded. The
        // application context must be an Application, or the cast throws.
        ActivityLifecycleTracker.initialize((Application) context.getApplicationContext());
        if (!registered) {
            registered = true;
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new LaunchIntentReader());
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The intent is read on every resume, but a tap's bundle is found only the first time.
        Intent intent = activity.getIntent();
        Bundle analyticsData = intent == null ? null : intent.getBundleExtra(EXTRA_ANALYTICS_DATA);
        if (analyticsData == null) {
            return;
        }
        // Removed before handling, so resuming the same activity again (back from another screen,
        // say) does not report the tap twice.
        intent.removeExtra(EXTRA_ANALYTICS_DATA);
        CynoVioPushMessage message = analyticsData.getParcelable(EXTRA_MESSAGE);
        Bundle actionData = analyticsData.getBundle(EXTRA_ACTION_DATA);
        // The action data holds the extras of a button's broadcast but its message.
        if (actionData != null) {
            Intent actionIntent = new Intent().putExtras(actionData).putExtra(EXTRA_MESSAGE, message);
            new BaseNotificationAction().handle(activity, new NotificationActionIntent(actionIntent));
        } else if (message != null) {
            CynoVioNotificationService.onClick(activity, message);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
