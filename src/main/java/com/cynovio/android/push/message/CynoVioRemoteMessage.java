package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This is the object received when a push message is received.
 * Includes message and registered channel id.
 */
public class CynoVioRemoteMessage {
    /**
     * The message and sender ID are fixed at construction, while the channel ID can be replaced
     * through setChannelId.
     */
    private @NonNull
    final CynoVioPushMessage message;

    private @NonNull
    String channelId;

    private @Nullable
    final String senderId;

    /**
     * @param channelId The registed channel id
     * @param message   The Push Message
     * @param senderId  The sender id
     */
    public CynoVioRemoteMessage(@NonNull String channelId, @NonNull CynoVioPushMessage message, @Nullable String senderId) {
        // The values are stored as given, with no checks. senderId may be null.
        this.message = message;
        this.channelId = channelId;
        this.senderId = senderId;
    }

    /**
     * Returns channel id. This is the registed channel id.
     *
     * @return Channel id
     */
    public @NonNull
    String getChannelId() {
        return channelId;
    }

    /**
     * Sets channel id. This is the registed channel id.
     *
     * @param channelId The registed channel id
     */
    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns CynoVioPushMessage object
     *
     * @return CynoVioPushMessage object
     */
    public @NonNull
    CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * Returns the SenderID value from the push data.
     *
     * @return SenderID
     */
    public @Nullable
    String getSenderId() {
        return senderId;
    }
}
