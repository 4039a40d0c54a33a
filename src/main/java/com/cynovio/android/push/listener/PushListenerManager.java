/*
 * Routes push events to the callbacks an app registers, keeping at most one listener per
 * PushListener.Type in a single process-wide instance. Apps set or clear a listener with
 * setListener. The SDK then calls onReceiveMessage, onReceiveAction or onClickNotification. Each
 * of these looks up the listener for its type and, if one is set, posts the call to the UI thread
 * through UiThreadHelper.
 */
package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class PushListenerManager {
    /**
     * The holder class is loaded, and INSTANCE created, only on the first getInstance call; class
     * initialization yields one instance even under concurrent first calls.
     */
    private static class InstanceHolder {
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }

    private PushListenerManager() {
    }

    public static PushListenerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    /**
     * A null listener removes the entry for that type, so later dispatch for that type is skipped.
     * A new listener replaces any earlier one.
     */
    public synchronized void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener) {
        if (listener != null) {
            listeners.put(type, listener);
        } else {
            listeners.remove(type);
        }
    }

    @Nullable
    public synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return listeners.get(type);
    }

    public void onReceiveMessage(@NonNull CynoVioPushMessage message, boolean isForeground) {
        // The listener is read once, before posting, so a change made afterwards does not affect
        // the queued call. The cast in run requires the listener stored under this type to
        // implement OnReceiveMessageListener, or it throws ClassCastException on the UI thread.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener) listener).onReceive(message, isForeground);
                }
            });
        }
    }

    public void onReceiveAction(@NonNull PushAction action) {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnActionListener) listener).onAction(action);
                }
            });
        }
    }

    public void onClickNotification(@NonNull CynoVioPushMessage message) {
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnClickListener) listener).onClick(message);
                }
            });
        }
    }
}
