package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.GooglePaymentParams;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents reserved transaction information.
 */
public class ReservedTransaction extends Transaction {
    /**
     * Holds the store-side purchase parameters; product type and payment sequence are read from it
     * rather than stored here.
     */
    @NonNull
    private final GooglePaymentParams purchase;
    @NonNull
    private final String obfuscatedAccountId;

    /**
     * Private so instances come only from the builder, whose build() rejects a null or empty
     * product ID or account ID.
     */
    private ReservedTransaction(@NonNull GooglePaymentParams purchase, @NonNull String productId,
                                @NonNull String obfuscatedAccountId) {
        super(productId);

        this.purchase = purchase;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @NonNull
    public GooglePaymentParams getPurchase() {
        return purchase;
    }

    /**
     * Gets the product type.
     *
     * @return The product type.
     */
    @NonNull
    @Override
    public String getProductType() {
        return purchase.getProductType();
    }

    /**
     * Gets the payment sequence.
     *
     * @return The payment sequence.
     */
    public String getPaymentSequence() {
        // Delegated to the purchase parameters; the result may be null, since this getter carries
        // no non-null annotation.
        return purchase.getPaymentSequence();
    }

    /**
     * Gets the obfuscated account id associated with the transaction.
     *
     * @return The obfuscated account id associated with the transaction
     */
    @NonNull
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Gets the encoded payment parameters, which the purchase flow carries as the obfuscated profile ID.
     *
     * @return The encoded payment parameters
     */
    @NonNull
    public String getObfuscatedProfileId() {
        return purchase.getEncoded();
    }

    /**
     * Checks if a purchase's obfuscated profile ID holds this transaction's payment parameters.
     *
     * @param obfuscatedProfileId The obfuscated profile ID of a purchase.
     * @return {@code true} if it matches
     */
    public boolean isProductType(@Nullable String obfuscatedProfileId) {
        return purchase.matchesEncoded(obfuscatedProfileId);
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt skips a null value, so a null payment sequence leaves "paymentSeq" out of the
        // JSON instead of throwing.
        return super.toJson().putOpt("paymentSeq", purchase.getPaymentSequence());
    }

    @Override
    @NonNull
    public String toString() {
        // If JSON building fails, toPrettyJsonString returns null and this prints
        // "IapReservedTransaction: null".
        return "IapReservedTransaction: " + toPrettyJsonString();
    }

    /**
     * Package-private; callers outside the package go through TransactionFactory.
     */
    @NonNull
    static ReservedTransactionBuilder newBuilder(@NonNull GooglePaymentParams purchase) {
        return new ReservedTransactionBuilder(purchase);
    }

    /**
     * Fields stay nullable until build(), which validates them before constructing the
     * transaction.
     */
    public static class ReservedTransactionBuilder {
        @NonNull
        private final GooglePaymentParams purchase;
        @Nullable
        private String productId;
        @Nullable
        private String obfuscatedAccountId;

        private ReservedTransactionBuilder(@NonNull GooglePaymentParams purchase) {
            this.purchase = purchase;
        }

        public ReservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Accepts null here, but build() throws if the account ID is still null or empty.
         */
        public ReservedTransactionBuilder setObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public ReservedTransaction build() {
            // Checked before construction so the non-null fields of the transaction can never hold
            // null or empty values.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(obfuscatedAccountId, "Obfuscated account ID cannot be null or empty.");

            return new ReservedTransaction(purchase, productId, obfuscatedAccountId);
        }
    }
}
