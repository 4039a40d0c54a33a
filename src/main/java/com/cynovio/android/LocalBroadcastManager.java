/*
 * Wraps the shared androidx local broadcast manager so that the SDK sends and receives in-process
 * intents through one small interface, with no system-wide delivery.
 */
package com.cynovio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * The SDK's in-process broadcasts, sent through androidx's LocalBroadcastManager.
 */
public class LocalBroadcastManager {
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(@NonNull Context context) {
        this.manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * Each call makes a new wrapper, but all of them share the per-process androidx manager, so a
     * receiver registered through one wrapper can be unregistered or reached through another.
     */
    @NonNull
    public static LocalBroadcastManager getInstance(@NonNull Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /**
     * Returns true only when at least one registered receiver's filter matched the intent.
     */
    public boolean sendBroadcast(@NonNull Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
