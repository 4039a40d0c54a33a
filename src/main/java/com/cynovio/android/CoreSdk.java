package com.cynovio.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.crash.BlockingCrashLogSender;
import com.cynovio.android.crash.CrashDataProvider;
import com.cynovio.android.crash.DefaultCrashReporter;
import com.cynovio.android.crash.nncca.SessionLog;
import com.cynovio.android.crash.nncca.SessionManager;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.indicator.LoggerConfig;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.launching.LaunchingManager;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's shared state: the application context, the user ID, the optional policies and the IDs
 * of this installation, this device, this run and this session.
 * <p>
 * With a project ID, initialization also starts the SDK's services for that project: crash and session
 * logs, and on a worker thread the launching configuration, then the indicators it allows.
 */
public class CoreSdk {
    private static final String TAG = "CoreSdk";

    public static final String ACTION_USER_ID_CHANGED = "com.cynovio.core.USER_ID_CHANGED";

    private static final String PREFERENCES_NAME = "com.cynovio.core.preferences";
    private static final String KEY_INSTALLATION_ID = "installationId";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String PROJECT_ID_META_DATA_KEY = "com.cynovio.sdk.projectId";
    private static final ServiceZone ZONE = ServiceZone.REAL;

    private static final CoreSdk INSTANCE = new CoreSdk();

    private Context context;
    private volatile String userId;
    private volatile List<String> policies = Collections.emptyList();
    private String projectId;
    private String randomId;
    private SessionManager sessionManager;

    private CoreSdk() {
    }

    @NonNull
    public static CoreSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(@NonNull Context context) {
        // Keeps the application context so the process-wide singleton never holds an Activity. The
        // given context is used only when getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.projectId = readProjectId(this.context);
        // A new run gets a new random ID; the session starts with the first activity.
        this.randomId = UUID.randomUUID().toString();
        // Cleared on every initialization, so getSessionId() returns null until startReporting()
        // makes a new manager, and stays null without a project ID.
        this.sessionManager = null;
        CynoVioLog.d(TAG, "Initialized, installationId=" + getInstallationId(this.context));

        // Activity tracking starts only when the kept context is an Application.
        if (this.context instanceof Application) {
            ActivityLifecycleTracker.initialize((Application) this.context);
        }
        // Without a project ID the IDs and the activity tracker are still set up, but no crash,
        // session, launching or indicator service starts.
        if (projectId == null) {
            CynoVioLog.w(TAG, "No project ID in the manifest meta-data " + PROJECT_ID_META_DATA_KEY
                    + ": crash, session, launching and indicator services are off.");
            return;
        }
        startReporting(this.context, projectId);
        startLaunching(this.context, projectId);
    }

    /**
     * Sends the crashes and sessions of the app to the log collector under the project ID.
     */
    private void startReporting(@NonNull Context context, @NonNull String projectId) {
        LoggerConfig config = LoggerConfig.forZone(ZONE);
        final Logger logger;
        try {
            // A bad collector URL turns off crash and session reporting only. startLaunching()
            // still runs afterwards.
            logger = new Logger(context, config.getUrl(), config.getApiVersion(), projectId, config.getVersion());
        } catch (MalformedURLException e) {
            CynoVioLog.e(TAG, "Failed to create the crash logger.", e);
            return;
        }
        logger.start();

        // Each new session ID is sent as its own session log through the same logger as the crash
        // logs.
        sessionManager = new SessionManager() {
            @Override
            protected void onSessionGenerated(@NonNull String sessionId) {
                logger.log(new SessionLog.Builder().setSessionId(sessionId).build());
            }
        };

        final BlockingCrashLogSender crashLogSender = new BlockingCrashLogSender(logger, sessionManager);
        // The listener is set before the crash reporter and the session manager start, so the
        // crash sender hears of every log the logger transfers.
        logger.setLogTransferListener(new Logger.LogTransferListener() {
            @Override
            public void onLogTransferred(@NonNull LogEntry log) {
                crashLogSender.onLogTransferred(log);
            }
        });
        DefaultCrashReporter.create(new CrashDataProvider() {
            @NonNull
            @Override
            public byte[] getDumpData(@NonNull Throwable throwable) {
                // The dump is the full stack trace, with its causes, encoded as UTF-8 text.
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));
                return stackTrace.toString().getBytes(StandardCharsets.UTF_8);
            }
        }, crashLogSender).start();

        sessionManager.start();
    }

    /**
     * Fetches the launching configuration of the project, then collects and sends the indicators it allows,
     * with the optional policies when it enables them.
     */
    private void startLaunching(@NonNull final Context context, @NonNull final String projectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread. A null configuration ends the thread, and no indicators
                // are sent.
                LaunchingConfig config = new LaunchingManager(context, ZONE, projectId).getLaunching();
                if (config == null) {
                    CynoVioLog.w(TAG, "No launching configuration.");
                    return;
                }
                // The policies are read once, when the configuration arrives. An updatePolicies()
                // call after this point does not reach this collection.
                List<String> fields = config.isOptionalPolicyEnabled() ? policies : Collections.<String>emptyList();
                try {
                    new IndicatorCollector(context, ZONE).collect(config, fields);
                } catch (MalformedURLException e) {
                    CynoVioLog.e(TAG, "Failed to send the indicators.", e);
                }
            }
        }, "CynoVioLaunching").start();
    }

    public synchronized Context getContext() {
        return context;
    }

    /**
     * Before initialize() only the field is set and no broadcast goes out. After it, every call
     * broadcasts, even when the ID is unchanged.
     */
    public void setUserId(@Nullable String userId) {
        this.userId = userId;

        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void updatePolicies(@Nullable List<String> policies) {
        // Copied, so the caller's later changes to its list do not reach the SDK. Null means no
        // policies.
        this.policies = policies != null ? new ArrayList<>(policies) : Collections.<String>emptyList();
    }

    /**
     * @return the project ID from the manifest meta-data {@value #PROJECT_ID_META_DATA_KEY}, or null
     */
    @Nullable
    public synchronized String getProjectId() {
        return projectId;
    }

    /**
     * @return an ID made at the first run of this installation and kept across launches
     */
    @NonNull
    public String getInstallationId(@NonNull Context context) {
        return getStoredId(context, KEY_INSTALLATION_ID);
    }

    /**
     * @return the ID of this device for this SDK, kept across launches
     */
    @NonNull
    public String getDeviceId(@NonNull Context context) {
        return getStoredId(context, KEY_DEVICE_ID);
    }

    /**
     * @return an ID made anew at each initialization
     */
    @Nullable
    public synchronized String getRandomId() {
        return randomId;
    }

    /**
     * @return the ID of the session, which starts with the first activity, or null before it
     */
    @Nullable
    public synchronized String getSessionId() {
        return sessionManager != null ? sessionManager.getSessionId() : null;
    }

    /**
     * The lock is static, so two first calls for the same key cannot store two different IDs.
     * apply() updates the in-memory value at once, so the next read sees the new ID.
     */
    @NonNull
    private static synchronized String getStoredId(@NonNull Context context, @NonNull String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    @Nullable
    private static String readProjectId(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Null when the manifest has no meta-data or no such key. A value the manifest parser
            // stores as a number is not a String and also reads as null.
            return metaData != null ? metaData.getString(PROJECT_ID_META_DATA_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            CynoVioLog.w(TAG, "Failed to read the project ID.", e);
            return null;
        }
    }
}
