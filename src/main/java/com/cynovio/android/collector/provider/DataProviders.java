/*
 * Holds shared DataProvider instances as public constants, one per collected attribute, which
 * callers use through collect. Most pass on a single SDK or helper call's result unchanged. A few
 * normalize it: they format a screen resolution, map a network type code to a label, or change the
 * case of locale codes. The providers that check for a missing value return null. The last three
 * constants hand off to the package's own collectors for installed apps, the MAC address and
 * Bluetooth devices.
 */
package com.cynovio.android.collector.provider;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.cynovio.android.CoreSdk;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.gms.AdvertisingInfo;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;

public class DataProviders {

    public static final DataProvider sdkVersion = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CynoVioSdk.getSdkVersion();
        }
    };
    /**
     * Reads from the CoreSdk singleton, so it depends on that instance being available when
     * collect runs.
     */
    public static final DataProvider sdkProjectId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CoreSdk.getInstance().getProjectId();
        }
    };
    public static final DataProvider deviceModel = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return DeviceInfo.getDeviceModel();
        }
    };
    public static final DataProvider deviceManufacturer = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return DeviceInfo.getDeviceManufacturer();
        }
    };
    /**
     * Returns null when display metrics are unavailable; otherwise width then height, e.g. 1080
     * and 2340 give "1080x2340".
     */
    public static final DataProvider screenResolution = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
            if (metrics == null) {
                return null;
            }
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
    };
    public static final DataProvider osName = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return DeviceInfo.getOsName();
        }
    };
    public static final DataProvider osVersion = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return DeviceInfo.getOsVersion();
        }
    };
    public static final DataProvider appVersion = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return ApplicationInfo.getVersionName(context);
        }
    };
    public static final DataProvider packageName = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return ApplicationInfo.getPackageName(context);
        }
    };
    /**
     * Only codes 1 and 0 map to labels ("Wi-Fi" and "Cellular"); any other value from
     * NetworkManager.getType yields null.
     */
    public static final DataProvider networkType = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            final int type = NetworkManager.getType(context);
            switch (type) {
                case 1:
                    return "Wi-Fi";
                case 0:
                    return "Cellular";
                default:
                    return null;
            }
        }
    };
    /**
     * Unlike most providers here it declares Exception, so a failure in getHostAddress propagates
     * to the caller of collect.
     */
    public static final DataProvider ipAddress = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) throws Exception {
            return NetworkManager.getHostAddress();
        }
    };
    public static final DataProvider androidId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return DeviceInfo.getAndroidId(context);
        }
    };
    /**
     * A null AdvertisingInfo yields null rather than an exception; otherwise its id is returned as
     * given.
     */
    public static final DataProvider advertisingId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            AdvertisingInfo advertisingInfo = AdvertisingInfo.getAdvertisingInfo(context);
            return advertisingInfo == null ? null : advertisingInfo.getId();
        }
    };
    /**
     * The installation id is the only CoreSdk value here that needs the context.
     */
    public static final DataProvider sdkInstallationId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CoreSdk.getInstance().getInstallationId(context);
        }
    };
    public static final DataProvider sdkRandomId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CoreSdk.getInstance().getRandomId();
        }
    };
    public static final DataProvider sdkSessionId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CoreSdk.getInstance().getSessionId();
        }
    };
    /**
     * Session, user and random ids come straight from CoreSdk with no null handling here.
     */
    public static final DataProvider sdkUserId = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return CoreSdk.getInstance().getUserId();
        }
    };
    public static final DataProvider networkOperatorName = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return TelephonyInfo.getNetworkOperatorName(context);
        }
    };
    public static final DataProvider networkOperator = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            return TelephonyInfo.getNetworkOperator(context);
        }
    };
    /**
     * toUpperCase uses the default locale, so "us" becomes "US"; a null country passes through as
     * null.
     */
    public static final DataProvider countryCode = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            final String country = LocaleUtil.getCountry();
            return country != null ? country.toUpperCase() : null;
        }
    };
    /**
     * Applies the countryCode normalization to the SIM country ISO from TelephonyInfo instead of
     * the locale.
     */
    public static final DataProvider simCountryCode = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            final String countryCode = TelephonyInfo.getSimCountryIso(context);
            return countryCode != null ? countryCode.toUpperCase() : null;
        }
    };
    /**
     * Language codes are lowercased instead, e.g. "EN" becomes "en".
     */
    public static final DataProvider languageCode = new DataProvider() {
        @Override
        public Object collect(@NonNull Context context) {
            final String language = LocaleUtil.getLanguage();
            return language != null ? language.toLowerCase() : null;
        }
    };
    /**
     * These three are single shared instances, and their collect methods keep no per-call state in
     * fields.
     */
    public static final DataProvider appDetails = new InstalledAppsCollector();

    public static final DataProvider macAddress = new MacAddressProvider();

    public static final DataProvider bluetoothDevices = new BluetoothProvider();

}
