package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Parameters required to consume a purchase.
 *
 * @see MobillClient#consumePurchaseAsync(ConsumptionParams, MobillClient.ConsumeResponseListener)
 */
public class ConsumptionParams {
    /**
     * Both the payment sequence and the access token are guaranteed non-empty once built.
     */
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String accessToken;
    /**
     * Optional; null means no extra headers. The map is stored by reference, so later changes to
     * it are visible here.
     */
    @Nullable
    private final Map<String, String> headers;

    private ConsumptionParams(@NonNull String paymentSequence, @NonNull String accessToken,
                              @Nullable Map<String, String> headers) {
        this.paymentSequence = paymentSequence;
        this.accessToken = accessToken;
        this.headers = headers;
    }

    /**
     * Gets the payment sequence.
     *
     * @return The payment sequence.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Gets the access token.
     *
     * @return The access token
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the additional HTTP headers.
     *
     * @return The additional HTTP headers
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Creates a builder for {@link ConsumptionParams} instances.
     *
     * @return {@link Builder} object
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * To create the {@link ConsumptionParams} instance.
     */
    public static class Builder {
        @Nullable
        private String paymentSequence;
        @Nullable
        private String accessToken;
        @Nullable
        private Map<String, String> headers;

        private Builder() {
        }

        /**
         * Sets the payment sequence.
         *
         * @param paymentSequence The payment sequence.
         * @return {@link Builder} object.
         */
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Sets the access token.
         *
         * @param accessToken The access token
         * @return {@link Builder} object.
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets the additional HTTP headers.
         *
         * @param headers The additional HTTP headers
         * @return {@link Builder} object.
         */
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Builds the parameters.
         *
         * @return {@link ConsumptionParams} object.
         */
        public ConsumptionParams build() {
            // Checked first, so when both are missing the payment-sequence error is the one
            // reported.
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            return new ConsumptionParams(paymentSequence, accessToken, headers);
        }
    }
}
