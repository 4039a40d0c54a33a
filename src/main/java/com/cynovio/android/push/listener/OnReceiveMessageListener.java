package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Push service received message listener interface.
 */
public interface OnReceiveMessageListener extends PushListener {
    /**
     * When receive push event is called.
     *
     * @param message      The {@link CynoVioPushMessage}.
     * @param isForeground The {@code Boolean} value of whether application is foreground or not.
     */
    void onReceive(@NonNull CynoVioPushMessage message, boolean isForeground);
}
