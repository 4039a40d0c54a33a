/*
 * Creates the OneStore billing service. The abstract type gets its instances from a nested
 * Builder, which collects the app key, purchase listener and service zone, validates them, and
 * builds OneStoreIapServiceImpl with the context. newService fills a Builder from an
 * IapConfiguration by copying its context and those three settings.
 */
package com.cynovio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * OneStore Billing service client
 */
public abstract class OneStoreIapService implements IapService {
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        return new Builder(configuration.getContext())
                             .setAppKey(configuration.getAppKey())
                             .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                             .setServiceZone(configuration.getServiceZone())
                             .build();
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        public Builder(Context context) {
            this.context = context;
            // The zone defaults to REAL, so calling setServiceZone is optional; an explicit null
            // is only rejected when build runs.
            serviceZone = ServiceZone.REAL;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public OneStoreIapService build() {
            // Validation happens only here, so setters can be called in any order. A missing or
            // empty app key, or a missing listener, fails at build time rather than when it is
            // set.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new OneStoreIapServiceImpl(context,
                                              appKey,
                                              purchasesUpdatedListener,
                                              serviceZone);
        }
    }
}
