package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST request that queries the active purchases.
 */
class ActivePurchasesRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    /**
     * Constructor.
     *
     * @param baseUrl A service URL.
     * @param secretKey A secret key.
     * @param params A request parameters.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     * @throws JSONException Thrown when this object has a specific problem creating or reading JSON.
     */
    ActivePurchasesRequest(@NonNull URL baseUrl, @NonNull String secretKey, @NonNull QueryActivatedPurchasesParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        // buildUpon keeps any path already in baseUrl, and appendPath encodes each segment. The
        // result is <base>/sdk/v2.1/payments/activePurchaseList.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("activePurchaseList");

        this.url = new URL(builder.build().toString());
        // The body is built once, and the signature covers getUrl() plus getBody(), so both stay
        // fixed after construction.
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull QueryActivatedPurchasesParams params) throws JSONException {
        JSONObject packet = new JSONObject();

        packet.putOpt("userChannel", "GF");
        // putOpt skips null values, so a null user ID leaves userKey out of the body instead of
        // failing.
        packet.putOpt("userKey", params.getUserId());

        return packet.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
