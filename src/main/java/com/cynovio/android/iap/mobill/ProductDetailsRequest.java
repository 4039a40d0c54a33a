package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A GET request that queries the product details.
 */
class ProductDetailsRequest extends MobillRequestGet {

    private static final String API_VERSION = "v2.1";

    private final URL url;

    /**
     * Constructor.
     *
     * @param baseUrl A service URL.
     * @param secretKey A secret key.
     * @param productId A product ID.
     * @param params A request parameters.
     * @throws MalformedURLException Thrown when the creation of a new URL fails.
     */
    ProductDetailsRequest(@NonNull URL baseUrl, @NonNull String secretKey,
                          @NonNull String productId, @NonNull QueryProductDetailsParams params)
            throws MalformedURLException {
        super(secretKey, params.getHeaders());

        // productId becomes a single encoded path segment. target is USE for activated products
        // only and ALL otherwise.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("products")
                .appendPath(productId)
                .appendQueryParameter("target", params.isActivated() ? "USE" : "ALL");

        // A GET request has no body, so the signature covers only this URL, including the target
        // query.
        this.url = new URL(builder.build().toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }
}
