/*
 * Stores logger settings as one JSON string per app key in a private SharedPreferences file, and
 * rebuilds a settings object from that string. save reads each value through the LoggerSettings
 * getters into a JSONObject and writes its text under the app key. load reads that text back and
 * parses it through the string constructor into the JSON constructor, which fills the fields
 * inherited from AbstractLoggerSettings. Any key missing from the stored JSON falls back to a
 * default, so text saved with fewer keys still loads.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to save and load settings stored in {@link SharedPreferences}.
 */
class PreferencesSettingsStore extends AbstractLoggerSettings {
    /**
     * Used both as the name given to the base class and as the end of the preference file name, so
     * changing it also moves where settings are read and written and leaves earlier saved settings
     * behind.
     */
    private static final String PREFERENCES_NAME = "Preferences";
    private static final String PREFERENCES_FILE_NAME =
        "com.pridalio.logger.LoggerSettings." + PREFERENCES_NAME;

    /**
     * The key names below are shared by save and the JSON constructor; renaming one makes values
     * saved under the old name load as defaults.
     */
    private static final String API_VERSION_KEY = "apiVersion";

    private static final String ENABLED_NORMAL_LOG_KEY = "enabledNormalLog";
    private static final String ENABLED_SESSION_LOG_KEY = "enabledSessionLog";
    private static final String ENABLED_CRASH_LOG_KEY = "enabledCrashLog";

    private static final String ENABLED_LOG_LEVEL_FILTER_KEY = "enabledLogLevelFilter";
    private static final String ENABLED_LOG_TYPE_FILTER_KEY = "enabledLogTypeFilter";
    private static final String ENABLED_DUPLICATE_LOG_FILTER_KEY = "enabledDuplicateLogFilter";
    private static final String FILTER_LOG_LEVEL_KEY = "filterLogLevel";
    private static final String FILTER_LOG_TYPES_KEY = "filterLogTypes";
    private static final String DUPLICATE_LOG_EXPIRE_TIME_KEY = "duplicateLogExpireTime";

    private static final String ENABLED_NETWORK_INSIGHTS_KEY = "enabledNetworkInsights";
    private static final String NETWORK_INSIGHTS_URLS_KEY = "networkInsightsUrls";

    /**
     * Parses the stored text first, so malformed JSON throws JSONException before any field is
     * set; load passes that exception on to its caller.
     */
    private PreferencesSettingsStore(@NonNull final String strings) throws JSONException {
        this(new JSONObject(strings));
    }

    /**
     * Each opt call returns its default when the key is absent: the three log kinds default to on,
     * the three filters to off, and the level and expire time to the base class defaults.
     */
    private PreferencesSettingsStore(@NonNull final JSONObject json) {
        super(PREFERENCES_NAME);

        apiVersion = json.optString(API_VERSION_KEY, "0.0.0");

        normalLogEnabled = json.optBoolean(ENABLED_NORMAL_LOG_KEY, true);
        sessionLogEnabled = json.optBoolean(ENABLED_SESSION_LOG_KEY, true);
        crashLogEnabled = json.optBoolean(ENABLED_CRASH_LOG_KEY, true);
        logLevelFilterEnabled = json.optBoolean(ENABLED_LOG_LEVEL_FILTER_KEY, false);
        logTypeFilterEnabled = json.optBoolean(ENABLED_LOG_TYPE_FILTER_KEY, false);
        duplicateLogFilterEnabled = json.optBoolean(ENABLED_DUPLICATE_LOG_FILTER_KEY, false);
        // The default level is used twice: its name is the fallback text when the key is missing,
        // and the level itself is the second argument to LogLevel.toLevel.
        filterLogLevel = LogLevel.toLevel(json.optString(FILTER_LOG_LEVEL_KEY, DEFAULT_FILTER_LOG_LEVEL.name()), DEFAULT_FILTER_LOG_LEVEL);
        duplicateLogExpireTime = json.optLong(DUPLICATE_LOG_EXPIRE_TIME_KEY, DEFAULT_DUPLICATE_LOG_EXPIRE_TIME);

        // Without the array, filterLogTypes keeps whatever the base class set. An empty array
        // gives an empty list. optString turns a non-string entry into text and a missing one into
        // "".
        JSONArray logTypesJson = json.optJSONArray(FILTER_LOG_TYPES_KEY);
        if (logTypesJson != null) {
            final List<String> logTypes = new ArrayList<>();

            for (int i = 0; i < logTypesJson.length(); i++) {
                logTypes.add(logTypesJson.optString(i));
            }

            filterLogTypes = logTypes;
        }

        networkInsightsEnabled = json.optBoolean(ENABLED_NETWORK_INSIGHTS_KEY, false);

        // As with the log types, a missing array leaves networkInsightsUrls as the base class set
        // it.
        final JSONArray urlsJson = json.optJSONArray(NETWORK_INSIGHTS_URLS_KEY);
        if (urlsJson != null) {
            final List<String> urls = new ArrayList<>();

            for (int i = 0; i < urlsJson.length(); i++) {
                try {
                    // An entry that getString cannot return is skipped after its stack trace is
                    // printed, so the list can come out shorter than the stored array.
                    urls.add(urlsJson.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            networkInsightsUrls = urls;
        }
    }

    /**
     * Returns null when nothing, or an empty string, is stored under appKey, so callers must
     * handle a first run with no saved settings.
     */
    @Nullable
    static LoggerSettings load(@NonNull final Context context, @NonNull final String appKey) throws JSONException {
        final String loadedJson = loadJson(context, appKey);
        if (TextUtils.isEmpty(loadedJson)) {
            return null;
        }

        return new PreferencesSettingsStore(loadedJson);
    }

    /**
     * Overwrites whatever was stored for appKey. putOpt skips null values, so a null version or
     * level leaves its key out, and a later load falls back to that key's default.
     */
    static void save(
        @NonNull final Context context,
        @NonNull final String appKey,
        @NonNull final LoggerSettings settings
    ) throws JSONException {
        final JSONObject json = new JSONObject();

        json.putOpt(API_VERSION_KEY, settings.getApiVersion());

        json.putOpt(ENABLED_NORMAL_LOG_KEY, settings.isEnabledNormalLog());
        json.putOpt(ENABLED_SESSION_LOG_KEY, settings.isEnabledSessionLog());
        json.putOpt(ENABLED_CRASH_LOG_KEY, settings.isEnabledCrashLog());
        json.putOpt(ENABLED_LOG_LEVEL_FILTER_KEY, settings.isEnabledLogLevelFilter());
        json.putOpt(ENABLED_LOG_TYPE_FILTER_KEY, settings.isEnabledLogTypeFilter());
        json.putOpt(ENABLED_DUPLICATE_LOG_FILTER_KEY, settings.isEnabledDuplicateLogFilter());
        json.putOpt(FILTER_LOG_LEVEL_KEY, settings.getFilterLogLevel());
        json.putOpt(DUPLICATE_LOG_EXPIRE_TIME_KEY, settings.getDuplicateLogExpireTime());

        // A null list writes no key, so a later load keeps the base class value; an empty list
        // writes an empty array and loads back as an empty list.
        List<String> filterLogTypes = settings.getFilterLogTypes();
        if (filterLogTypes != null) {
            final JSONArray logTypesJson = new JSONArray();

            for (String logType : filterLogTypes) {
                logTypesJson.put(logType);
            }

            json.putOpt(FILTER_LOG_TYPES_KEY, logTypesJson);
        }

        json.putOpt(ENABLED_NETWORK_INSIGHTS_KEY, settings.isEnabledNetworkInsights());

        final List<String> urls = settings.getNetworkInsightsUrls();
        if (urls != null) {
            final JSONArray urlsJson = new JSONArray();

            for (String url : urls) {
                urlsJson.put(url);
            }

            json.putOpt(NETWORK_INSIGHTS_URLS_KEY, urlsJson);
        }

        saveJson(context, appKey, json.toString());
    }

    private static String loadJson(@NonNull final Context context, @NonNull final String key) {
        return getPreferences(context).getString(key, null);
    }

    private static void saveJson(
        @NonNull final Context context,
        @NonNull final String key,
        @NonNull final String json
    ) {
        final SharedPreferences preferences = getPreferences(context);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after save already sees the new text.
        editor.apply();
    }

    private static SharedPreferences getPreferences(@NonNull final Context context) {
        // Every load and save opens this same file; app keys separate the entries inside it.
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void update(
        @NonNull final Context context,
        @NonNull final ApiVersion apiVersion,
        @NonNull final ServiceZone serviceZone,
        @NonNull final String appKey
    ) {
        // Do nothing. Preferences do not update.
    }
}
