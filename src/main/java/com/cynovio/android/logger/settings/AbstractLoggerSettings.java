/*
 * Holds logger settings in package-private fields that subclasses in this package assign directly,
 * and hands them back through the LoggerSettings getters. A subclass passes its name to the
 * constructor, then either assigns fields itself or calls applySettings to copy every value from
 * another LoggerSettings. Until a subclass assigns them, apiVersion is null and the other fields
 * keep Java defaults (false, 0, null). toString prints all fields in one fixed block.
 */
package com.cynovio.android.logger.settings;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogLevel;

import java.util.List;

abstract class AbstractLoggerSettings implements LoggerSettings {
    String apiVersion = null;
    /**
     * Private, so only the constructor and applySettings set it; applySettings replaces the
     * subclass's own name with the source's. For example, a ConsoleSettings that applies a
     * DefaultSettings then reports "Default" from getName.
     */
    private String name;
    boolean normalLogEnabled;
    boolean sessionLogEnabled;
    boolean crashLogEnabled;
    boolean logLevelFilterEnabled;
    boolean logTypeFilterEnabled;
    boolean duplicateLogFilterEnabled;
    LogLevel filterLogLevel;
    List<String> filterLogTypes;
    long duplicateLogExpireTime;
    boolean networkInsightsEnabled;
    List<String> networkInsightsUrls;

    /**
     * Constructor.
     */
    AbstractLoggerSettings(@NonNull String name) {
        this.name = name;
    }

    /**
     * Applies settings each attribute.
     */
    void applySettings(@NonNull LoggerSettings settings) {
        // Every field is overwritten, name included, so nothing set earlier survives. The list
        // fields take the same references getFilterLogTypes and getNetworkInsightsUrls return,
        // with no new list made. A null from the source is stored as null.
        this.name = settings.getName();
        this.apiVersion = settings.getApiVersion();
        this.normalLogEnabled = settings.isEnabledNormalLog();
        this.sessionLogEnabled = settings.isEnabledSessionLog();
        this.crashLogEnabled = settings.isEnabledCrashLog();
        this.logLevelFilterEnabled = settings.isEnabledLogLevelFilter();
        this.logTypeFilterEnabled = settings.isEnabledLogTypeFilter();
        this.duplicateLogFilterEnabled = settings.isEnabledDuplicateLogFilter();
        this.filterLogLevel = settings.getFilterLogLevel();
        this.filterLogTypes = settings.getFilterLogTypes();
        this.duplicateLogExpireTime = settings.getDuplicateLogExpireTime();
        this.networkInsightsEnabled = settings.isEnabledNetworkInsights();
        this.networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isEnabledNormalLog() {
        return normalLogEnabled;
    }

    @Override
    public boolean isEnabledSessionLog() {
        return sessionLogEnabled;
    }

    @Override
    public boolean isEnabledCrashLog() {
        return crashLogEnabled;
    }

    @Override
    public boolean isEnabledLogLevelFilter() {
        return logLevelFilterEnabled;
    }

    @Override
    public boolean isEnabledLogTypeFilter() {
        return logTypeFilterEnabled;
    }

    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return duplicateLogFilterEnabled;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        // May be null when a subclass or applied settings left it unset; only the UserSettings
        // builder substitutes a default for null.
        return filterLogLevel;
    }

    @Override
    public List<String> getFilterLogTypes() {
        // Returns the stored reference itself, possibly null, so changing the returned list
        // changes these settings too.
        return filterLogTypes;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isEnabledNetworkInsights() {
        return networkInsightsEnabled;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        // Same as getFilterLogTypes: the stored reference, possibly null, with no copy made.
        return networkInsightsUrls;
    }

    @Override
    public String toString() {
        // Null fields such as apiVersion or either list print as "null" through string
        // concatenation rather than failing.
        return "========================= Logger Settings =========================\n"
                + "Name: " + name + "\n"
                + "-------------------------------------------------------------------\n"
                + "ApiVersion: " + apiVersion + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Normal Log: " + normalLogEnabled + "\n"
                + "Enabled Session Log: " + sessionLogEnabled + "\n"
                + "Enabled Crash Log: " + crashLogEnabled + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Level Filter: " + logLevelFilterEnabled + "\n"
                + "Filter Log Level: " + filterLogLevel + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Type Filter: " + logTypeFilterEnabled + "\n"
                + "Filter Log Types: " + filterLogTypes + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Duplicate Log Filter: " + duplicateLogFilterEnabled + "\n"
                + "Duplicated Log Expired Time: " + duplicateLogExpireTime + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Network Insights: " + networkInsightsEnabled + "\n"
                + "NetworkInsights Urls: " + networkInsightsUrls + "\n"
                + "===================================================================\n";
    }
}
