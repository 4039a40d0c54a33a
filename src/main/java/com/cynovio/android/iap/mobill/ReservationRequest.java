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
 * A POST request that reserves a product purchase.
 */
class ReservationRequest extends MobillRequestPost {

    private static final String API_VERSION = "v2.1";

    private static final String USER_CHANNEL = "GF";
    private static final String PATH_RESERVE = "reserve";

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    /**
     * Constructor.
     *
     * @param baseUrl A service URL.
     * @param secretKey A secret key.
     * @param productId A product ID.
     * @param params A request parameters.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     * @throws JSONException Thrown when this object has a specific problem creating or reading JSON.
     */
    ReservationRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                       @NonNull String productId,
                       @NonNull ReservationParams params)
            throws MalformedURLException, JSONException {
        super(secretKey, params.getHeaders());

        // The resulting path is <base>/sdk/v2.1/reserve/<productId>, where productId is encoded as
        // one segment.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath(PATH_RESERVE)
                .appendPath(productId);

        this.url = new URL(builder.build().toString());
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        JSONObject packet = new JSONObject();

        // putOpt leaves out any fixed field whose value is null.
        packet.putOpt("userChannel", USER_CHANNEL);
        packet.putOpt("userKey", params.getUserId());
        packet.putOpt("price", params.getPrice());
        packet.putOpt("currency", params.getPriceCurrencyCode());
        packet.putOpt("productId", params.getProductId());
        packet.putOpt("location", params.getCountryCode());
        packet.putOpt("developerPayload", params.getDeveloperPayload());

        Map<String, String> extras = params.getExtras();
        if (extras != null) {
            // Extras are written after the fixed fields, so an extra with the same name, such as
            // "price", replaces that field. A null extra value removes the key from the body
            // entirely.
            for (String key : extras.keySet()) {
                packet.put(key, extras.get(key));
            }
        }

        // The result is serialized once in the constructor, so the signed body and the sent body
        // are the same string.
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
