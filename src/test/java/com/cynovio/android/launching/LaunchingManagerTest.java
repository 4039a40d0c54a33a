/*
 * Tests LaunchingManager.getLaunching against the launching server from Host, always calling it on
 * a worker thread through Host.onWorkerThread. One test fetches a configuration while the server
 * runs and again after it stops, and expects the second call to return the cached copy. The other
 * test asks for an unknown project and expects null plus an error log line under tag cynovio-core.
 */
package com.cynovio.android.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.ServiceZone;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class LaunchingManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverDownFallsBackToTheCachedConfiguration() throws Exception {
        Servers servers = Host.startServers();
        servers.launching().registerConfiguration("project-cache", new JSONObject(
                "{settings: {ToastCore: {feature: {enable: true, excludeFields: ['ip']}}}}"));
        LaunchingConfig fetched = Host.onWorkerThread(() -> getLaunching("project-cache"));
        servers.stop();

        // A new LaunchingManager is built for each call, so this result can only come from a cache
        // that outlives the manager instance.
        LaunchingConfig cached = Host.onWorkerThread(() -> getLaunching("project-cache"));

        assertTrue(fetched.isFeatureEnabled());
        assertTrue(cached.isFeatureEnabled());
        assertEquals(Arrays.asList("ip"), cached.getFeatureExcludeFields());
    }

    @Test
    public void unregisteredProjectIsLoggedAndGivesNoConfiguration() throws Exception {
        Servers servers = Host.startServers();
        try {
            assertNull(Host.onWorkerThread(() -> getLaunching("project-unknown")));
        } finally {
            servers.stop();
        }

        // Only the first cynovio-core entry is checked, so an earlier log under this tag during
        // the test would make the assertions fail.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("cynovio-core").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.contains("[Android] Launching Fail - Unregistered or invalid project ID."));
        assertTrue(item.msg, item.msg.contains("errorCode=9001") && item.msg.contains("tcProjectID=project-unknown")
                && item.msg.contains("errorMessage=90404:"));
    }

    private LaunchingConfig getLaunching(String projectId) {
        return new LaunchingManager(context, ServiceZone.REAL, projectId).getLaunching();
    }
}
