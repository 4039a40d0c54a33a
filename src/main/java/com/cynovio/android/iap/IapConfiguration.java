package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 API 수행을 위한 환경설정 객체이다.
 *
 * @see IapService
 */
public class IapConfiguration {
    /**
     * JSON key names used by toJsonObject; changing them changes the serialized form.
     */
    private static final String APP_KEY = "appKey";
    private static final String STORE_CODE = "storeCode";
    private static final String SERVICE_ZONE = "serviceZone";

    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    private final ServiceZone serviceZone;

    private IapConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
        this.serviceZone = builder.serviceZone;
    }

    /**
     * 컨텍스트를 반환한다.
     *
     * @return the context
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * 앱키를 반환한다.
     *
     * @return the app key
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 스토어 코드를 반환한다.
     *
     * @return the store code
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 구매 알림 콜백을 반환한다.
     *
     * @return the purchases updated listener
     */
    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * 서비스 존을 반환한다.
     *
     * @return the service zone
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * JSON 형태로 변환한다.
     *
     * @return the JSON object
     * @throws JSONException the json exception
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values; appKey and storeCode are validated as non-empty, so all three
        // keys are written. The listener and the context are not serialized.
        return new JSONObject()
                .putOpt(APP_KEY, appKey)
                .putOpt(STORE_CODE, storeCode)
                .putOpt(SERVICE_ZONE, serviceZone.name());
    }

    /**
     * JSON 문자열로 변환한다.
     *
     * @return the JSON string
     */
    @Nullable
    public String toJsonString() {
        // Returns null instead of throwing when JSON building fails, and the stack trace is
        // printed.
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 들여쓰기된 JSON 문자열로 변환한다.
     *
     * @return the JSON pretty string
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // The argument 2 is the indent width per nesting level.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints "null" after the prefix when JSON conversion fails.
        return "IapConfiguration: " + toJsonPrettyString();
    }

    /**
     * Create a new {@link Builder}.
     *
     * @param context the context
     * @return new {@link Builder}.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        /**
         * The service zone defaults to REAL, so callers that never call setServiceZone get that
         * zone.
         */
        private Builder(@NonNull Context context) {
            this.context = context;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * App key 설정.
         *
         * @param appKey the app key
         * @return the builder
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Store code 설정.
         *
         * @param storeCode the store code
         * @return the builder
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Purchase 처리 알림을 수신받기 위한 콜백 설정.
         *
         * @param purchasesUpdatedListener the purchases updated listener
         * @return the builder
         */
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * 서비스 존 설정.
         *
         * @param serviceZone the service zone
         * @return the builder
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Build configuration.
         *
         * @return the iap configuration
         */
        public IapConfiguration build() {
            // The context is stored as given (possibly an Activity); only null is rejected here,
            // and no application-context conversion takes place.
            Validate.notNull(context, "Context cannot be null or empty.");
            // An empty string is rejected as well as null, for both appKey and storeCode.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new IapConfiguration(this);
        }
    }
}
