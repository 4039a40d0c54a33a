/*
 * Defines the string keys that name each collectable field, both for registering data providers
 * and as keys in the sent log. The keys fall into a default set, which IndicatorCollector always
 * starts from, and an optional set, which is added only when a policy names a field. The getters
 * return the shared arrays themselves, so writing to one changes every later collection.
 * IndicatorCollector copies the defaults into a new list before adding or removing fields.
 */
package com.cynovio.android.indicator;

/**
 * The field identifiers collectable by a {@link IndicatorCollector}.
 *
 * @see IndicatorCollector#collect(com.cynovio.android.launching.LaunchingConfig, java.util.List)
 */
public class IndicatorFields {
    static final String TOAST_SDK_VERSION = "toastSDKVersion";
    static final String TC_PROJECT_ID = "tcProjectID";
    static final String DEVICE_MODEL = "deviceModel";
    static final String MANUFACTURER = "manufacturer";
    static final String SCREEN_RESOLUTION = "scrRes";
    static final String PLATFORM = "platform";
    static final String PLATFORM_VERSION = "platformVersion";
    static final String APP_VERSION = "appVersion";
    static final String APP_IDENTIFIER = "appIdentifier";
    static final String NETWORK_TYPE = "networkType";
    static final String IP = "ip";
    static final String ANDROID_ID = "androidID";
    static final String ADID = "adid";
    static final String SETUP_ID = "setupID";
    static final String INIT_ID = "initID";
    static final String ACTIVITY_ID = "activityID";
    /**
     * This is the only field that stays absent from the sent data, rather than being filled with
     * "unknown", when its provider gives null or fails.
     */
    static final String USER_ID = "userID";
    static final String CARRIER = "carrier";
    static final String CARRIER_CODE = "carrierCode";
    static final String DEVICE_COUNTRY_CODE = "deviceCountryCode";
    static final String USIM_COUNTRY_CODE = "usimCountryCode";
    static final String LANGUAGE_CODE = "languageCode";
    public static final String APP_DETAIL = "appDetail";
    public static final String MAC_ADDR = "macAddr";
    public static final String BLUETOOTH_LIST = "bthList";

    /**
     * The keys every collection starts with, before policy exclusions are removed. userID and ip
     * are left out here and are only reachable through the optional set.
     */
    private static final String[] DEFAULT_FIELDS = new String[]{
            TOAST_SDK_VERSION,
            TC_PROJECT_ID,
            DEVICE_MODEL,
            MANUFACTURER,
            SCREEN_RESOLUTION,
            PLATFORM,
            PLATFORM_VERSION,
            APP_VERSION,
            APP_IDENTIFIER,
            NETWORK_TYPE,
            ANDROID_ID,
            ADID,
            SETUP_ID,
            INIT_ID,
            ACTIVITY_ID,
            DEVICE_COUNTRY_CODE,
            USIM_COUNTRY_CODE,
            CARRIER,
            CARRIER_CODE,
            LANGUAGE_CODE,
    };

    /**
     * Policy names are matched against these ignoring case, and the constant's own spelling is
     * added, so "IP" adds "ip".
     */
    private static final String[] OPTIONAL_FIELDS = new String[]{
            USER_ID,
            IP,
            APP_DETAIL,
            MAC_ADDR,
            BLUETOOTH_LIST
    };

    static String[] getDefaultFields() {
        return DEFAULT_FIELDS;
    }

    static String[] getOptionalFields() {
        return OPTIONAL_FIELDS;
    }

}
