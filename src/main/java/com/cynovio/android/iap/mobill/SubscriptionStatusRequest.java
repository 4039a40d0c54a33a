package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST request that queries the subscription statuses.
 */
class SubscriptionStatusRequest extends MobillRequestPost {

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
    SubscriptionStatusRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                              @NonNull QuerySubscriptionsStatusParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        // The resulting path is <base>/sdk/v2.1/payments/userSubscriptions, with any existing base
        // path kept and each segment encoded.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("userSubscriptions");

        this.url = new URL(builder.build().toString());
        // The body is built once because the signature covers the URL followed by this body.
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull QuerySubscriptionsStatusParams params) throws JSONException {
        JSONObject packet = new JSONObject();

        packet.putOpt("userChannel", "GF");
        // putOpt skips null values, so a null user ID leaves userKey out of the body.
        packet.putOpt("userKey", params.getUserId());
        // includeExpired is a primitive boolean, so it is always sent alongside userKey.
        packet.putOpt("includeExpired", params.isIncludeExpiredSubscriptions());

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
