/*
 * Abstract Google Play billing entry point whose factory builds the implementation from a
 * configuration.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;

/**
 * Google Play 인앱결제 서비스. {@link com.cynovio.android.iap.IapServices}가 스토어 코드 "GG"로 생성한다.
 */
public abstract class GoogleIapService implements IapService {

    /**
     * Passes the configuration's context, app key, service zone and purchase-update listener
     * straight to GoogleIapServiceImpl.
     */
    static GoogleIapService newService(@NonNull IapConfiguration configuration) {
        return new GoogleIapServiceImpl(configuration.getContext(),
                configuration.getAppKey(),
                configuration.getServiceZone(),
                configuration.getPurchasesUpdatedListener());
    }
}
