package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;

import java.util.List;

/**
 * 인앱결제 SDK을 초기화하고, 인앱결제 요청을 위한 기능을 제공하는 인터페이스이다.
 */
public interface IapClient {
    /**
     * An interface for defining callbacks for asynchronous request to initialize {@link IapClient}.
     */
    interface SetupFinishedListener {
        /**
         * Called to notify that setup for billing service is finished.
         *
         * @param result The result of the setup process.
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * 초기화를 수행한다. 초기화 완료 후 {@link SetupFinishedListener#onSetupFinished(IapResult)} 메소드가 호출된다.
     *
     * @param listener the setup finished listener
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * 인앱결제 관련 기능 수행을 종료한다.
     */
    @UiThread
    void dispose();

    /**
     * 인앱결제 상품을 조회한다.
     *
     * @param params the params
     * @return iap products
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * 인앱결제 상품을 조회한다.
     *
     * @param params    the params
     * @param predicate the predicate
     * @return iap products
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> predicate) throws IapException;

    /**
     * 캐시된 인앱결제 상품을 조회한다.
     *
     * @param params the params
     * @return iap products
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryCachedProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * 캐시된 인앱결제 상품을 조회한다.
     *
     * @param params    the params
     * @param predicate the predicate
     * @return iap products
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryCachedProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> predicate) throws IapException;

    /**
     * 캐시된 특정 인앱결제 상품을 조회한다.
     *
     * @param params    the params
     * @param productId the product id
     * @return iap products
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException;

    /**
     * 인앱결제 구매 요청 시 필요한 결제 건에 대한 예약 정보인 결제 일련번호를 요청한다.
     *
     * @param params the params
     * @return iap reservation
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull ReservationParams params) throws IapException;

    /**
     * 예약된 결제 정보를 가지고 사용자가 실제 결제한 결제 정보를 조회 및 영수증을 검증하고, 결제 처리 완료한다.
     *
     * @param params the params
     * @return iap purchase
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull ReservedVerificationParams params) throws IapException;

    /**
     * 사용자가 실제 결제한 결제 정보를 조회 및 영수증을 검증하고, 결제 처리 완료한다.
     *
     * @param params the params
     * @return iap purchase
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull UnreservedVerificationParams params) throws IapException;

    /**
     * 구매한 결제 정보의 상태를 변경한다.
     *
     * @param params the params
     * @throws IapException the iap exception
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws IapException;

    /**
     * 결제 승인된 소모성 상품에 대한 결제 내역을 조회한다.
     *
     * @param params the params
     * @return iap purchases
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException;

    /**
     * 유효한 구독 상품에 대한 리스트를 조회한다.
     *
     * @param params the params
     * @return activated purchases
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException;

    /**
     * 구독 상품에 대한 상태를 조회한다.
     *
     * @param params the params
     * @return the iap subscription status
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws IapException;

    /**
     * 특정 상품 타입에 대해 인앱결제 수행이 가능한지에 대한 여부를 반환한다.
     *
     * @param productType the product type
     * @return {@code true} if iap available, {@code false} otherwise.
     */
    boolean isSupportedProductType(@NonNull String productType);

    /**
     * 인앱결제에서 지원하는 상품 타입 리스트를 반환한다.
     *
     * @return iap supported product type
     */
    @NonNull
    String[] getSupportedProductTypes();

    /**
     * 인앱결제 앱 컨텍스트를 반환한다.
     *
     * @return the context
     */
    @NonNull
    Context getContext();

    /**
     * 초기화 시 지정한 앱키를 반환한다.
     *
     * @return the app key
     */
    @NonNull
    String getAppKey();

    /**
     * 초기화 시 지정한 스토어 코드를 반환한다.
     *
     * @return the store code
     */
    @NonNull
    String getStoreCode();

    /**
     * 패키지명을 반환한다.
     *
     * @return the package name
     */
    @NonNull
    String getPackageName();

    /**
     * 서비스 존을 반환한다.
     *
     * @return the service zone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * 국가 코드를 반환한다.
     *
     * @return the country code
     */
    @NonNull
    String getCountryCode();
}
