package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents unreserved transaction information.
 */
public class UnreservedTransaction extends Transaction {
    @NonNull
    private final GoogleUser user;
    @NonNull
    private final String productType;
    /**
     * Price in micro-units. The builder does not check it, so zero or negative values pass
     * through.
     */
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Private, so the builder's validation runs before any instance exists.
     */
    private UnreservedTransaction(@NonNull GoogleUser user,
                                  @NonNull String productType,
                                  @NonNull String productId,
                                  long priceAmountMicros,
                                  @NonNull String priceCurrencyCode) {
        super(productId);
        this.user = user;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @NonNull
    @Override
    public String getProductType() {
        return productType;
    }

    /**
     * Gets the user id associated with the unreserved transaction.
     *
     * @return The user id associated with the unreserved transaction.
     */
    @NonNull
    public String getUserId() {
        return user.getUserId();
    }

    /**
     * Package-private, so only transaction code can ask whether this transaction belongs to a
     * given user; GoogleUser does the comparison.
     */
    boolean matchesUserId(@NonNull String userId) {
        return user.matchesUserId(userId);
    }

    @NonNull
    @Override
    public String getObfuscatedAccountId() {
        return user.getObfuscatedAccountId();
    }

    /**
     * Gets the price, in micro-units, of the purchase.
     *
     * @return The price, in micro-units, of the purchase.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Gets the currency code for the price in price amount micros.
     *
     * @return The currency code for the price in price amount micros.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt("userId", user.getUserId())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    @NonNull
    @Override
    public String toString() {
        return "IapUnreservedTransaction: " + toPrettyJsonString();
    }

    /**
     * Package-private; outside code reaches it through TransactionFactory.
     */
    @NonNull
    static UnreservedTransactionBuilder newBuilder(@NonNull GoogleUser user) {
        return new UnreservedTransactionBuilder(user);
    }

    public static class UnreservedTransactionBuilder {
        @NonNull
        private final GoogleUser user;
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        /**
         * Stays 0 if setPriceAmountMicros is never called, and build accepts that.
         */
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;

        private UnreservedTransactionBuilder(@NonNull GoogleUser user) {
            this.user = user;
        }

        public UnreservedTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public UnreservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public UnreservedTransactionBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public UnreservedTransactionBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Rejects a missing or empty type, ID or currency code through Validate. The user is fixed
         * when the builder is made, and the price is not checked.
         */
        public UnreservedTransaction build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");

            return new UnreservedTransaction(user, productType, productId, priceAmountMicros, priceCurrencyCode);
        }
    }
}
