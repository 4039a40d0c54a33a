/*
 * Turns a response Bundle into a list of ProductDetail objects, or throws when its response code
 * signals failure. The constructor checks the code first, maps security and update errors to their
 * own exceptions and any other failure to OneStoreException, then parses each JSON string into a
 * ProductDetail.
 */
package com.cynovio.android.iap.onestore.client.api;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class ProductDetailListResult {

    @NonNull
    private final List<ProductDetail> productDetails = new ArrayList<>();

    ProductDetailListResult(@NonNull Bundle bundle) throws SecurityException, NeedUpdateException, OneStoreException {
        final OneStoreResult result = OneStoreResult.fromCode(bundle.getInt("responseCode"));

        if (result.isFailure()) {
            switch (result) {
                case RESULT_SECURITY_ERROR:
                    throw new SecurityException();
                case RESULT_NEED_UPDATE:
                    throw new NeedUpdateException();
                default:
                    throw new OneStoreException(result);
            }
        }

        // A missing list leaves productDetails empty instead of failing.
        final List<String> list = bundle.getStringArrayList("productDetailList");
        if (list != null) {
            for (String item : list) {
                try {
                    this.productDetails.add(new ProductDetail(item));
                } catch (JSONException e) {
                    // One malformed entry makes the constructor throw, so no partial list is ever
                    // returned.
                    throw new OneStoreException(OneStoreResult.IAP_ERROR_DATA_PARSING);
                }
            }
        }
    }

    @NonNull
    public List<ProductDetail> getProductDetails() {
        return this.productDetails;
    }
}
