/*
 * Holds the endpoint, app key and log type that IndicatorCollector uses to build its Logger.
 * forZone chooses between two preset triples by service zone.
 */
package com.cynovio.android.indicator;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;

/**
 * Configurations for sending the collected data.
 */
public class LoggerConfig {

    private static final String BASE_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String DEFAULT_KEY = "YOUR_FEATURE_APP_KEY";
    private static final String DEFAULT_LOG_TYPE = "FEATURE";

    private static final String ALPHA_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String ALPHA_KEY = "YOUR_INDICATOR_APP_KEY";
    private static final String ALPHA_LOG_TYPE = "INDICATOR";

    /**
     * Passed to the Logger as its version string, separately from the fixed ApiVersion.V3 returned
     * by getApiVersion.
     */
    private static final String API_VERSION = "v3.20180528";

    @NonNull
    private final String url;
    @NonNull
    private final String key;
    /**
     * Also set as the log's category, and if a policy's exclude types contain it, no data is sent.
     */
    @NonNull
    private final String logType;

    public LoggerConfig(@NonNull String url, @NonNull String key, @NonNull String logType) {
        this.url = url;
        this.key = key;
        this.logType = logType;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public ApiVersion getApiVersion() {
        return ApiVersion.V3;
    }

    @NonNull
    String getKey() {
        return key;
    }

    @NonNull
    public String getLogType() {
        return logType;
    }

    /**
     * Only ServiceZone.ALPHA selects the INDICATOR triple. Any other zone, including null, gets
     * the FEATURE defaults without throwing.
     */
    public static LoggerConfig forZone(@NonNull ServiceZone zone) {
        if (ServiceZone.ALPHA.equals(zone)) {
            return new LoggerConfig(ALPHA_URL, ALPHA_KEY, ALPHA_LOG_TYPE);
        }

        return new LoggerConfig(BASE_URL, DEFAULT_KEY, DEFAULT_LOG_TYPE);
    }

    @NonNull
    public String getVersion() {
        return API_VERSION;
    }
}
