package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST request that queries the consumable purchases.
 */
class ConsumablePurchasesRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    /**
     * Constructor.
     *
     * @param baseUrl A service URL.
     * @param secretKey A secret key.
     * @param marketId A market ID.
     * @param params A request parameters.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     * @throws JSONException Thrown when this object has a specific problem creating or reading JSON.
     */
    ConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                               @NonNull String marketId,
                               @NonNull QueryConsumablePurchasesParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        // buildUpon keeps any path already in baseUrl, and each segment is encoded. The result is
        // <base>/sdk/v2.1/payments/consumable.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("consumable");

        this.url = new URL(builder.build().toString());
        // The body is fixed at construction because the signature covers the URL followed by this
        // exact body.
        this.body = buildBody(marketId, params);
    }

    @NonNull
    private static String buildBody(@NonNull String marketId,
                                    @NonNull QueryConsumablePurchasesParams params) throws JSONException {
        JSONObject packet = new JSONObject();

        // marketId comes from the constructor argument, not from params. putOpt leaves out any
        // field whose value is null, such as a null user ID.
        packet.putOpt("marketId", marketId);
        packet.putOpt("userChannel", "GF");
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
