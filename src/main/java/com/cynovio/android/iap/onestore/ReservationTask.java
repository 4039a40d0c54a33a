package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;

import java.util.Map;

/**
 * 구매 예약 작업.
 */
class ReservationTask extends IapTask {
    // Task 태그.
    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final OneStoreClient oneStoreClient;
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    /**
     * developerPayload and extras may be null and are passed to the reservation request unchanged.
     */
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    /**
     * 작업을 실행한다.
     */
    @NonNull
    @Override
    @WorkerThread
    public Object call() throws IapException {
        // Returns an IapReservation; a failed request surfaces as IapException.
        return reserve();
    }

    /**
     * 구매 예약작업 생성자.
     *
     * @param oneStoreClient 클라이언트
     * @param productDetails 상품 상세 정보
     * @param userId         사용자 ID
     * @param developerPayload 개발자용 페이로드
     * @param extras           추가 정보
     */
    ReservationTask(@NonNull OneStoreClient oneStoreClient, @NonNull IapProductDetails productDetails,
            @NonNull String userId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        this.oneStoreClient = oneStoreClient;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * 구매 예약.
     *
     * @return {@link IapReservation} 구매 예약 정보.
     */
    @NonNull
    @WorkerThread
    public IapReservation reserve() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task." +
                "\nproductDetails: " + productDetails +
                "\nuserId: " + userId);
        // The event is sent before the request, so it is logged even when the reservation fails.
        logEvent("Reserve purchase flow(" + productDetails.getProductId() + ").");

        return requestReservation(productDetails, userId, developerPayload, extras);
    }

    /**
     * 상품 구매 예약.
     *
     * @param productDetails 상품 상세 정보
     * @param userId         사용자 ID
     * @param developerPayload 개발자용 페이로드
     * @param extras           추가 정보
     * @return 구매 예약 정보
     * @throws IapException 구매 예약 요청에 실패한 경우
     */
    @NonNull
    private IapReservation requestReservation(@NonNull IapProductDetails productDetails, @NonNull String userId,
            @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        try {
            // The price sent is the one held in productDetails when the task was built; it is not
            // queried again here.
            return oneStoreClient.reserve(productDetails.getProductType(), productDetails.getProductId(),
                    productDetails.getPrice(), userId, developerPayload, extras);
        } catch (IapException e) {
            // Logged with the product details, then rethrown unchanged to the caller.
            logError(e, productDetails);
            throw e;
        }
    }

    /**
     * 이벤트 로그 발송.
     *
     * @param detailMessage 메시지 상세 내역
     */
    private void logEvent(@NonNull String detailMessage) {
        PurchaseLogger.debug(oneStoreClient, "RESERVE_PURCHASE", detailMessage, userId);
    }

    /**
     * 에러 로그 발송.
     *
     * @param exception 예외 정보
     * @param product   상품 정보
     */
    private void logError(@NonNull IapException exception, @Nullable IapProduct product) {
        PurchaseLogger.error(oneStoreClient, "RESERVE_PURCHASE", exception.getMessage(), userId,
                exception.getResult(), product);
    }
}
