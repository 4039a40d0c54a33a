/*
 * Checks where ConsoleSettings.update takes its values from, and reads the source from getName.
 * While the server answers, the values come from it ("Console"). Once the server stops, the same
 * key gets the values saved from that answer ("Preferences"). A key never fetched gets built-in
 * defaults ("Default"). The three update calls must run in this order, because the second one
 * depends on what the first one stored.
 */
package com.cynovio.android.logger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsComeFromTheServerThenFromPreferencesThenDefaults() throws Exception {
        Servers servers = Host.startServers();
        servers.logs().registerSettings("key-settings", new JSONObject("{apiVersion: '3.1.0',"
                + " normalLog: false, sessionLog: true, crashLog: true,"
                + " logLevelFilter: {enable: true, logLevel: 'ERROR'},"
                + " logTypeFilter: {enable: true, logTypes: ['NOISE']},"
                + " duplicateLogFilter: {enable: true, expireTime: 5},"
                + " networkInsights: {enable: false}}"));
        LoggerSettings fromServer = update("key-settings");
        servers.stop();
        // The servers are down by now, so matching values can only come from what the previous
        // call saved.
        LoggerSettings fromPreferences = update("key-settings");
        // This key was never fetched, so neither the server nor the preferences have anything for
        // it.
        LoggerSettings defaults = update("key-never-fetched");

        assertEquals("Console", fromServer.getName());
        assertEquals("Preferences", fromPreferences.getName());
        for (LoggerSettings settings : Arrays.asList(fromServer, fromPreferences)) {
            assertEquals("3.1.0", settings.getApiVersion());
            assertFalse(settings.isEnabledNormalLog());
            assertTrue(settings.isEnabledLogLevelFilter());
            assertEquals(LogLevel.ERROR, settings.getFilterLogLevel());
            assertEquals(Arrays.asList("NOISE"), settings.getFilterLogTypes());
            assertEquals(5, settings.getDuplicateLogExpireTime());
            // networkInsights is disabled in the registered settings, and that reads as no URLs at
            // all.
            assertNull(settings.getNetworkInsightsUrls());
        }
        assertEquals("Default", defaults.getName());
        assertTrue(defaults.isEnabledNormalLog());
        assertFalse(defaults.isEnabledLogLevelFilter());
        // The default threshold is WARN even though the level filter is off by default.
        assertEquals(LogLevel.WARN, defaults.getFilterLogLevel());
    }

    private LoggerSettings update(String appKey) throws Exception {
        // update runs on a worker thread, and the filled settings object is handed back once it
        // returns.
        return Host.onWorkerThread(() -> {
            ConsoleSettings settings = new ConsoleSettings();
            settings.update(context, ApiVersion.V3, ServiceZone.REAL, appKey);
            return settings;
        });
    }
}
