package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A utility class that resolves the Mobill service URL.
 */
class ServiceUrlResolver {

    private static final String TACC_URL
            = "https://api-iaptacc.gslb.example";
    private static final String ALPHA_URL
            = "https://alpha-api-iap.cloud.example";
    private static final String BETA_URL
            = "https://beta-api-iap.cloud.example";
    private static final String PRODUCTION_URL
            = "https://api-iap.cloud.example";

    /**
     * Return the server URL to send an API request.
     *
     * @param zone      A service zone.
     * @param useTacc   {@code true} to use TACC, {@code false} otherwise.
     * @return A URL.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     */
    static URL resolve(@NonNull ServiceZone zone, boolean useTacc) throws MalformedURLException {
        // A forced URL, when set, wins over the zone and the TACC flag.
        URL forcedUrl = MobillConfig.getForcedUrl();
        if (forcedUrl != null) {
            return forcedUrl;
        }

        return new URL(getBaseUrl(zone, useTacc));
    }

    @NonNull
    private static String getBaseUrl(@NonNull ServiceZone zone, boolean useTacc) {
        if (ServiceZone.ALPHA.equals(zone)) {
            return ALPHA_URL;
        }

        if (ServiceZone.BETA.equals(zone)) {
            return BETA_URL;
        }

        // Every zone other than ALPHA or BETA ends up here. Only in that case does useTacc choose
        // between the TACC host and the production host.
        return (useTacc ? TACC_URL : PRODUCTION_URL);
    }
}
