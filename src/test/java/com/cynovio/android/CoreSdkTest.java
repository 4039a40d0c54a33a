/*
 * Checks, under Robolectric, what CoreSdk.initialize sets off against local collecting servers
 * from Host: feature indicator logs shaped by a launching configuration and optional policies,
 * crash logs for an uncaught exception, and session IDs tied to the first activity. setUp installs
 * a recording default handler so crash forwarding can be seen, starts the servers and gives the
 * app the project ID as manifest metadata; tearDown undoes the handler and the servers. Tests wait
 * on the servers with Host.runUntil and read logs back through logsOfType.
 */
package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Servers;

/**
 * What initialization starts for a project: launching then indicators, crash reports, sessions. Each test
 * initializes CoreSdk itself (CynoVioSdk lets the provider do it once per process) and puts back the
 * process's uncaught-exception handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {
    private static final String PROJECT_ID = "project-7";

    /**
     * Copy-on-write because the crashing thread adds to the list while the test thread reads it.
     */
    private final List<Throwable> previousHandlerCalls = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler originalHandler;
    private Servers servers;
    private Application application;

    @Before
    public void setUp() throws Exception {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Acts as the handler CoreSdk finds already installed, so a test can see whether a crash
        // is passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previousHandlerCalls.add(throwable));
        servers = Host.startServers();
        application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.cynovio.sdk.projectId", PROJECT_ID);
        // Written into the shadow package info so the SDK reads the project ID as the app's
        // manifest metadata.
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        servers.stop();
    }

    @Test
    public void initializeFetchesLaunchingThenSendsTheIndicatorsItAllows() throws Exception {
        // The configuration turns on optional policies and excludes deviceModel; the two policies
        // set below are what let userID and ip through in the log checked afterwards.
        servers.launching().registerConfiguration(PROJECT_ID, new JSONObject(
                "{settings: {ToastCore: {enableOptionalPolicy: true,"
                        + " feature: {enable: true, excludeFields: ['deviceModel'], excludeTypes: ['INDICATOR']}}}}"));
        CynoVioSdk.setUserId("player-7");
        CynoVioSdk.setOptionalPolicies(Arrays.asList("USERID", "ip"));

        CoreSdk.getInstance().initialize(application);
        // Feature logs arrive under their own key rather than the project ID, so the wait watches
        // that key.
        Host.runUntil(() -> !servers.logs().getLogs("YOUR_FEATURE_APP_KEY").isEmpty());

        JSONObject log = servers.logs().getLogs("YOUR_FEATURE_APP_KEY").get(0);
        assertEquals("FEATURE", log.getString("logType"));
        assertEquals("FEATURE", log.getString("category"));
        assertEquals("v3.20180528", log.getString("logVersion"));
        assertEquals("1.1.0", log.getString("toastSDKVersion"));
        assertEquals(PROJECT_ID, log.getString("tcProjectID"));
        assertEquals(application.getPackageName(), log.getString("appIdentifier"));
        // Optional fields named by the policies, whatever their case.
        assertEquals("player-7", log.getString("userID"));
        assertTrue(log.has("ip"));
        // Excluded by the configuration, or optional and not among the policies.
        assertFalse(log.has("deviceModel"));
        assertFalse(log.has("appDetail"));
        assertFalse(log.has("macAddr"));
    }

    @Test
    public void uncaughtExceptionIsSentAsCrashLogThenPassedToThePreviousHandler() throws Exception {
        CoreSdk.getInstance().initialize(application);

        long start = System.currentTimeMillis();
        crashAThread("boom");

        // The crashing thread is let go once the log reached the collector, not after the 10 s limit.
        assertTrue(System.currentTimeMillis() - start < 8000);
        // Exactly one call shows the throwable was forwarded once to the handler that was in place
        // before initialization.
        assertEquals(1, previousHandlerCalls.size());
        assertEquals("boom", previousHandlerCalls.get(0).getMessage());
        // With no activity started, the crash is typed as from the inactivated state and carries
        // no session ID.
        JSONObject log = logsOfType("CRASH_FROM_INACTIVATED_STATE").get(0);
        assertEquals("FATAL", log.getString("logLevel"));
        assertEquals("java.lang.IllegalStateException: boom", log.getString("body"));
        assertEquals("android-java", log.getString("crashStyle"));
        assertTrue(log.isNull("SessionID"));
        // dumpData is Base64 of UTF-8 text holding the stack trace, so it names both the exception
        // and this test class, where the crashing thread's code lives.
        String dump = new String(Base64.getDecoder().decode(log.getString("dumpData")), StandardCharsets.UTF_8);
        assertTrue(dump, dump.contains("IllegalStateException: boom") && dump.contains("CoreSdkTest"));
    }

    @Test
    public void firstActivityStartsTheSessionThatLaterCrashesCarry() throws Exception {
        CoreSdk.getInstance().initialize(application);
        // No session exists until an activity is created.
        assertNull(CoreSdk.getInstance().getSessionId());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        try {
            String sessionId = CoreSdk.getInstance().getSessionId();
            assertNotNull(sessionId);
            // Waits until the session log is sent, so the crash that follows is compared against a
            // session already known to the collector.
            Host.runUntil(() -> sessionIds(logsOfType("SESSION")).contains(sessionId));

            crashAThread("after the start");
            // Unlike the inactivated case, this crash log carries the session the activity
            // started.
            assertEquals(Arrays.asList(sessionId), sessionIds(logsOfType("CRASH")));
        } finally {
            // Destroyed in finally so a failed assertion does not leave the activity alive.
            activity.destroy();
        }
    }

    private void crashAThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join returns once the thread dies, which happens only after the default handler returns,
        // or after 15 s.
        thread.join(15_000);
    }

    private List<JSONObject> logsOfType(String logType) {
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject log : servers.logs().getLogs(PROJECT_ID)) {
            // Only logs sent under the project ID are scanned; those under other keys, such as the
            // feature logs, are not seen here.
            if (log.optString("logType").equals(logType)) {
                logs.add(log);
            }
        }
        return logs;
    }

    private static List<String> sessionIds(List<JSONObject> logs) {
        List<String> ids = new ArrayList<>();
        for (JSONObject log : logs) {
            ids.add(log.optString("SessionID"));
        }
        return ids;
    }
}
