/*
 * Reads the result object of a settings answer lazily: each getter looks up its field when called,
 * so a missing or mistyped field throws JSONException at that call and not when the response is
 * made. The filter getters wrap nested objects in small holder classes. Of all the fields read,
 * only the network insights URL list may be absent.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logger settings the server answered with. A missing field throws {@link JSONException}.
 */
public class SettingsResponse {
    @NonNull
    private final JSONObject json;

    /**
     * Package-private, so within the shown code only SettingsApi makes one, from the answer's
     * result object.
     */
    SettingsResponse(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public String getApiVersion() throws JSONException {
        return json.getString("apiVersion");
    }

    public boolean isNormalLogEnabled() throws JSONException {
        return json.getBoolean("normalLog");
    }

    public boolean isSessionLogEnabled() throws JSONException {
        return json.getBoolean("sessionLog");
    }

    public boolean isCrashLogEnabled() throws JSONException {
        return json.getBoolean("crashLog");
    }

    @NonNull
    public LogLevelFilterConfig getLogLevelFilterConfig() throws JSONException {
        JSONObject filter = json.getJSONObject("logLevelFilter");
        // An unknown level name falls back to WARN, so "verbose" gives WARN; a missing logLevel
        // key still throws, because getString is used.
        return new LogLevelFilterConfig(filter.getBoolean("enable"),
                LogLevel.toLevel(filter.getString("logLevel"), LogLevel.WARN));
    }

    @NonNull
    public LogTypeFilterConfig getLogTypeFilterConfig() throws JSONException {
        JSONObject filter = json.getJSONObject("logTypeFilter");
        // The types come back as a new list in the array's order; an empty array gives an empty
        // list.
        return new LogTypeFilterConfig(filter.getBoolean("enable"), toList(filter.getJSONArray("logTypes")));
    }

    @NonNull
    public DuplicateLogFilterConfig getDuplicateLogFilterConfig() throws JSONException {
        JSONObject filter = json.getJSONObject("duplicateLogFilter");
        // The expire time is kept in seconds, as the server sends it.
        return new DuplicateLogFilterConfig(filter.getBoolean("enable"), filter.getLong("expireTime"));
    }

    public boolean isNetworkInsightsEnabled() throws JSONException {
        // Throws when the networkInsights object is missing, even though its urls list inside is
        // optional.
        return json.getJSONObject("networkInsights").getBoolean("enable");
    }

    @Nullable
    public List<String> getNetworkInsightsUrls() throws JSONException {
        JSONArray urls = json.getJSONObject("networkInsights").optJSONArray("urls");
        // Null means no urls array was sent, unlike an empty array, which gives an empty list.
        return urls != null ? toList(urls) : null;
    }

    @NonNull
    private static List<String> toList(@NonNull JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * The level is never null, since getLogLevelFilterConfig falls back to WARN.
     */
    public static class LogLevelFilterConfig {
        private final boolean enabled;
        @NonNull
        private final LogLevel level;

        LogLevelFilterConfig(boolean enabled, @NonNull LogLevel level) {
            this.enabled = enabled;
            this.level = level;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @NonNull
        public LogLevel getLevel() {
            return level;
        }
    }

    public static class LogTypeFilterConfig {
        private final boolean enabled;
        @NonNull
        private final List<String> types;

        LogTypeFilterConfig(boolean enabled, @NonNull List<String> types) {
            this.enabled = enabled;
            this.types = types;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @NonNull
        public List<String> getTypes() {
            // Returns the list that toList built, not a copy, so callers share it.
            return types;
        }
    }

    public static class DuplicateLogFilterConfig {
        private final boolean enabled;
        private final long expireTime;

        DuplicateLogFilterConfig(boolean enabled, long expireTime) {
            this.enabled = enabled;
            this.expireTime = expireTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @return seconds
         */
        public long getExpireTime() {
            return expireTime;
        }
    }
}
