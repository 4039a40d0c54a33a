/*
 * Clears static singletons of the push SDK through reflection, looking each class and field up by
 * name, and clears the listener for every listener type. The analytics dispatcher's sender thread
 * is read and interrupted before that dispatcher's instance field is cleared; after the field is
 * nulled, the thread can no longer be reached from here. A renamed class or field makes reset
 * throw instead of passing quietly.
 */
package com.cynovio.android.push;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;

import java.lang.reflect.Field;

/**
 * Drops the push SDK's process-wide singletons, which would otherwise keep the application, files and
 * receivers of an earlier test; a device starts each process with none of them.
 */
public final class PushTestState {
    /**
     * Static helpers only; never instantiated.
     */
    private PushTestState() {
    }

    public static void reset() throws Exception {
        Object dispatcher = get("com.cynovio.android.push.analytics.nncka.AnalyticsDispatcher", null, "instance");
        if (dispatcher != null) {
            // Reads an instance field of the live dispatcher, which is why get takes an owner.
            Thread sender = (Thread) get(dispatcher.getClass().getName(), dispatcher, "senderThread");
            if (sender != null) {
                sender.interrupt();
            }
        }
        set("com.cynovio.android.push.analytics.nncka.AnalyticsDispatcher", "instance");
        set("com.cynovio.android.push.internal.PushPreferences", "sInstance");
        set("com.cynovio.android.push.notification.NotificationDispatcher", "instance");
        set("com.cynovio.android.push.notification.NotificationChannelManager", "instance");
        set("com.cynovio.android.push.notification.NotificationPreferences", "instance");
        // Listeners are cleared through the public manager, one call per enum value, so a newly
        // added type is cleared too.
        for (PushListener.Type type : PushListener.Type.values()) {
            PushListenerManager.getInstance().setListener(type, null);
        }
    }

    private static Object get(String className, Object owner, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // With a null owner this reads a static field.
        return field.get(owner);
    }

    private static void set(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // Always writes null into a static field; an instance field would make Field.set throw for
        // the null owner.
        field.set(null, null);
    }
}
