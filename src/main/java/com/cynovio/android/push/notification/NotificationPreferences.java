/*
 * Persists notification settings in a private SharedPreferences file, reached through one lazily
 * made instance bound to the application context. Options are kept as a JSON string. getOptions
 * parses it back and returns null when nothing is stored or the text does not parse, and
 * setOptions with null deletes the key. The channel ID and name are plain strings, null until
 * first set. Writes use apply, so they reach disk asynchronously while later reads in the process
 * see them at once.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the notification options (as JSON), the SDK channel's ID and its name.
 */
class NotificationPreferences {
    private static final String TAG = "NotificationPreferences";

    private static final String PREFERENCES_NAME = "com.cynovio.push.notification.preferences";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_CHANNEL_ID = "channel-id";
    private static final String KEY_CHANNEL_NAME = "channel-name";

    private static NotificationPreferences instance;

    @NonNull
    private final SharedPreferences preferences;

    /**
     * Keeping the application context means the singleton does not hold on to an activity.
     */
    static synchronized NotificationPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    CynoVioNotificationOptions getOptions() {
        String payload = preferences.getString(KEY_OPTIONS, null);
        if (payload == null) {
            return null;
        }
        try {
            // A stored payload that fails to parse is logged and treated as absent, the same as
            // never stored.
            return CynoVioNotificationOptions.fromJson(new JSONObject(payload));
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to read the notification options", e);
            return null;
        }
    }

    /**
     * Null removes the stored options.
     */
    void setOptions(@Nullable CynoVioNotificationOptions options) {
        if (options == null) {
            preferences.edit().remove(KEY_OPTIONS).apply();
            return;
        }
        try {
            // If serializing the options throws, the previously stored value stays in place.
            preferences.edit().putString(KEY_OPTIONS, options.toJson().toString()).apply();
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to store the notification options", e);
        }
    }

    @Nullable
    String getChannelId() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    void setChannelId(@NonNull String channelId) {
        preferences.edit().putString(KEY_CHANNEL_ID, channelId).apply();
    }

    @Nullable
    String getChannelName() {
        return preferences.getString(KEY_CHANNEL_NAME, null);
    }

    void setChannelName(@NonNull String channelName) {
        preferences.edit().putString(KEY_CHANNEL_NAME, channelName).apply();
    }
}
