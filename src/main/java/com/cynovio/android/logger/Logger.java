package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.logger.filter.CrashLogFilter;
import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;
import com.cynovio.android.logger.filter.NormalLogFilter;
import com.cynovio.android.logger.filter.SessionLogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.logger.storage.FileLogStorage;
import com.cynovio.android.logger.storage.LogStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends log records to the log collector of one app key, on its own worker thread.
 * <p>
 * {@link #start()} loads the settings ({@link ConsoleSettings}: server, then stored, then defaults), which
 * choose the filters, then sends the records that earlier runs could not send. Each record that passes the
 * filters is posted at once as JSON; one that can't be sent waits in files under the app's files directory
 * and goes after the next successful post or at the next start.
 */
public class Logger {
    private static final String TAG = "Logger";
    private static final String STORAGE_DIRECTORY = "cynovio-logs";
    /**
     * Used for both the connect and the read timeout of each post.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Told of each {@link LogEntry} the collector received.
     */
    public interface LogTransferListener {
        void onLogTransferred(@NonNull LogEntry log);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final URL url;
    @NonNull
    private final ApiVersion apiVersion;
    @NonNull
    private final String appKey;
    @NonNull
    private final String version;
    @NonNull
    private final LogStorage storage;
    @NonNull
    private final ExecutorService worker;
    /**
     * Empty until start() applies the settings, so records sent before then pass unfiltered. It is
     * replaced and read only on the worker thread, so it needs no locking.
     */
    @NonNull
    private List<LogFilter> filters = Collections.emptyList();
    /**
     * Volatile because any thread may set it while the worker reads it.
     */
    @Nullable
    private volatile LogTransferListener transferListener;

    /**
     * @param url        base URL of the log collector
     * @param apiVersion version of the collector's API
     * @param appKey     app key the records belong to
     * @param version    version of the records' format
     * @throws MalformedURLException if the URL is malformed
     */
    public Logger(@NonNull Context context, @NonNull String url, @NonNull ApiVersion apiVersion,
                  @NonNull String appKey, @NonNull String version) throws MalformedURLException {
        this.context = context;
        this.url = new URL(url + "/" + apiVersion.name().toLowerCase(Locale.US) + "/appkeys/" + appKey + "/logs");
        this.apiVersion = apiVersion;
        this.appKey = appKey;
        this.version = version;
        this.storage = new FileLogStorage(
                new File(new File(context.getFilesDir(), STORAGE_DIRECTORY), appKey).getAbsolutePath());
        // A single thread runs every task in order: a settings load finishes before any send
        // queued after it, and posts never overlap. Daemon, so it doesn't keep the process from
        // exiting.
        this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, "CynoVioLogger");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Sends queued before this call run first, with no filters. Each call queues another settings
     * load.
     */
    public void start() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The collector's settings API answers for every zone.
                LoggerSettings settings = new ConsoleSettings();
                settings.update(context, apiVersion, ServiceZone.REAL, appKey);
                applySettings(settings);
                // Runs after the filters are set. Stored records are posted without passing the
                // filters again.
                sendStoredLogs();
            }
        });
    }

    public void setLogTransferListener(@Nullable LogTransferListener listener) {
        this.transferListener = listener;
    }

    public void log(@NonNull LogEntry log) {
        send(log);
    }

    public void send(@NonNull final LogData log) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Filters run in list order, and the first DENY drops the record, so later filters
                // never see it.
                for (LogFilter filter : filters) {
                    if (filter.filter(log) == LogFilter.DENY) {
                        CynoVioLog.d(TAG, "Filtered by " + filter.getName() + ": " + log.getType());
                        return;
                    }
                }

                // Each live record goes alone in a bundle with a fresh UUID.
                LogBundle bundle = new LogBundle(UUID.randomUUID(), Collections.singletonList(log));
                if (transfer(bundle)) {
                    // A post that worked means the collector is reachable, so the backlog follows
                    // at once.
                    sendStoredLogs();
                } else {
                    try {
                        storage.saveLog(bundle);
                    } catch (Exception e) {
                        // The failure is only logged, so the record is lost.
                        CynoVioLog.e(TAG, "Failed to store a log.", e);
                    }
                }
            }
        });
    }

    /**
     * Setting intervals are in seconds; a setting that enables a log kind disables its filter.
     */
    @WorkerThread
    private void applySettings(@NonNull LoggerSettings settings) {
        LogTypeFilter typeFilter = new LogTypeFilter(settings.isEnabledLogTypeFilter());
        typeFilter.setTypes(settings.getFilterLogTypes());
        LogLevelFilter levelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
        levelFilter.setLevel(settings.getFilterLogLevel());
        DuplicateLogFilter duplicateFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());
        // The settings give seconds and the filter takes milliseconds: 30 becomes 30000.
        duplicateFilter.setExpireTime(settings.getDuplicateLogExpireTime() * 1000);

        // This is the order records are checked in. The duplicate filter comes last, so it sees
        // only records that passed all the others.
        filters = Arrays.asList(
                new NormalLogFilter(!settings.isEnabledNormalLog()),
                new SessionLogFilter(!settings.isEnabledSessionLog()),
                new CrashLogFilter(!settings.isEnabledCrashLog()),
                typeFilter,
                levelFilter,
                duplicateFilter);
    }

    @WorkerThread
    private void sendStoredLogs() {
        try {
            LogBundle bundle;
            // Stops at the first failed post: that bundle is saved again, and the rest wait for
            // the next successful post or start.
            while ((bundle = storage.pollLog()) != null) {
                if (!transfer(bundle)) {
                    storage.saveLog(bundle);
                    return;
                }
                // Removed only after the collector has taken it.
                storage.removeLog(bundle);
            }
        } catch (Exception e) {
            // Any storage error ends this pass and is only logged.
            CynoVioLog.e(TAG, "Failed to send the stored logs.", e);
        }
    }

    /**
     * Posts {@code {"logVersion": version, "logs": [record, ...]}}; success is HTTP 200.
     */
    @WorkerThread
    private boolean transfer(@NonNull LogBundle bundle) {
        try {
            JSONArray logs = new JSONArray();
            for (LogData log : bundle) {
                logs.put(new JSONObject(log.getFields()));
            }
            String body = new JSONObject().put("logVersion", version).put("logs", logs).toString();

            boolean successful = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(url)
                    .setMethod("POST")
                    .setConnectTimeout(TIMEOUT_MS)
                    .setReadTimeout(TIMEOUT_MS)
                    .addHeader("Content-Type", "application/json")
                    .setBody(body)
                    .build()).isSuccessful();
            if (!successful) {
                // false makes the caller store or keep the bundle.
                return false;
            }
        } catch (IOException | JSONException e) {
            CynoVioLog.w(TAG, "Failed to send logs.", e);
            return false;
        }

        // Read once into a local, so a listener cleared meanwhile is never called as null.
        LogTransferListener listener = transferListener;
        if (listener != null) {
            for (LogData log : bundle) {
                // Only LogEntry records are reported; other LogData records are sent but not
                // announced.
                if (log instanceof LogEntry) {
                    listener.onLogTransferred((LogEntry) log);
                }
            }
        }
        return true;
    }
}
