/*
 * Fixed logger settings built entirely from the LoggerSettings default constants. ConsoleSettings
 * uses them as the last fallback when nothing is fetched or stored. update does nothing, so the
 * values never change after construction.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;

/**
 * An implementation of the Settings interface for having default log settings.
 */
public class DefaultSettings extends AbstractLoggerSettings {
    private static final String NAME = "Default";

    /**
     * Constructor.
     */
    public DefaultSettings() {
        super(NAME);
        // With these constants the level, type and duplicate filters and network insights all
        // start disabled. filterLogLevel is WARN, duplicateLogExpireTime is 2, and both list
        // fields are null.
        this.apiVersion = DEFAULT_API_VERSION;
        this.normalLogEnabled = DEFAULT_ENABLED_NORMAL_LOG;
        this.sessionLogEnabled = DEFAULT_ENABLED_SESSION_LOG;
        this.crashLogEnabled = DEFAULT_ENABLED_CRASH_LOG;
        this.logLevelFilterEnabled = DEFAULT_ENABLED_LOG_LEVEL_FILTER;
        this.logTypeFilterEnabled = DEFAULT_ENABLED_LOG_TYPE_FILTER;
        this.duplicateLogFilterEnabled = DEFAULT_ENABLED_DUPLICATE_LOG_FILTER;
        this.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        this.filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        this.duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
        this.networkInsightsEnabled = DEFAULT_ENABLED_NETWORK_INSIGHTS;
        this.networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
            @NonNull String appKey) {
        // nothing to do
    }
}
