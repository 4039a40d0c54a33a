// Stand-in for the EasyNDK bridge (not served here): calls the receiver's handlers for native messages and keeps the messages sent to the native side.
package com.easyndk.classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class AndroidNDKHelper {

    /** One message the Java side sent to the native side; json is null when it sent no parameters. */
    public static final class Message {
        public final String name;
        public final String json;

        Message(String name, String json) {
            this.name = name;
            this.json = json;
        }

        @Override
        public String toString() {
            return json == null ? name : name + " " + json;
        }
    }

    /** Told of each outgoing message as it is sent (a launcher prints them). */
    public interface Listener {
        void onMessage(Message message);
    }

    private static final List<Message> messages = new ArrayList<>();
    private static Object receiver;
    private static Listener listener;

    private AndroidNDKHelper() {
    }

    public static void SetNDKReciever(Object callReceiver) {
        receiver = callReceiver;
    }

    /**
     * Kept and passed to the listener, not handed to native code as the EasyNDK bridge does.
     */
    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Message message = new Message(methodToCall, paramList == null ? null : paramList.toString());
        Listener current;
        synchronized (messages) {
            messages.add(message);
            current = listener;
        }
        if (current != null) {
            current.onMessage(message);
        }
    }

    /**
     * The native side's call: runs the receiver's public method name(JSONObject). A null or blank
     * json is passed as {}. Call it on the
     * main thread, as the engine's GL thread hands it over.
     */
    public static void receiveCppMessage(String name, String json) {
        Object target = receiver;
        if (target == null) {
            throw new IllegalStateException("No NDK receiver is set");
        }
        JSONObject params;
        try {
            params = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad JSON for " + name + ": " + json, e);
        }
        Method method;
        try {
            method = target.getClass().getMethod(name, JSONObject.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No handler named " + name, e);
        }
        try {
            method.invoke(target, params);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public static void setListener(Listener messageListener) {
        synchronized (messages) {
            listener = messageListener;
        }
    }
}
