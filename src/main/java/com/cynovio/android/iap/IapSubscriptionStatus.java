package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents subscription status information of in-app billing you purchased.
 * <p>
 * 인앱 결제의 정기 결재(구독형) 정보를 나타냅니다.
 *
 * @see com.cynovio.android.iap.IapService.SubscriptionsStatusResponseListener
 *
 */
public class IapSubscriptionStatus {
    /**
     * The purchase's status code. This code indicates if the subscription purchase is active, canceled, etc.
     * <p>
     * 구매의 상태 코드입니다. 정기결재의 경우 활성화, 취소 등의 상태입니다.
     *
     */
    @IntDef({
            // The values are not contiguous and UNKNOWN is 9999, so treat them as opaque codes and
            // never use them as array indexes.
            StatusCode.ACTIVE,
            StatusCode.CANCELED,
            StatusCode.ON_HOLD,
            StatusCode.IN_GRACE_PERIOD,
            StatusCode.PAUSED,
            StatusCode.REVOKED,
            StatusCode.EXPIRED,
            StatusCode.UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        /**
         * The subscription is active and ready to be used.
         * <p>
         * 구독이 활성화된 상태이며 사용할 수 있습니다.
         *
         */
        int ACTIVE = 0;

        /**
         * The subscription cancelled.
         * <p>
         * 구독이 취소되었습니다.
         *
         */
        int CANCELED = 3;

        /**
         * The subscription account is on hold.
         * <p>
         * 구독 계정이 보류 중입니다.
         *
         */
        int ON_HOLD = 5;

        /**
         * The subscription is in grace period.
         * <p>
         * 구독이 유예 기간 중입니다.
         *
         */
        int IN_GRACE_PERIOD = 6;

        /**
         * The subscription was paused.
         * <p>
         * 구독이 일시중지되었습니다.
         *
         */
        int PAUSED = 10;

        /**
         * The subscription has been revoked.
         * <p>
         * 구독이 취소되었습니다.
         *
         */
        int REVOKED = 12;

        /**
         * The subscription has expired.
         * <p>
         * 구독이 만료되었습니다.
         *
         */
        int EXPIRED = 13;

        /**
         * The subscription status is unknown.
         * <p>
         * 구독 상태를 알 수 없습니다.
         *
         */
        int UNKNOWN = 9999;
    }

    /**
     * These keys name the JSON fields written by toJsonObject. Extras have no key and are not
     * written.
     */
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_PAYMENT_SEQUENCE = "paymentSequence";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PURCHASE_TYPE = "purchaseType";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_EXPIRY_TIME = "expiryTime";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_STATUS_DESCRIPTION = "statusDescription";

    @NonNull
    private final String storeCode;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;

    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String productId;
    @NonNull
    private final String productSeq;
    @NonNull
    private final String productType;
    @NonNull
    private final String userId;
    /**
     * Boxed so the builder can tell an unset price from 0. The constructor rejects null, which
     * keeps the unboxing in getPrice from throwing.
     */
    @NonNull
    private final Float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String accessToken;
    @Nullable
    private final String purchaseType;
    /**
     * Null means the time was never set; the getters then report 0 and toJsonObject leaves the
     * field out.
     */
    @Nullable
    private final Long purchaseTime;
    @Nullable
    private final Long expiryTime;
    @Nullable
    private final String developerPayload;
    /**
     * A builder that never calls setStatusCode leaves 0 here, which equals StatusCode.ACTIVE.
     */
    private final int statusCode;
    @NonNull
    private final String statusDescription;
    /**
     * Holds the map passed to the builder itself, not a copy, so later changes by the caller show
     * through getExtra.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * Every required field is checked before any assignment. paymentId, originalPaymentId,
     * purchaseType, purchaseTime, expiryTime, developerPayload and extras are optional and may
     * stay null; statusCode is a primitive and is not checked.
     */
    private IapSubscriptionStatus(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        Validate.notNull(builder.price, "Price cannot be null.");
        Validate.notNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");
        Validate.notNullOrEmpty(builder.statusDescription, "Subscription status description cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.statusCode = builder.statusCode;
        this.statusDescription = builder.statusDescription;
        this.extras = builder.extras;
    }

    /**
     * Returns a Payment ID. The Payment ID is a unique value for each payment.
     * <p>
     * 결제 ID 를 반환합니다. 매 결제마다 고유한 값입니다.
     *
     * @return a Payment ID.
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Returns an original payment ID.
     * <p>
     * 원 결제 ID 를 반환합니다.
     *
     * @return An original payment ID.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * Returns a payment sequence, which represents a unique number of a payment.
     * <p>
     * 결제 번호, 즉 매 결제마다 고유한 번호를 반환합니다.
     *
     * @return A payment sequence.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Returns the product ID that you created for the product in the console.
     * <p>
     * 콘솔에서 생성한 제품의 제품 ID 를 반환합니다.
     *
     * @return The product ID that you created for the product in the console.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns a product type.
     * <p>
     * 제품의 유형을 반환합니다.
     *
     * @return A product type.
     * @see IapProduct.ProductType
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns a user ID.
     * <p>
     * 사용자 ID 를 반환합니다.
     *
     * @return A user ID.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Returns a price of the product.<br/>
     * (e.g,: If the Price is 3,300 KRW on product page, returned value is '3300')
     * <p>
     * 제품의 가격을 반환합니다.<br/>
     * (예: 결재할 제품의 가격이 3,300 원이라면 3300 이 반환됩니다.)
     *
     * @return The price.
     */
    public float getPrice() {
        return price;
    }

    /**
     * Returns a price currency code(ISO4217) of the product.<br/>
     * (e.g,: If the Price is KRW, returned value is 'KRW')
     * <p>
     * 제품의 결재 통화 코드(ISO4217)를 반환합니다.<br/>
     * (예: 제품의 결재 통화가 원화라면 'KRW'가 반환됩니다.)
     *
     * @return A currency code(ISO4217).
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Returns an access token.
     * <p>
     * 인증 토큰을 반환합니다.
     *
     * @return An access token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the type of purchase.<br/>
     * (e.g,: When purchasing a product on the Huawei AppGallery,
     * it is possible to mark whether or not it is a test purchase.
     * If it is for testing purpose, if returns 'test', else returns 'normal')
     * <p>
     * 구매의 유형을 반환합니다.<br/>
     * (예: 화웨이 AppGallery 에서 제품 구매 시 테스트구매 여부를 마킹할 때 테스트용이면 'test',
     * 테스트용이 아니면 'normal' 로 반환됩니다.)
     *
     * @return A string indicating what type of purchase was made.
     */
    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * Returns the UTC time when this payment is done in milliseconds.
     * <p>
     * 결제 시점의 UTC 시간을 밀리초 단위로 반환합니다.
     *
     * @return the epoch time in milliseconds, or 0 if not set.
     */
    public long getPurchaseTime() {
        // An unset time reads as 0 rather than null, so callers cannot tell "unset" from a stored
        // 0.
        return purchaseTime != null ? purchaseTime : 0L;
    }

    /**
     * Returns the UTC time when this subscription is expire in milliseconds.
     * <p>
     * 구독의 만료 시간을 밀리초 단위의 UTC 시간으로 반환합니다.
     *
     * @return the epoch time in milliseconds, or 0 if not set.
     */
    public long getExpiryTime() {
        return expiryTime != null ? expiryTime : 0L;
    }

    /**
     * Returns a developer payload.<br/>
     * A developer payload is a string you can send with a purchase transaction, and it is echoed back when you query for information about a transaction.
     * <p>
     * 개발자가 입력한 페이로드를 반환합니다.<br/>
     * 페이로드(Payload)는 결제 시 개발자가 임의로 지정한 추가 정보를 의미합니다. 이는 결제 시 전달된 값을 그대로 응답받습니다.
     *
     * @return The developer payload
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns the subscription status code.
     * <p>
     * 정기 결제의 상태 코드를 반환합니다.
     *
     * @return The subscription status code.
     * @see StatusCode StatusCode (Subscription status code)
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the subscription status description.
     * <p>
     * 정기 결제의 상태 설명을 반환합니다.
     *
     * @return The subscription status description.
     */
    @NonNull
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Returns the Play Store URL for managing subscriptions.
     * <p>
     * 제품 ID 값을 넣은 구독 관리용 Play Store URL 을 반환합니다.
     *
     * @param context The application context.
     *                - 애플리케이션 컨텍스트.
     * @return The URL for seeing this subscription status.
     */
    @NonNull
    public String getPlayStoreSubscriptionStatusUrl(@NonNull Context context) {
        // Built for Google Play whatever the store code is. productId and the package name are
        // inserted as they are.
        return "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName();
    }

    /**
     * Returns the value of Extra item.
     * <p>
     * Extra 항목의 값을 반환합니다.
     *
     * @param key The key of extra item.
     *            - 추가 항목의 키 (Key) 값.
     * @return The value of extra item, or null if there is none.
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // A key missing from the map and a key mapped to null both give null.
        if (extras == null || !extras.containsKey(key)) {
            return null;
        }

        return extras.get(key);
    }

    /**
     * Returns the product sequence that you created for the product in the console.
     * <p>
     * 콘솔에서 생성한 제품의 제품 번호를 반환합니다.
     *
     * @return The product sequence that you created for the product in the console.
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * Returns the store code where the payment has been made. The payment can be in Play Store, OneStore for example.
     * <p>
     * 결제가 이루어진 스토어 코드를 반환합니다. Play Store 나 OneStore 등.
     *
     * @return The store code.
     * @see com.cynovio.android.iap.IapStoreCode Payment Store code(ex. <code>IapStoreCode.GOOGLE_PLAY_STORE</code>)
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Returns a JSONObject representing the purchase data.
     * <p>
     * 구매 데이터를 나타내는 JSONObject 를 반환합니다.
     *
     * @return A JSONObject representing the purchase data.
     * @throws JSONException Error that occurred during the conversion of the payment result object to JSON format.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so optional fields left unset are absent from the JSON rather
        // than present as null. statusCode is always written; extras are not included.
        return new JSONObject()
                .putOpt(KEY_STORE_CODE, storeCode)
                .putOpt(KEY_PAYMENT_ID, paymentId)
                .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
                .putOpt(KEY_ORIGINAL_PAYMENT_ID, originalPaymentId)
                .putOpt(KEY_PRODUCT_ID, productId)
                .putOpt(KEY_PRODUCT_SEQ, productSeq)
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_USER_ID, userId)
                .putOpt(KEY_PRICE, price)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
                .putOpt(KEY_ACCESS_TOKEN, accessToken)
                .putOpt(KEY_PURCHASE_TYPE, purchaseType)
                .putOpt(KEY_PURCHASE_TIME, purchaseTime)
                .putOpt(KEY_EXPIRY_TIME, expiryTime)
                .putOpt(KEY_DEVELOPER_PAYLOAD, developerPayload)
                .putOpt(KEY_STATUS_CODE, statusCode)
                .putOpt(KEY_STATUS_DESCRIPTION, statusDescription);
    }

    /**
     * Returns a string representing the purchase data.
     * <p>
     * 구매 데이터를 나타내는 문자열을 반환합니다.
     *
     * @return A string representing the purchase data.
     */
    @Nullable
    public String toJsonString() {
        // Returns null instead of throwing when conversion fails; the stack trace is only printed.
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a pretty string representing the purchase data.<br/>
     * The pretty string format uses newlines and indenting.
     * <p>
     * 구매 데이터를 나타내는 예쁜 문자열을 반환합니다. 예쁜 문자열은 줄바꿈과 들여쓰기를 사용합니다.
     *
     * @return A pretty string representing the purchase data
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents each nesting level by 2 spaces.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a string representation of the object. In general, the toString method returns a string that "textually represents" this object.
     * <p>
     * 객체를 나타내는 문자열을 반환합니다. 일반적으로 toString 메서드는 이 객체를 "텍스트로 나타내는" 문자열을 반환합니다.
     *
     * @return a string
     */
    @NonNull
    @Override
    public String toString() {
        // If conversion fails, string concatenation turns the null into the text "null".
        return "IapSubscriptionStatus: " + toJsonPrettyString();
    }

    /**
     * Provides a builder object for IapSubscriptionStatus.
     * <p>
     * 구독 상태 객체 생성을 위한 빌더 객체를 반환합니다.
     *
     * @return IapSubscriptionStatus builder.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder class of IapSubscriptionStatus object.
     * <p>
     * 구독 상태 객체의 빌더 클래스입니다.
     *
     */
    public static class Builder {
        /**
         * All builder fields start unset; null is allowed here until build() runs the
         * constructor's checks.
         */
        @Nullable
        private String storeCode;
        @Nullable
        private String paymentId;
        @Nullable
        private String originalPaymentId;
        @Nullable
        private String originalPaymentIdAlias;
        @Nullable
        private String paymentSequence;
        @Nullable
        private String productId;
        @Nullable
        private String productSeq;
        @Nullable
        private String productType;
        @Nullable
        private String userId;
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String accessToken;
        @Nullable
        private String purchaseType;
        @Nullable
        private Long purchaseTime;
        @Nullable
        private Long expiryTime;
        @Nullable
        private String developerPayload;
        private int statusCode;
        @Nullable
        private String statusDescription;
        @Nullable
        private Map<String, String> extras;

        /**
         * Private so that instances come only from newBuilder().
         */
        private Builder() {
        }

        /**
         * Sets a store code where the payment has been made. The payment can be in Play Store, OneStore for example.
         * <p>
         * 결제가 이루어진 스토어 코드를 설정합니다. Play Store 나 OneStore 등.
         *
         * @param storeCode The store code.
         * @return The builder.
         * @see IapStoreCode Payment Store code(ex. <code>IapStoreCode.GOOGLE_PLAY_STORE</code>)
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets a Payment ID. The Payment ID is a unique value for each payment.
         * <p>
         * 결제 ID 를 설정합니다. 매 결제마다 고유한 값입니다.
         *
         * @param paymentId A Payment ID.
         * @return The builder.
         */
        @NonNull
        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * Sets an original payment ID.
         * <p>
         * 원 결제 ID 를 설정합니다.
         *
         * @param originalPaymentId An original payment ID.
         * @return The builder.
         */
        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * Sets a payment sequence.
         * <p>
         * 결제 번호(매 결제마다 고유한 번호)를 설정합니다.
         *
         * @param paymentSequence A payment sequence.
         * @return The builder.
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Sets a product ID. The product ID that you created for the product in the console.
         * <p>
         * 콘솔에서 생성한 제품의 제품 ID 를 설정합니다.
         *
         * @param productId A product ID.
         * @return The builder.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets a product sequence.
         * <p>
         * 제품 번호를 설정합니다.
         *
         * @param productSeq A product sequence.
         * @return The builder.
         */
        @NonNull
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * Sets a product type.
         * <p>
         * 제품의 유형을 설정합니다.
         *
         * @param productType A product type.
         * @return The builder.
         * @see IapProduct.ProductType
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets a user ID.
         * <p>
         * 사용자 ID 를 설정합니다.
         *
         * @param userId A user ID.
         * @return The builder.
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets a price.
         * <p>
         * 결재할 상품의 가격을 설정합니다.（예: 상품의 가격이 3,300원이라면 3300 전달.)
         *
         * @param price The price.
         * @return The builder.
         */
        @NonNull
        public Builder setPrice(float price) {
            // Stored boxed; once set the price is no longer null, even when it is 0.
            this.price = price;
            return this;
        }

        /**
         * Sets a price currency code.
         * <p>
         * 결재할 상품의 통화 코드를 설정합니다.<br/>
         * (예: 상품의 결재 통화가 원화라면 'KRW' 전달)
         *
         * @param priceCurrencyCode A currency code(ISO4217).
         * @return The builder.
         */
        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets an access token.
         * <p>
         * 인증 토큰을 설정합니다.
         *
         * @param accessToken An access token.
         * @return The builder.
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets the type of purchase.<br/>
         * (e.g,: When purchasing a product on the Huawei AppGallery,
         * it is possible to mark whether or not it is a test purchase.
         * If it is for testing purpose, if returns 'test', else returns 'normal')
         * <p>
         * 구매의 유형을 설정합니다.<br/>
         * (예: 화웨이 AppGallery 에서 제품 구매 시 테스트구매 여부를 마킹할 때 테스트용이면 'test',
         * 테스트용이 아니면 'normal' 로 전달)
         *
         * @param purchaseType A string indicating what type of purchase was made.
         * @return The builder.
         */
        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Sets the UTC time when this payment is done in milliseconds.
         * <p>
         * 결제 시점의 UTC 시간을 밀리초 단위로 설정합니다.
         *
         * @param purchaseTime the epoch time in milliseconds.
         * @return The builder.
         */
        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            // Passing 0 stores 0, which the getters also return when the time is unset.
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * Sets the UTC time when this subscription is expire in milliseconds.
         * <p>
         * 구독의 만료 시간을 밀리초 단위의 UTC 시간으로 설정합니다.
         *
         * @param expiryTime the epoch time in milliseconds.
         * @return The builder.
         */
        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * Sets a developer payload.<br/>
         * A developer payload is a string you can send with a purchase transaction, and it is echoed back when you query for information about a transaction.
         * <p>
         * 개발자가 입력한 페이로드를 설정합니다.<br/>
         * 페이로드(Payload)는 결제 시 개발자가 임의로 지정한 추가 정보를 의미합니다. 이는 결제 시 전달된 값을 그대로 응답받습니다.
         *
         * @param developerPayload The developer payload
         * @return The builder.
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Sets the subscription status code.
         * <p>
         * 정기 결제의 상태 코드를 설정합니다.
         *
         * @param statusCode The subscription status code.
         * @return The builder.
         * @see StatusCode StatusCode (Subscription status code)
         */
        @NonNull
        public Builder setStatusCode(int statusCode) {
            // Meant to be one of StatusCode, but no range check is made and any int is kept.
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Sets the subscription status description.
         * <p>
         * 정기 결제의 상태 설명을 설정합니다.
         *
         * @param statusDescription The subscription status description.
         * @return The builder.
         */
        @NonNull
        public Builder setStatusDescription(@Nullable String statusDescription) {
            // Accepts null here, but build() runs the description through the constructor's
            // non-empty check.
            this.statusDescription = statusDescription;
            return this;
        }

        /**
         * Set other additional information of in-app billing.
         * <p>
         * 인앱 결제의 기타 부가정보들을 설정합니다.
         *
         * @param extras additional information of in-app billing.
         *               - 인앱 결제의 기타 부가정보들.
         * @return The builder.
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // The map reference is kept without copying.
            this.extras = extras;
            return this;
        }

        /**
         * Instantiates a new IapSubscriptionStatus instance from this Builder.
         * <p>
         * 빌더 값들로부터 구독 상태 객체를 생성합니다.
         *
         * @return An IapSubscriptionStatus instance.
         */
        @NonNull
        public IapSubscriptionStatus build() {
            // Can be called more than once; every result shares the same extras map.
            return new IapSubscriptionStatus(this);
        }
    }
}
