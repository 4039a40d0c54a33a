package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Push service click listener interface.
 */
public interface OnClickListener extends PushListener {
    /**
     * When touch and open the notification is called.
     *
     * @param message The {@link CynoVioPushMessage}.
     */
    void onClick(@NonNull CynoVioPushMessage message);
}
