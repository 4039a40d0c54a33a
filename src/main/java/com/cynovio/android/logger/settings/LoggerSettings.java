package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * Interface of the Logger settings.
 */
public interface LoggerSettings {
    /** default api version */
    String DEFAULT_API_VERSION = "0.0.0";

    /** default log types */
    List<String> DEFAULT_FILTER_LOG_TYPES = null;

    /** default log level */
    LogLevel DEFAULT_FILTER_LOG_LEVEL = LogLevel.WARN;

    /** default flag for normal log enabled */
    boolean DEFAULT_ENABLED_NORMAL_LOG = true;

    /** default flag for session log enabled */
    boolean DEFAULT_ENABLED_SESSION_LOG = true;

    /** default flag for crash log enabled */
    boolean DEFAULT_ENABLED_CRASH_LOG = true;

    /** default flag for log level filter enabled */
    boolean DEFAULT_ENABLED_LOG_LEVEL_FILTER = false;

    /** default flag for log type filter enabled */
    boolean DEFAULT_ENABLED_LOG_TYPE_FILTER = false;

    /** default flag for duplicate log filter enabled */
    boolean DEFAULT_ENABLED_DUPLICATE_LOG_FILTER = false;

    /** default duplicate log expiration time */
    long DEFAULT_DUPLICATE_LOG_EXPIRE_TIME = 2L;

    /** default flag for network insights enabled */
    boolean DEFAULT_ENABLED_NETWORK_INSIGHTS = false;

    /** default network insights urls */
    List<String> DEFAULT_NETWORK_INSIGHTS_URLS = null;

    /**
     * Applies the settings information.
     */
    void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
            @NonNull String appKey);

    /**
     * Returns the settings name.
     */
    String getName();

    /**
     * Returns the api version.
     */
    String getApiVersion();

    /**
     * Return true index normal log enabled, false otherwise.
     */
    boolean isEnabledNormalLog();

    /**
     * Return true index session log enabled, false otherwise.
     */
    boolean isEnabledSessionLog();

    /**
     * Return true index crash log enabled, false otherwise.
     */
    boolean isEnabledCrashLog();

    /**
     * Return true index log level filter enabled, false otherwise.
     */
    boolean isEnabledLogLevelFilter();

    /**
     * Return true index log type filter enabled, false otherwise.
     */
    boolean isEnabledLogTypeFilter();

    /**
     * Return true index duplicate log filter enabled, false otherwise.
     */
    boolean isEnabledDuplicateLogFilter();

    /**
     * Returns log level of filter-target.
     */
    LogLevel getFilterLogLevel();

    /**
     * Returns log types of filter-target.
     */
    List<String> getFilterLogTypes();

    /**
     * Returns the duplicate log expiration time.
     */
    long getDuplicateLogExpireTime();

    /**
     * Return true index network insights enabled, false otherwise.
     */
    boolean isEnabledNetworkInsights();

    /**
     * Returns the network insights monitoring urls.
     */
    List<String> getNetworkInsightsUrls();
}
