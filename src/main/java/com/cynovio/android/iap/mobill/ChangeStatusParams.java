package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Parameters used to change the status of a purchase.
 *
 * @see MobillClient#changePurchaseStatusAsync(ChangeStatusParams, MobillClient.ChangeStatusFinishedListener)
 */
public class ChangeStatusParams {
    @NonNull
    private final String purchaseStatus;
    @NonNull
    private final String accessToken;
    /**
     * Optional; null means no extra headers. The map is kept as given, not copied.
     */
    @Nullable
    private final Map<String, String> headers;

    /**
     * Package-private, unlike ConsumptionParams; instances are still meant to come from the
     * builder.
     */
    ChangeStatusParams(@NonNull String purchaseStatus, @NonNull String accessToken,
                       @Nullable Map<String, String> headers) {
        this.purchaseStatus = purchaseStatus;
        this.accessToken = accessToken;
        this.headers = headers;
    }

    /**
     * Gets the purchase status to set.
     *
     * @return The purchase status to set.
     * @see PurchaseStatus
     */
    @NonNull
    public String getPurchaseStatus() {
        return purchaseStatus;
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
     * Creates a builder for {@link ChangeStatusParams} instances.
     *
     * @return {@link Builder} object
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The type of changeable purchase status.
     */
    @StringDef({
            // Source-retention only: the allowed values are enforced by lint at compile time, not
            // at run time.
            PurchaseStatus.USER_CLOSE,
            PurchaseStatus.ITEM_FETCH_FAIL,
            PurchaseStatus.VERIFY_COMPLETED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
        /**
         * Status that indicates that the user has left without making the payment.
         */
        String USER_CLOSE = "USER_CLOSE";
        /**
         * Status that indicates that the item information could not be fetched.
         */
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
        /**
         * Status that indicates that the verification has been completed.
         */
        String VERIFY_COMPLETED = "VERIFY_COMPLETED";
    }

    /**
     * To create the {@link ChangeStatusParams} instance.
     */
    public static class Builder {
        @Nullable
        private String purchaseStatus;
        @Nullable
        private String accessToken;
        @Nullable
        private Map<String, String> headers;

        private Builder() {
        }

        /**
         * Sets the purchase status to set.
         *
         * @param purchaseStatus The purchase status to set.
         * @return {@link Builder} object.
         * @see PurchaseStatus
         */
        public Builder setPurchaseStatus(@PurchaseStatus @NonNull String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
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
         * @return {@link ChangeStatusParams} object.
         */
        public ChangeStatusParams build() {
            // Any non-empty string passes, even one outside PurchaseStatus.
            Validate.notNullOrEmpty(purchaseStatus, "Purchase status cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            // Headers may be null here; they are not validated.
            return new ChangeStatusParams(purchaseStatus, accessToken, headers);
        }
    }
}
