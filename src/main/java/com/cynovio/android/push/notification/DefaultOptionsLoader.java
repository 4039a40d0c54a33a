/*
 * Reads notification defaults declared as application meta-data and turns them into a
 * CynoVioNotificationOptions object or a default channel name. The constructor fetches the
 * application's meta-data Bundle once through PackageManager. If that lookup fails, the bundle
 * stays null and each private getter returns its fallback. buildOptions first checks
 * hasDefaultOptions, then pulls each value through small typed getters and passes only the values
 * that are present to the options builder. getDefaultChannelName reads a single string key.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

class DefaultOptionsLoader {
    private static final String TAG = "nncjc";

    private static final String KEY_DEFAULT_CHANNEL_NAME = "com.pridalio.sdk.push.notification.default_channel_name";

    private static final String KEY_DEFAULT_PRIORITY = "com.pridalio.sdk.push.notification.default_priority";
    private static final String KEY_DEFAULT_SMALL_ICON = "com.pridalio.sdk.push.notification.default_small_icon";
    private static final String KEY_DEFAULT_BACKGROUND_COLOR = "com.pridalio.sdk.push.notification.default_background_color";
    private static final String KEY_DEFAULT_LIGHT_COLOR = "com.pridalio.sdk.push.notification.default_light_color";
    private static final String KEY_DEFAULT_LIGHT_ON_MS = "com.pridalio.sdk.push.notification.default_light_on_ms";
    private static final String KEY_DEFAULT_LIGHT_OFF_MS = "com.pridalio.sdk.push.notification.default_light_off_ms";
    private static final String KEY_DEFAULT_VIBRATE_PATTERN = "com.pridalio.sdk.push.notification.default_vibrate_pattern";
    private static final String KEY_DEFAULT_SOUND = "com.pridalio.sdk.push.notification.default_sound";
    private static final String KEY_BADGE_ENABLED = "com.pridalio.sdk.push.notification.badge_enabled";
    private static final String KEY_FOREGROUND_ENABLED = "com.pridalio.sdk.push.notification.foreground_enabled";

    /**
     * Sentinel for a missing int or color. Integer.MIN_VALUE is used because 0 and negative ints
     * can be real values; for example, every opaque ARGB color is a negative int.
     */
    private static final int NO_VALUE = Integer.MIN_VALUE;

    @NonNull
    private final Context context;
    /**
     * Null when the package lookup fails or the application declares no meta-data; each getter
     * then reports that no value is present.
     */
    @Nullable
    private Bundle metaData;

    @NonNull
    public static DefaultOptionsLoader create(@NonNull Context context) {
        return new DefaultOptionsLoader(context);
    }

    private DefaultOptionsLoader(@NonNull Context context) {
        // Keeps the application context, so the loader never holds on to an activity.
        this.context = context.getApplicationContext();

        ApplicationInfo appInfo;

        // If the package is not found or the info is null, the constructor returns early and
        // leaves metaData null instead of throwing.
        try {
            appInfo = this.context.getPackageManager()
                                  .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            return;
        }

        metaData = appInfo.metaData;
    }

    /**
     * True when at least one key that buildOptions reads is present. The light keys count only as
     * a full set of on time, off time and color, and the priority key alone does not count, so
     * meta-data holding only a priority yields no options.
     */
    boolean hasDefaultOptions() {
        if (metaData == null) {
            return false;
        }

        return metaData.containsKey(KEY_DEFAULT_SMALL_ICON)

               || metaData.containsKey(KEY_DEFAULT_BACKGROUND_COLOR)

               || metaData.containsKey(KEY_DEFAULT_VIBRATE_PATTERN)

               || metaData.containsKey(KEY_DEFAULT_SOUND)

               || metaData.containsKey(KEY_DEFAULT_LIGHT_ON_MS) && metaData.containsKey(KEY_DEFAULT_LIGHT_OFF_MS) && metaData.containsKey(
                KEY_DEFAULT_LIGHT_COLOR)

               || metaData.containsKey(KEY_BADGE_ENABLED)

               || metaData.containsKey(KEY_FOREGROUND_ENABLED);
    }

    @Nullable
    CynoVioNotificationOptions buildOptions() {
        // With no qualifying key, callers get null rather than an options object filled only with
        // builder defaults.
        if (hasDefaultOptions() == false) {
            return null;
        }

        CynoVioNotificationOptions.Builder builder = new CynoVioNotificationOptions.Builder();

        int priority = getIntValue(KEY_DEFAULT_PRIORITY, NO_VALUE);
        if (priority != NO_VALUE) {
            builder.setPriority(priority);
        }

        // Resource ids are positive, so a missing key, which reads as 0, skips the icon.
        int id = getSmallIconResId(KEY_DEFAULT_SMALL_ICON);
        if (id > 0) {
            builder.setSmallIcon(id);
        }

        int color = getColorValue(KEY_DEFAULT_BACKGROUND_COLOR);
        if (color != NO_VALUE) {
            builder.setColor(color);
        }

        // -1 marks a missing duration. Lights are set only when both durations are 0 or more and a
        // light color is present; for example, on=500 and off=1000 with a color gives
        // setLights(color, 500, 1000).
        int lightOnMs = getIntValue(KEY_DEFAULT_LIGHT_ON_MS, -1);
        int lightOffMs = getIntValue(KEY_DEFAULT_LIGHT_OFF_MS, -1);

        if (lightOnMs > -1 && lightOffMs > -1) {
            color = getColorValue(KEY_DEFAULT_LIGHT_COLOR);
            if (color != NO_VALUE) {
                builder.setLights(color, lightOnMs, lightOffMs);
            }
        }

        long[] pattern = getVibratePattern(KEY_DEFAULT_VIBRATE_PATTERN);
        if (pattern != null) {
            builder.setVibratePattern(pattern);
        }

        int soundId = getSoundResId(KEY_DEFAULT_SOUND);
        if (soundId > 0) {
            builder.setSound(context, soundId);
        }

        // When their keys are absent, the badge defaults to enabled and foreground display to
        // disabled.
        builder.enableBadge(getBooleanValue(KEY_BADGE_ENABLED, true));
        builder.enableForeground(getBooleanValue(KEY_FOREGROUND_ENABLED, false));

        return builder.build();
    }

    boolean hasDefaultChannelName() {
        if (metaData == null) {
            return false;
        }

        return metaData.containsKey(KEY_DEFAULT_CHANNEL_NAME);
    }

    /**
     * Null when the key is absent, the value is not a string, or the meta-data could not be read.
     */
    @Nullable
    String getDefaultChannelName() {
        return getStringValue(KEY_DEFAULT_CHANNEL_NAME);
    }

    private int getIntValue(@NonNull String key, int defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }

        return metaData.getInt(key, defaultValue);
    }

    /**
     * Accepts both integer and boolean meta-data. The int is tried first, so 1 gives true and 0
     * gives false. If the key holds a real boolean, getInt finds no int and the boolean is read
     * instead. A stored int equal to Integer.MIN_VALUE falls through to the boolean path and so to
     * the default.
     */
    private boolean getBooleanValue(@NonNull String key, boolean defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }

        int intValue = getIntValue(key, NO_VALUE);
        if (intValue != NO_VALUE) {
            return intValue != 0;
        }

        return metaData.getBoolean(key, defaultValue);
    }

    @Nullable
    private String getStringValue(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        return metaData.getString(key, null);
    }

    /**
     * Returns NO_VALUE when the key is missing, so any stored int, including a negative ARGB
     * value, counts as a color.
     */
    private int getColorValue(@NonNull String key) {
        if (metaData == null) {
            return NO_VALUE;
        }

        return metaData.getInt(key, NO_VALUE);
    }

    /**
     * 0 means no icon; any other stored int is passed on as a resource id.
     */
    private int getSmallIconResId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }

        return getIntValue(key, 0);
    }

    /**
     * The sound is given by name and resolved to an id among the raw resources; an empty or
     * missing name gives 0.
     */
    private int getSoundResId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }

        String name = metaData.getString(key, null);
        if (TextUtil.isEmpty(name)) {
            return 0;
        }

        return NotificationUtils.getResourceId(context, name, "raw");
    }

    /**
     * Accepts two forms. The first is an int resource id of an integer array; a missing array
     * resource is logged and yields null. The second is a comma-separated string such as "0, 300,
     * 200, 300", which becomes {0, 300, 200, 300} once each part is trimmed.
     */
    @Nullable
    private long[] getVibratePattern(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        long[] pattern = null;

        int id = getIntValue(key, 0);
        if (id > 0) {
            try {
                int[] pattern1 = context.getResources().getIntArray(id);
                pattern = toLongArray(pattern1);
            } catch (Resources.NotFoundException exception) {
                PushLog.e(TAG, "Failed to get array by resourceId", exception);
            }
        } else {
            String str = getStringValue(key);
            if (!TextUtil.isEmpty(str)) {
                String[] values = str.split(",");
                pattern = parseLongArray(values);
            }
        }

        return pattern;
    }

    /**
     * Widens each element to long; a null or empty array becomes null, so callers treat it as no
     * pattern.
     */
    @Nullable
    private long[] toLongArray(@Nullable int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        long[] newArray = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            newArray[i] = array[i];
        }

        return newArray;
    }

    /**
     * Long.valueOf throws NumberFormatException on a non-numeric part, and neither this method nor
     * getVibratePattern catches it.
     */
    @Nullable
    private long[] parseLongArray(@Nullable String[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        long[] newArray = new long[array.length];

        for (int i = 0; i < array.length; i++) {
            newArray[i] = Long.valueOf(array[i].trim());
        }

        return newArray;
    }
}
