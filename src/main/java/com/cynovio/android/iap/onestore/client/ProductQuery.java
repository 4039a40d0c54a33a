/*
 * Value holder for a product details query, created only through its Builder, pairing a list of
 * product IDs with one product type that applies to all of them.
 */
package com.cynovio.android.iap.onestore.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * ProductQuery contains the products whose details are queried, and their type.
 */
public class ProductQuery {
    @NonNull
    private final List<String> productIds;
    @NonNull
    private final String productType;

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * getProductIds.
     */
    private ProductQuery(@NonNull List<String> productIds, @NonNull String productType) {
        this.productIds = productIds;
        this.productType = productType;
    }

    @NonNull
    public List<String> getProductIds() {
        return productIds;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder class
     */
    public static class Builder {
        @Nullable
        private List<String> productIds;
        @Nullable
        private String productType;

        private Builder() {
        }

        public Builder setProductIds(@NonNull List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Both setters should be called before build; build does not check, and a field that was
         * never set is passed on as null.
         */
        public ProductQuery build() {
            return new ProductQuery(productIds, productType);
        }
    }
}
