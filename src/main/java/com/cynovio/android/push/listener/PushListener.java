package com.cynovio.android.push.listener;

/**
 * A push listener, registered in {@link PushListenerManager} under its {@link Type}.
 */
public interface PushListener {
    enum Type {
        RECEIVE_MESSAGE,
        RECEIVE_ACTION,
        CLICK_NOTIFICATION
    }
}
