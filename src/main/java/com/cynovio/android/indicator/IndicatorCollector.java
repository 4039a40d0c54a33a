package com.cynovio.android.indicator;

import static com.cynovio.android.indicator.IndicatorFields.*;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.collector.provider.DataProviders;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IndicatorCollector {

    private static final String TAG = "IndicatorCollector";

    @NonNull
    private final Context context;
    @NonNull
    private final LoggerConfig config;
    @Nullable
    private FieldCollector<String> fieldCollector;
    @Nullable
    private Logger logger;

    /**
     * Creates an indicator collector.
     *
     * @param context Application context.
     * @param zone    Service zone type.
     */
    public IndicatorCollector(@NonNull Context context, @NonNull ServiceZone zone) {
        this(context, LoggerConfig.forZone(zone));
    }

    /**
     * Creates an indicator collector with the specified configurations.
     *
     * @param context The application context.
     * @param config  The configuration for sending the collected information.
     */
    public IndicatorCollector(@NonNull Context context, @NonNull LoggerConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Collect indicators and send these to the log server.
     * <br>
     * Indicator collection and transmission behaves according to the specified policy.
     * Field information transmitted to the log server will be included if it meets the policy.
     * <p>
     * This method runs on worker thread.
     *
     * @param policy a policy for collecting indicator information.
     * @param fields optional fields included in field collecting.
     * @throws MalformedURLException if an exception occurs with the configured url.
     */
    @WorkerThread
    public void collect(@NonNull LaunchingConfig policy, @NonNull List<String> fields)
            throws MalformedURLException {
        // Nothing is collected or logged to the server when the feature is off.
        if (!policy.isFeatureEnabled()) {
            CynoVioLog.d(TAG, "Indicator collection is disabled.");
            return;
        }

        CynoVioLog.d(TAG, "Optional policies: " + fields);

        List<String> targetFields = new ArrayList<>(Arrays.asList(IndicatorFields.getDefaultFields()));

        // add optional fields
        String[] optionalFields = IndicatorFields.getOptionalFields();
        // Policy names match case-insensitively, but the canonical spelling from the optional list
        // is what gets added, so "USERID" becomes "userID". Unknown names are dropped.
        for (String policyField : fields) {
            for (String optionalField : optionalFields) {
                if (optionalField.equalsIgnoreCase(policyField)) {
                    targetFields.add(optionalField);
                    break;
                }
            }
        }

        // remove excluded fields
        List<String> excludeFields = policy.getFeatureExcludeFields();
        if (excludeFields != null) {
            // Exclusion runs after optional fields are added, so the policy can also remove
            // default fields or ones it just enabled.
            targetFields.removeAll(excludeFields);
        }

        String logType = config.getLogType();

        // do not collect exclusion types
        List<String> excludeTypes = policy.getFeatureExcludeTypes();
        // The exclude-types check comes after field assembly, yet returns before any provider runs
        // or the logger is created.
        if (excludeTypes != null && excludeTypes.contains(logType)) {
            CynoVioLog.d(TAG, logType + " type has been excluded.");
            return;
        }

        CynoVioLog.d(TAG, "Collection fields: " + targetFields);

        send(logType, targetFields);
    }

    /**
     * Collect the fields and send these to the log server.
     * <p>
     * This method runs on worker thread.
     *
     * @param logType the log type of collecting fields.
     * @param fields  the collecting fields.
     * @throws MalformedURLException if an exception occurs with the configured URL.
     */
    @VisibleForTesting
    @WorkerThread
    void send(@NonNull String logType, @NonNull List<String> fields) throws MalformedURLException {
        String noticeMessage = IndicatorCollector.class.getCanonicalName() + "#collect() method should be called from the worker thread";
        // Provider calls and logger startup are done here, so calling from the UI thread is
        // rejected up front.
        checkNotOnUiThread(noticeMessage);

        Map<String, Object> data = getFieldCollector().collect(fields);

        // if some fields other than userID are missing, insert the default value (unknown)
        for (String field : fields) {
            Object value = data.get(field);
            // Every requested field is present in the log, filled with "unknown" when its provider
            // is missing, threw, or returned null; userID alone may be absent.
            if (value == null && !USER_ID.equals(field)) {
                data.put(field, "unknown");
            }
        }

        LogData log = new LogData(data);

        log.setLogType(logType);
        // Category mirrors the log type, so both carry "FEATURE" or "INDICATOR".
        log.setCategory(logType);

        getLogger().send(log);
    }

    /**
     * Gets a FieldCollector is responsible for collecting the field information.
     *
     * @return The FieldCollector.
     */
    @NonNull
    @VisibleForTesting
    synchronized FieldCollector<String> getFieldCollector() {
        // Built lazily once under the lock; later calls reuse the same registrations.
        if (fieldCollector == null) {
            fieldCollector = new FieldCollector<String>(context)
                    .register(TOAST_SDK_VERSION, DataProviders.sdkVersion)
                    .register(TC_PROJECT_ID, DataProviders.sdkProjectId)
                    .register(DEVICE_MODEL, DataProviders.deviceModel)
                    .register(MANUFACTURER, DataProviders.deviceManufacturer)
                    .register(SCREEN_RESOLUTION, DataProviders.screenResolution)
                    .register(PLATFORM, DataProviders.osName)
                    .register(PLATFORM_VERSION, DataProviders.osVersion)
                    .register(APP_VERSION, DataProviders.appVersion)
                    .register(APP_IDENTIFIER, DataProviders.packageName)
                    .register(NETWORK_TYPE, DataProviders.networkType)
                    .register(IP, DataProviders.ipAddress)
                    .register(ANDROID_ID, DataProviders.androidId)
                    .register(ADID, DataProviders.advertisingId)
                    .register(SETUP_ID, DataProviders.sdkInstallationId)
                    .register(INIT_ID, DataProviders.sdkRandomId)
                    .register(ACTIVITY_ID, DataProviders.sdkSessionId)
                    .register(USER_ID, DataProviders.sdkUserId)
                    .register(CARRIER, DataProviders.networkOperatorName)
                    .register(CARRIER_CODE, DataProviders.networkOperator)
                    .register(DEVICE_COUNTRY_CODE, DataProviders.countryCode)
                    .register(USIM_COUNTRY_CODE, DataProviders.simCountryCode)
                    .register(LANGUAGE_CODE, DataProviders.languageCode)
                    .register(APP_DETAIL, DataProviders.appDetails)
                    .register(MAC_ADDR, DataProviders.macAddress)
                    .register(BLUETOOTH_LIST, DataProviders.bluetoothDevices);
        }

        return fieldCollector;
    }

    /**
     * Gets a Logger is responsible for sending the field information to the log server.
     *
     * @return The Logger.
     * @throws MalformedURLException if an exception occurs with the configured url.
     */
    @NonNull
    @VisibleForTesting
    synchronized Logger getLogger() throws MalformedURLException {
        // The logger is created and started only on first send, so a disabled policy never starts
        // it. A URL failure leaves it null, so the next call retries.
        if (logger == null) {
            logger = new Logger(
                    context, config.getUrl(), config.getApiVersion(), config.getKey(), config.getVersion()
            );
            logger.start();
        }

        return logger;
    }

    void checkNotOnUiThread(@NonNull String message) {
        // Check running on ui thread
        Validate.runningNotOnUiThread(message);
    }
}
