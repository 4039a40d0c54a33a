package com.cynovio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * Receives connectivity changes with the active network, registered through
 * {@link NetworkManager#registerReceiver}.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored, and the active network is read when the broadcast is handled, so
        // subclasses get the state at that moment.
        onReceive(NetworkManager.getActiveNetworkInfo(context));
    }

    /**
     * @param info the active network, or {@code null} when there is none
     */
    public abstract void onReceive(@Nullable NetworkInfo info);
}
