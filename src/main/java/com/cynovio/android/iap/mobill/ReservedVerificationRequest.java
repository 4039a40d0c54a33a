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
 * A POST request that verifies a reserved purchase.
 */
class ReservedVerificationRequest extends MobillRequestPost {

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
    ReservedVerificationRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                                @NonNull String paymentId,
                                @NonNull ReservedVerificationParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        Uri uri = buildUri(baseUrl, paymentId);

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String paymentId) {
        // The resulting path is <base>/sdk/v2.1/verify/<paymentId>, with paymentId encoded as a
        // single segment.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("verify")
                .appendPath(paymentId);
        return builder.build();
    }

    @NonNull
    private static String buildBody(@NonNull ReservedVerificationParams params) throws JSONException {
        // This body carries paymentSeq, receipt and signature but no userKey, price or location.
        // putOpt drops any field whose value is null.
        JSONObject packet = new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", params.getProductId())
                .putOpt("paymentSeq", params.getPaymentSequence())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature());

        Map<String, String> extras = params.getExtras();
        if (extras != null) {
            // Extras come last, so an extra named like a fixed field, such as "receipt", replaces
            // it. A null extra value removes that key.
            for (String key : extras.keySet()) {
                packet.put(key, extras.get(key));
            }
        }

        // The string is fixed at construction, so the signature covers exactly what getBody()
        // returns.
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
