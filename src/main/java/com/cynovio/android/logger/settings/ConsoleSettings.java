/*
 * Loads logger settings from the console server and keeps a stored copy to fall back on. update
 * calls fetchSettings, which requests a SettingsResponse and writes each field from it. On success
 * the settings are saved through PreferencesSettingsStore under the app key. On failure the last
 * saved settings, or DefaultSettings when none load, are copied in with applySettings. Because the
 * request blocks, update must run off the UI thread.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsResponse;
import com.cynovio.android.util.Validate;

import org.json.JSONException;

/**
 * An implementation of the Settings interface for get log settings from console.
 */
public class ConsoleSettings extends AbstractLoggerSettings {
    private static final String NAME = "Console";

    /**
     * Constructor.
     */
    public ConsoleSettings() {
        super(NAME);
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
            @NonNull String appKey) {

        // A save that throws JSONException is only printed. The fetched values still apply in
        // memory; they are just not stored for a later fallback.
        if (fetchSettings(apiVersion, serviceZone, appKey)) {
            try {
                PreferencesSettingsStore.save(context, appKey, this);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            LoggerSettings fallbackSettings = null;
            try {
                fallbackSettings = PreferencesSettingsStore.load(context, appKey);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // Both a load that returns null and a load that throws land here, so applySettings
            // always gets a non-null source.
            if (fallbackSettings == null) {
                fallbackSettings = new DefaultSettings();
            }

            // Overwrites every field, which also discards any values fetchSettings wrote before it
            // failed. It sets name to the fallback's name, such as "Default".
            applySettings(fallbackSettings);
        }
    }

    /**
     * Requests settings from the console server, and sets the applicable settings. Because a synchronous method that
     * communicates with the server it should be called from the worker thread.
     */
    @WorkerThread
    private boolean fetchSettings(@NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
            @NonNull String appKey) {

        Validate.runningNotOnUiThread(
                ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the " +
                        "worker thread");

        try {
            SettingsResponse settingsResponse = SettingsApi.requestSettings(apiVersion, serviceZone, appKey);

            // Fields are assigned one at a time. If a call in this block throws partway, the
            // earlier fields already hold new values, and update then resets all of them through
            // the fallback path.
            this.apiVersion = settingsResponse.getApiVersion();
            this.normalLogEnabled = settingsResponse.isNormalLogEnabled();
            this.sessionLogEnabled = settingsResponse.isSessionLogEnabled();
            this.crashLogEnabled = settingsResponse.isCrashLogEnabled();

            SettingsResponse.LogLevelFilterConfig logLevelFilterConfig = settingsResponse.getLogLevelFilterConfig();
            this.logLevelFilterEnabled = logLevelFilterConfig.isEnabled();
            this.filterLogLevel = logLevelFilterConfig.getLevel();

            SettingsResponse.LogTypeFilterConfig logTypeFilterConfig = settingsResponse.getLogTypeFilterConfig();
            this.logTypeFilterEnabled = logTypeFilterConfig.isEnabled();
            this.filterLogTypes = logTypeFilterConfig.getTypes();

            SettingsResponse.DuplicateLogFilterConfig duplicateLogFilterConfig = settingsResponse.getDuplicateLogFilterConfig();
            this.duplicateLogFilterEnabled = duplicateLogFilterConfig.isEnabled();
            this.duplicateLogExpireTime = duplicateLogFilterConfig.getExpireTime();

            this.networkInsightsEnabled = settingsResponse.isNetworkInsightsEnabled();
            this.networkInsightsUrls = settingsResponse.getNetworkInsightsUrls();
            return true;
        }
        catch (SettingsException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
