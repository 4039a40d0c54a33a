/*
 * Creates one random session ID once an Activity has been created. start generates the ID at once
 * if ActivityLifecycleTracker already counts a created Activity. Otherwise it waits for the first
 * onActivityCreated. Until then isStarted returns false and getSessionId returns null.
 */
package com.cynovio.android.crash.nncca;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;

import java.util.UUID;

/**
 * 세션 정보를 관리합니다.
 */
public abstract class SessionManager implements Session {
    private boolean started = false;
    private String sessionId;

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void start() {
        // With any Activity already created, the session begins immediately and no callback is
        // registered.
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            generateSession();
            return;
        }

        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
                // The callback unregisters itself first, so only the first created Activity
                // triggers generation.
                ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);

                generateSession();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void generateSession() {
        // Once started, later calls return here and keep the existing ID, even if start is called
        // again.
        if (started) {
            return;
        }

        // 세션 ID 생성
        sessionId = UUID.randomUUID().toString();

        // Subclasses are notified before started is set, so during this hook isStarted still
        // returns false while getSessionId already returns the new ID.
        onSessionGenerated(sessionId);

        started = true;
    }

    /**
     * Called exactly once per manager with the newly created, non-null ID.
     */
    protected abstract void onSessionGenerated(@NonNull String sessionId);
}
