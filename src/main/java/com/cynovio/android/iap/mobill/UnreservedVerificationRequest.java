package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST request that verifies a purchase made without a reservation.
 */
class UnreservedVerificationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    /**
     * Constructor.
     *
     * @param baseUrl A service URL.
     * @param secretKey A secret key.
     * @param paymentId A payment ID.
     * @param params A request parameters.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     * @throws JSONException Thrown when this object has a specific problem creating or reading JSON.
     */
    UnreservedVerificationRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                                  @NonNull String paymentId,
                                  @NonNull UnreservedVerificationParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        Uri uri = buildUri(baseUrl, paymentId);

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String paymentId) {
        // The segment here is "payment", not "verify", giving <base>/sdk/v2.1/payment/<paymentId>,
        // with paymentId encoded.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payment")
                .appendPath(paymentId);
        return builder.build();
    }

    @NonNull
    private static String buildBody(@NonNull UnreservedVerificationParams params) throws JSONException {
        // Without a reservation, the body carries price, currency, userKey and location itself.
        // putOpt leaves out any field whose value is null.
        JSONObject packet = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", params.getProductId())
                .putOpt("price", params.getPrice())
                .putOpt("currency", params.getPriceCurrencyCode())
                .putOpt("userKey", params.getUserId())
                .putOpt("location", params.getCountryCode())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature());

        Map<String, String> extras = params.getExtras();
        if (extras != null) {
            // Extras are applied after the fixed fields, so an extra named like one of them, such
            // as "price", overrides it. A null extra value removes that key.
            for (String key : extras.keySet()) {
                packet.put(key, extras.get(key));
            }
        }

        // The string is built once, so the signed body and the sent body match.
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
