package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * Purchase Service Interface.
 */
public interface IapService {

    /**
     * 구매 서비스 초기화 완료 리스너.
     */
    interface SetupFinishedListener {

        /**
         * 구매 서비스 초기화 완료.
         *
         * @param result 구매 서비스 초기화 결과.
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * 구매 업데이트 리스너.
     */
    interface PurchasesUpdatedListener {
        /**
         * Called to notify that updates to user purchases.
         *
         * @param purchaseResults 구매 업데이트 결과 리스트.
         */
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * 구매 요청 결과 리스너.
     */
    interface PurchasesResponseListener {
        /**
         * purchases 요청에 대한 결과 콜백 함수.
         *
         * @param result     요청 결과.
         * @param purchase   구매 정보 객체.
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchase);
    }

    /**
     * 상품 상세 요청 리스너.
     */
    interface ProductDetailsResponseListener {

        /**
         * 상품 상세 요청에 대한 결과 콜백 함수.
         *
         * @param result         요청 결과.
         * @param productDetails 상품 상세 리스트.
         * @param products       클라이언트에 등록된 상품 리스트.
         */
        void onProductDetailsResponse(
                @NonNull IapResult result,
                @Nullable List<IapProductDetails> productDetails,
                @Nullable List<IapProduct> products);
    }

    /**
     * 구독 상태 요청 리스너.
     */
    interface SubscriptionsStatusResponseListener {

        /**
         * 구독 상태 요청에 대한 결과 콜백 함수.
         *
         * @param result         요청 결과.
         * @param subscriptions  구독 상태 리스트.
         */
        void onSubscriptionsStatusResponse(@NonNull IapResult result, @Nullable List<IapSubscriptionStatus> subscriptions);
    }

    /**
     * 구매 서비스를 초기화 한다.
     *
     * @param listener 구매 서비스 초기화 완료 리스너.
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * 구매 서비스 종료.
     */
    @UiThread
    void dispose();

    /**
     * 사용자 ID를 반환한다.
     *
     * @return 사용자 ID.
     */
    @Nullable
    String getUserId();

    /**
     * 사용자 ID를 설정한다.
     *
     * @param userId    사용자 ID.
     */
    void setUserId(@Nullable String userId);

    /**
     * 상품 구매 요청을 시작한다.
     *
     * @param activity          상품 구매 요청에 사용할 {@link Activity} 객체.
     * @param purchaseFlowParams 구매 요청시 사용할 {@link IapPurchaseFlowParams} 객체.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams purchaseFlowParams);

    /**
     * 상품 상세를 요청한다.
     *
     * @param activity 상품 상세 요청에 사용할 {@link Activity} 객체.
     * @param listener 상품 상세 요청 결과 콜백.
     */
    void queryProductDetails(
            @NonNull Activity activity,
            @NonNull IapService.ProductDetailsResponseListener listener);

    /**
     * 구매하였으나 아이템 소비가 필요한 상품 리스트를 요청한다.
     *
     * @param activity 요청에 사용할 {@link Activity} 객체.
     * @param listener 구매 요청에 대한 callback 을 처리할 listener.
     */
    void queryConsumablePurchases(
            @NonNull Activity activity,
            @NonNull IapService.PurchasesResponseListener listener);

    /**
     * 구매 완료 및 유효성이 확인된 상품 리스트를 요청한다.
     *
     * @param activity 요청에 사용할 {@link Activity} 객체.
     * @param listener 구매 요청에 대한 callback 을 처리할 listener.
     */
    void queryActivatedPurchases(
            @NonNull Activity activity,
            @NonNull IapService.PurchasesResponseListener listener);

    /**
     * 구독 상태 정보 요청.
     *
     * @param activity     구독 여부 요청 Activity.
     * @param includeHold  유예 상태 포함 여부.
     * @param listener     구독 상태 요청 결과 콜백.
     */
    void querySubscriptionsStatus(
            @NonNull Activity activity,
            boolean includeHold,
            @NonNull IapService.SubscriptionsStatusResponseListener listener);
}
