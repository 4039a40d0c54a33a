package com.cynovio.android.iap.onestore.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * PurchaseFlowParams contains the specifications of the in-app product being purchased.
 */
public class PurchaseFlowParams {
    /**
     * The three NonNull fields are only checked as non-empty when the object is built through
     * Builder. The public constructor does not check them.
     */
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String productName;
    /**
     * Null is allowed. The purchase flow sends it as an empty string.
     */
    @Nullable
    private final String developerPayload;

    /**
     * Takes values as given, with no validation. Use builder() to get the empty-string checks.
     */
    public PurchaseFlowParams(@NonNull String productId, @NonNull String productType, @NonNull String productName, @Nullable String developerPayload) {
        this.productId = productId;
        this.productType = productType;
        this.productName = productName;
        this.developerPayload = developerPayload;
    }

    /**
     * Returns a product id.
     *
     * @return Product id.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns a product type.
     *
     * @return Product type.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns a product name.
     *
     * @return Product name.
     */
    @NonNull
    public String getProductName() {
        return productName;
    }

    /**
     * Returns a developer payload.
     *
     * @return Developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Creates a new Builder object.
     *
     * @return Builder object.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder class
     */
    public static class Builder {
        /**
         * All fields stay null until set. build() rejects any missing required field.
         */
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        @Nullable
        private String productName;
        @Nullable
        private String developerPayload;

        private Builder() {
        }

        /**
         * Sets a product id.
         *
         * @param productId Product id.
         * @return This builder.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets a product type.
         *
         * @param productType Product type.
         * @return This builder.
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets a product name.
         *
         * @param productName Product name
         * @return This builder.
         */
        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Sets a developer payload.
         *
         * @param developerPayload Developer payload.
         * @return This builder.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            // Null clears an earlier value. It is not an error.
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Creates a new PurchaseFlowParams object.
         *
         * @return PurchaseFlowParams object.
         */
        public PurchaseFlowParams build() {
            // Validate.notNullOrEmpty throws on a null or empty value, so build() fails on the
            // first missing required field in this order: id, type, name.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product name cannot be null or empty.");

            return new PurchaseFlowParams(productId, productType, productName, developerPayload);
        }
    }
}
