/*
 * Immutable notification options, made through Builder and saved or restored as JSON. The builder
 * holds the defaults, each setter replaces one group of values, and build copies them into a new
 * instance. toJson writes every scalar value and adds the vibration pattern and sound only when
 * they are set; fromJson reads the same keys back through the builder, so toJson output can be
 * restored.
 */
package com.cynovio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How push notifications look and sound: priority, small icon, color, lights, vibration, sound, badge,
 * and whether they show while the app is in the foreground.
 */
public class CynoVioNotificationOptions {
    /**
     * Marks a light color that is not set.
     */
    private static final int NO_COLOR = Integer.MIN_VALUE;

    private final int priority;
    private final int smallIcon;
    private final int color;
    /**
     * Holds NO_COLOR unless setLights was called, and in that case lightOnMs and lightOffMs stay
     * 0.
     */
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    /**
     * The array reference from the builder is stored and returned as it is.
     */
    @Nullable
    private final long[] vibratePattern;
    @Nullable
    private final Uri sound;
    private final boolean badgeEnabled;
    private final boolean foregroundEnabled;

    private CynoVioNotificationOptions(@NonNull Builder builder) {
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.color = builder.color;
        this.lightColor = builder.lightColor;
        this.lightOnMs = builder.lightOnMs;
        this.lightOffMs = builder.lightOffMs;
        this.vibratePattern = builder.vibratePattern;
        this.sound = builder.sound;
        this.badgeEnabled = builder.badgeEnabled;
        this.foregroundEnabled = builder.foregroundEnabled;
    }

    /**
     * High priority, the app's icon, badge on, no lights, vibration pattern or sound of its own.
     */
    @NonNull
    public static CynoVioNotificationOptions newDefaultOptions() {
        // Besides the documented defaults, the color stays NotificationCompat.COLOR_DEFAULT and
        // the foreground flag stays false.
        return new Builder().build();
    }

    public int getPriority() {
        return priority;
    }

    /**
     * @return the small icon's resource ID, or 0 for the app's icon
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    public int getColor() {
        return color;
    }

    /**
     * @return the light color, or {@link Integer#MIN_VALUE} when not set
     */
    public int getLightColor() {
        return lightColor;
    }

    public int getLightOnMs() {
        return lightOnMs;
    }

    public int getLightOffMs() {
        return lightOffMs;
    }

    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // Lights are written even when unset, as the NO_COLOR value and zero durations; fromJson
        // feeds them back through setLights, which restores the unset state exactly.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("badgeEnabled", badgeEnabled)
                .put("foregroundEnabled", foregroundEnabled);
        // Optional keys are left out of the JSON when the value is null, and fromJson reads them
        // back as null through optJSONArray and has.
        if (vibratePattern != null) {
            JSONArray pattern = new JSONArray();
            for (long value : vibratePattern) {
                pattern.put(value);
            }
            json.put("vibratePattern", pattern);
        }
        if (sound != null) {
            // The URI is stored as its string form and rebuilt with Uri.parse when read.
            json.put("sound", sound.toString());
        }
        return json;
    }

    @NonNull
    static CynoVioNotificationOptions fromJson(@NonNull JSONObject json) throws JSONException {
        // Every scalar key is required: getInt and getBoolean throw JSONException when one is
        // missing, so JSON without foregroundEnabled, for example, fails instead of falling back
        // to the builder's default.
        Builder builder = new Builder()
                .setPriority(json.getInt("priority"))
                .setSmallIcon(json.getInt("smallIcon"))
                .setColor(json.getInt("color"))
                .setLights(json.getInt("lightColor"), json.getInt("lightOnMs"), json.getInt("lightOffMs"))
                .enableBadge(json.getBoolean("badgeEnabled"))
                .enableForeground(json.getBoolean("foregroundEnabled"));
        JSONArray pattern = json.optJSONArray("vibratePattern");
        if (pattern != null) {
            // Example: the array [0, 250, 250, 250] becomes a four-element long array with the
            // values in the same order.
            long[] values = new long[pattern.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = pattern.getLong(i);
            }
            builder.setVibratePattern(values);
        }
        if (json.has("sound")) {
            // The field is set directly because setSound only builds a raw-resource URI from an
            // ID, while here any stored URI string has to be restored as it is.
            builder.sound = Uri.parse(json.getString("sound"));
        }
        return builder.build();
    }

    public static class Builder {
        /**
         * Defaults for newDefaultOptions and for any setter left uncalled: high priority, small
         * icon 0, the default color, no light color, no pattern or sound, badge on, foreground
         * off.
         */
        private int priority = NotificationCompat.PRIORITY_HIGH;
        private int smallIcon;
        private int color = NotificationCompat.COLOR_DEFAULT;
        private int lightColor = NO_COLOR;
        private int lightOnMs;
        private int lightOffMs;
        @Nullable
        private long[] vibratePattern;
        @Nullable
        private Uri sound;
        private boolean badgeEnabled = true;
        private boolean foregroundEnabled;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * The color and both durations are set together; for example, (0xFF00FF00, 1000, 500)
         * stores that color with 1000 ms on and 500 ms off.
         */
        public Builder setLights(int color, int onMs, int offMs) {
            this.lightColor = color;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        public Builder setVibratePattern(@Nullable long[] vibratePattern) {
            this.vibratePattern = vibratePattern;
            return this;
        }

        /**
         * @param rawId the ID of a raw resource of the app
         */
        public Builder setSound(@NonNull Context context, int rawId) {
            this.sound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(rawId))
                    .build();
            return this;
        }

        public Builder enableBadge(boolean enabled) {
            this.badgeEnabled = enabled;
            return this;
        }

        public Builder enableForeground(boolean enabled) {
            this.foregroundEnabled = enabled;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several option sets.
         */
        public CynoVioNotificationOptions build() {
            return new CynoVioNotificationOptions(this);
        }
    }
}
