/*
 * Holds the settings for starting in-app billing: a context, app key, store code and service zone,
 * none of which can change once built. Instances come only from Builder, whose build checks that
 * the context is set and that the app key and store code are non-empty, then copies the builder's
 * fields.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/**
 * 인앱결제 초기화를 위한 환경설정 객체이다. 구매 알림 콜백은 {@link CynoVioIap}가 등록한다.
 *
 * @see CynoVioIap#initialize(CynoVioIapConfiguration)
 */
public class CynoVioIapConfiguration {
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;

    private CynoVioIapConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    @Override
    public String toString() {
        // The context is left out of the text.
        return "CynoVioIapConfiguration: {appKey: " + appKey + ", storeCode: " + storeCode
                + ", serviceZone: " + serviceZone + "}";
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * There is no setter, so every configuration built here uses ServiceZone.REAL.
         */
        private final ServiceZone serviceZone = ServiceZone.REAL;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public CynoVioIapConfiguration build() {
            // Setters accept anything; these checks run only in build, so a missing value surfaces
            // here rather than when it is set.
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            return new CynoVioIapConfiguration(this);
        }
    }
}
