package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * An implementation of the Settings interface for having settings from arguments.
 */
public class UserSettings extends AbstractLoggerSettings {
    private static final String NAME = "User";

    /**
     * Constructor.
     */
    private UserSettings() {
        // Private so instances come only from Builder; starts from the same defaults as
        // DefaultSettings, so options never set on the builder keep them.
        super(NAME);

        this.apiVersion = LoggerSettings.DEFAULT_API_VERSION;
        this.normalLogEnabled = LoggerSettings.DEFAULT_ENABLED_NORMAL_LOG;
        this.sessionLogEnabled = LoggerSettings.DEFAULT_ENABLED_SESSION_LOG;
        this.crashLogEnabled = LoggerSettings.DEFAULT_ENABLED_CRASH_LOG;
        this.logLevelFilterEnabled = LoggerSettings.DEFAULT_ENABLED_LOG_LEVEL_FILTER;
        this.logTypeFilterEnabled = LoggerSettings.DEFAULT_ENABLED_LOG_TYPE_FILTER;
        this.duplicateLogFilterEnabled = LoggerSettings.DEFAULT_ENABLED_DUPLICATE_LOG_FILTER;
        this.filterLogLevel = LoggerSettings.DEFAULT_FILTER_LOG_LEVEL;
        this.filterLogTypes = LoggerSettings.DEFAULT_FILTER_LOG_TYPES;
        this.duplicateLogExpireTime = LoggerSettings.DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
        this.networkInsightsEnabled = LoggerSettings.DEFAULT_ENABLED_NETWORK_INSIGHTS;
        this.networkInsightsUrls = LoggerSettings.DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * Creates a {@link Builder} of {@link UserSettings}.
     *
     * @return a builder of {@link UserSettings}
     */
    public static Builder newBuilder() {
        // Equivalent to new Builder(); both start from defaults.
        return new Builder();
    }

    /**
     * User settings are fixed once built; update neither fetches nor stores anything.
     */
    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
            @NonNull String appKey) {
        // nothing to do
    }

    /**
     * A builder of {@link UserSettings}. This is used to create {@link UserSettings}.
     */
    public static class Builder {
        /**
         * The builder writes straight into this one instance, and build returns it without
         * copying, so setters called after build change the settings already returned, and every
         * build call returns the same object.
         */
        private UserSettings settings;

        /**
         * Constructor.
         */
        public Builder() {
            // Each builder owns a fresh instance preloaded with defaults.
            this.settings = new UserSettings();
        }

        /**
         * Sets the flag whether normal log is enabled.
         *
         * @param normalLogEnabled the flag whether normal log is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledNormalLog(boolean normalLogEnabled) {
            this.settings.normalLogEnabled = normalLogEnabled;
            return this;
        }

        /**
         * Sets the flag whether session log is enabled.
         *
         * @param sessionLogEnabled the flag whether session log is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledSessionLog(boolean sessionLogEnabled) {
            this.settings.sessionLogEnabled = sessionLogEnabled;
            return this;
        }

        /**
         * Sets the flag whether crash log is enabled.
         *
         * @param crashLogEnabled the flag whether crash log is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledCrashLog(boolean crashLogEnabled) {
            this.settings.crashLogEnabled = crashLogEnabled;
            return this;
        }

        /**
         * Sets the flag whether loglevel filter is enabled.
         *
         * @param logLevelFilterEnabled the flag whether loglevel filter is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledLogLevelFilter(boolean logLevelFilterEnabled) {
            this.settings.logLevelFilterEnabled = logLevelFilterEnabled;
            return this;
        }

        /**
         * Sets the flag whether logtype filter is enabled.
         *
         * @param logTypeFilterEnabled the flag whether logtype filter is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledLogTypeFilter(boolean logTypeFilterEnabled) {
            this.settings.logTypeFilterEnabled = logTypeFilterEnabled;
            return this;
        }

        /**
         * Sets the flag whether duplicate log filter is enabled.
         *
         * @param duplicateLogFilterEnabled the flag whether duplicate log filter is enabled
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledDuplicateLogFilter(boolean duplicateLogFilterEnabled) {
            this.settings.duplicateLogFilterEnabled = duplicateLogFilterEnabled;
            return this;
        }

        /**
         * Sets log level of filter-target.
         *
         * @param filterLogLevel log level of filter-target
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setFilterLogLevel(LogLevel filterLogLevel) {
            // Null is accepted here and replaced with the WARN default in build.
            this.settings.filterLogLevel = filterLogLevel;
            return this;
        }

        /**
         * Sets log types of filter-target.
         *
         * @param filterLogTypes log types of filter-target
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setFilterLogTypes(List<String> filterLogTypes) {
            // The list is stored as given, not copied, so later changes to it show through.
            this.settings.filterLogTypes = filterLogTypes;
            return this;
        }

        /**
         * Sets duplicate log expiration time.
         *
         * @param duplicateLogExpireTime duplicate log expiration time.
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setDuplicateLogExpireTime(@IntRange(from = 2L) long duplicateLogExpireTime) {
            // IntRange is only a lint hint; values below 2 are still stored here and raised to 2
            // in build.
            this.settings.duplicateLogExpireTime = duplicateLogExpireTime;
            return this;
        }

        /**
         * Sets the flag whether network insights are enabled.
         *
         * @param networkInsightsEnabled the flag whether network insights are enabled.
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setEnabledNetworkInsights(boolean networkInsightsEnabled) {
            this.settings.networkInsightsEnabled = networkInsightsEnabled;
            return this;
        }

        /**
         * Sets urls to use Network Tracker.
         *
         * @param networkInsightsUrls urls to use Network Tracker.
         * @return a builder of {@link UserSettings}
         */
        public @NonNull Builder setNetworkInsightsUrls(@Nullable List<String> networkInsightsUrls) {
            // Stored as given, not copied; null is allowed and matches the default.
            this.settings.networkInsightsUrls = networkInsightsUrls;
            return this;
        }

        /**
         * Creates a {@link UserSettings} with the arguments supplied to this builder.
         *
         * @return a {@link UserSettings}
         */
        public @NonNull UserSettings build() {
            if (this.settings.filterLogLevel == null) {
                // Keeps the level non-null, e.g. setFilterLogLevel(null) yields WARN.
                this.settings.filterLogLevel = LoggerSettings.DEFAULT_FILTER_LOG_LEVEL;
            }

            // Floor of 2 on the expire time: setDuplicateLogExpireTime(0) or (-5) yields 2, while
            // 3 stays 3.
            if (this.settings.duplicateLogExpireTime < 2L) {
                this.settings.duplicateLogExpireTime = 2L;
            }

            return this.settings;
        }
    }
}
