package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapSubscriptionStatus;

import java.util.List;

/**
 * 감사 로그를 위한 고급 문맥 정보 클래스입니다.
 */
public class AuditContext {
    /**
     * All fields are optional. Any that are left unset add nothing to the log record.
     */
    @Nullable
    private IapPurchase purchase;

    @Nullable
    private Purchase googlePurchase;

    @Nullable
    private IapReservation reservation;

    @Nullable
    private IapProduct product;

    @Nullable
    private String productId;

    @Nullable
    private List<IapProductDetails> productDetails;

    @Nullable
    private List<IapProduct> products;

    @Nullable
    private List<IapPurchase> purchases;

    @Nullable
    private List<IapSubscriptionStatus> subscriptionStatuses;

    /**
     * Instances are made only through builder(), and each builder fills exactly one instance.
     */
    private AuditContext() {
    }

    /**
     * 상품 식별자를 구한다.
     *
     * @return 상품 식별자
     */
    @Nullable
    public String getProductId() {
        // When set, this id overrides the product id taken from the purchase, reservation or
        // product objects in the log.
        return productId;
    }

    /**
     * 상품 정보를 구한다.
     *
     * @return 상품 정보
     */
    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    /**
     * 예약 정보를 구한다.
     *
     * @return 예약 정보
     */
    @Nullable
    public IapReservation getReservation() {
        return reservation;
    }

    /**
     * 구매 정보를 구한다.
     *
     * @return 구매 정보
     */
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    /**
     * 구글 스토어의 구매 정보를 구한다.
     *
     * @return 구글 스토어의 구매 정보
     */
    @Nullable
    public Purchase getGooglePurchase() {
        return googlePurchase;
    }

    /**
     * 상품 상세 정보 목록을 구한다.
     *
     * @return 상품 상세 정보 목록
     */
    @Nullable
    public List<IapProductDetails> getProductDetails() {
        // Each list is stored by reference, so changes the caller makes to the list later are
        // visible when the record is built.
        return productDetails;
    }

    /**
     * 상품 정보 목록을 구한다.
     *
     * @return 상품 정보 목록
     */
    @Nullable
    public List<IapProduct> getProducts() {
        return products;
    }

    /**
     * 구매 정보 목록을 구한다.
     *
     * @return 구매 정보 목록
     */
    @Nullable
    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * 구독 상태 정보 목록을 구한다.
     *
     * @return 구독 상태 정보 목록
     */
    @Nullable
    public List<IapSubscriptionStatus> getSubscriptionStatuses() {
        return subscriptionStatuses;
    }

    /**
     * 감사 로그 문맥 정보를 생성할 {@link AuditContext.Builder} 를 생성한다.
     *
     * @return 빌더 객체
     */
    public static Builder builder() {
        // Each call starts from an empty context with every field null.
        return new Builder(new AuditContext());
    }

    /**
     * {@link AuditContext} 생성을 위한 Builder 클래스입니다.
     */
    public static class Builder {
        @NonNull
        private final AuditContext context;

        /**
         * The builder writes straight into the wrapped context instead of keeping its own copy of
         * the fields.
         */
        private Builder(@NonNull AuditContext context) {
            this.context = context;
        }

        /**
         * 상품 식별자를 설정한다.
         *
         * @param productId 상품 식별자
         * @return 빌더 객체
         */
        public Builder setProductId(@Nullable String productId) {
            // Setters may be called in any order and more than once. The last value wins, and
            // passing null clears a field.
            this.context.productId = productId;
            return this;
        }

        /**
         * 상품 정보를 설정한다.
         *
         * @param product 상품 정보
         * @return 빌더 객체
         */
        public Builder setProduct(@Nullable IapProduct product) {
            this.context.product = product;
            return this;
        }

        /**
         * 예약 정보를 설정한다.
         *
         * @param reservation 예약 정보
         * @return 빌더 객체
         */
        public Builder setReservation(@Nullable IapReservation reservation) {
            this.context.reservation = reservation;
            return this;
        }

        /**
         * 구매 정보를 설정한다.
         *
         * @param purchase 구매 정보
         * @return 빌더 객체
         */
        public Builder setPurchase(@Nullable IapPurchase purchase) {
            this.context.purchase = purchase;
            return this;
        }

        /**
         * 구글 스토어의 구매 정보를 설정한다.
         *
         * @param googlePurchase 구글 스토어의 구매 정보
         * @return 빌더 객체
         */
        public Builder setGooglePurchase(@Nullable Purchase googlePurchase) {
            this.context.googlePurchase = googlePurchase;
            return this;
        }

        /**
         * 상품 상세 정보 목록을 설정한다.
         *
         * @param productDetails 상품 상세 정보 목록
         * @return 빌더 객체
         */
        public Builder setProductDetails(@Nullable List<IapProductDetails> productDetails) {
            // A null list omits the field from the log, while an empty list is logged as "[]".
            this.context.productDetails = productDetails;
            return this;
        }

        /**
         * 상품 정보 목록을 설정한다.
         *
         * @param products 상품 정보 목록
         * @return 빌더 객체
         */
        public Builder setProducts(@Nullable List<IapProduct> products) {
            // These products are logged under the "invalidProducts" key.
            this.context.products = products;
            return this;
        }

        /**
         * 구매 정보 목록을 설정한다.
         *
         * @param purchases 구매 정보 목록
         * @return 빌더 객체
         */
        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            this.context.purchases = purchases;
            return this;
        }

        /**
         * 구독 상태 정보 목록을 설정한다.
         *
         * @param subscriptionStatuses 구독 상태 정보 목록
         * @return 빌더 객체
         */
        public Builder setSubscriptionStatuses(@Nullable List<IapSubscriptionStatus> subscriptionStatuses) {
            this.context.subscriptionStatuses = subscriptionStatuses;
            return this;
        }

        /**
         * 설정된 정보로 감사 로그 문맥 정보를 생성한다.
         *
         * @return 감사 로그 문맥 정보
         */
        @NonNull
        public AuditContext build() {
            // This returns the same instance the builder has been filling. Calling setters after
            // build() therefore changes the context already returned, and calling build() again
            // returns that same object.
            return this.context;
        }
    }
}
