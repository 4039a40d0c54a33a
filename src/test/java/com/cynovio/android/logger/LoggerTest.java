/*
 * Runs a real logger against servers started on the host and checks which log bodies those servers
 * record. The first test registers settings that keep WARN and above, drop the NOISE type and
 * suppress repeats, then shows that each filter removes one log while a session log passes. The
 * second test starts with nothing answering, so logs wait in a per-key directory under the app's
 * files. It then checks that a later successful send, or a later logger start, delivers them and
 * deletes the file. Waits poll a condition through Host.runUntil instead of sleeping.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cynovio.android.crash.nncca.SessionLog;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private static final String URL = "https://api-logncrash.cloud.pridalio.com";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filtersDropLowLevelsFilteredTypesAndDuplicates() throws Exception {
        Servers servers = Host.startServers();
        servers.logs().registerSettings("key-filters", new JSONObject("{apiVersion: '3.0.0',"
                + " normalLog: true, sessionLog: true, crashLog: true,"
                + " logLevelFilter: {enable: true, logLevel: 'WARN'},"
                + " logTypeFilter: {enable: true, logTypes: ['NOISE']},"
                + " duplicateLogFilter: {enable: true, expireTime: 60},"
                + " networkInsights: {enable: false}}"));
        Logger logger = new Logger(context, URL, ApiVersion.V3, "key-filters", "v-test");
        logger.start();

        // INFO ranks below the WARN threshold, so this log never reaches the server.
        logger.log(entry(LogLevel.INFO, "below the level"));
        // ERROR passes the level filter, but the NOISE type is dropped by the type filter.
        logger.log(LogEntry.newBuilder().setLogType("NOISE").setLogLevel(LogLevel.ERROR).setLogMessage("noise").build());
        logger.log(entry(LogLevel.ERROR, "twice"));
        // This repeat is identical to the log before it and comes within the 60-second expiry, so
        // only one "twice" arrives.
        logger.log(entry(LogLevel.ERROR, "twice"));
        // A session log has no level or type of its own here and still arrives, with the body
        // "SESSION".
        logger.log(new SessionLog.Builder().setSessionId("session-1").build());
        logger.log(entry(LogLevel.WARN, "last"));
        // The wait is on the final log sent; the expected list shows earlier logs arrive before
        // it, so every log that will be sent is in by then.
        Host.runUntil(() -> bodies(servers, "key-filters").contains("last"));
        servers.stop();

        assertEquals(Arrays.asList("twice", "SESSION", "last"), bodies(servers, "key-filters"));
    }

    @Test
    public void logsThatCannotBeSentWaitInFilesForTheNextSuccessOrStart() throws Exception {
        // Starting and stopping at once leaves no server listening, so the first log cannot be
        // delivered and is written to a file.
        Host.startServers().stop();
        Logger logger = new Logger(context, URL, ApiVersion.V3, "key-retry", "v-test");
        logger.start();
        logger.log(entry(LogLevel.ERROR, "kept while down"));
        // A size of 0 accepts any non-empty file.
        File stored = waitForOneStoredFileOver(0);

        Servers servers = Host.startServers();
        // This send succeeds and also flushes the stored file; the assertion below shows the new
        // log arrives before the stored one.
        logger.log(entry(LogLevel.ERROR, "sent when up"));
        Host.runUntil(() -> !stored.exists());
        servers.stop();
        assertEquals(Arrays.asList("sent when up", "kept while down"), bodies(servers, "key-retry"));

        logger.log(entry(LogLevel.ERROR, "kept until the next start"));
        // The earlier file was deleted, so a single file here is a new one.
        File next = waitForOneStoredFileOver(0);
        // A small log is appended to the file of the one before, even one of another kind.
        logger.log(new SessionLog.Builder().setSessionId("session-2").build());
        // Waiting for the same single file to grow past its earlier length shows the session log
        // was appended to it rather than given a file of its own.
        waitForOneStoredFileOver(next.length());
        Servers restarted = Host.startServers();
        // A fresh logger for the same key sends what the previous one left on disk when it starts.
        new Logger(context, URL, ApiVersion.V3, "key-retry", "v-test").start();
        Host.runUntil(() -> !next.exists());
        restarted.stop();

        assertEquals(Arrays.asList("kept until the next start", "SESSION"), bodies(restarted, "key-retry"));
        // Index 1 is the session log, so its session ID survived being stored and read back.
        assertEquals("session-2", restarted.logs().getLogs("key-retry").get(1).getString("SessionID"));
    }

    /**
     * Waits until the logger's storage holds one file, of more than the given size.
     */
    private File waitForOneStoredFileOver(long size) throws InterruptedException {
        // Must match the directory the logger uses for the "key-retry" app key.
        File directory = new File(context.getFilesDir(), "cynovio-logs/key-retry");
        Host.runUntil(() -> {
            File[] files = directory.listFiles();
            // listFiles gives null while the directory does not yet exist, which counts as not
            // ready.
            return files != null && files.length == 1 && files[0].length() > size;
        });
        return directory.listFiles()[0];
    }

    private static LogEntry entry(LogLevel level, String message) {
        return LogEntry.newBuilder().setLogType("NORMAL").setLogLevel(level).setLogMessage(message).build();
    }

    private static List<String> bodies(Servers servers, String appKey) {
        List<String> bodies = new ArrayList<>();
        for (JSONObject log : servers.logs().getLogs(appKey)) {
            // optString gives an empty string for a log without a body instead of throwing.
            bodies.add(log.optString("body"));
        }
        return bodies;
    }
}
