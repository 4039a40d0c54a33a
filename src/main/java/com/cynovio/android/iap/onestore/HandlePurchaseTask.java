package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.util.TextUtil;

/**
 * 구매 결과에 대한 작업.<br/>
 * 결제 요청 결과 코드와 구매 내역을 확인한 뒤 구매 정보를 검증한다.
 */
class HandlePurchaseTask extends IapTask {
    /**
     * 태그명.
     */
    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final OneStoreClient oneStoreClient;
    @Nullable
    private final String userId;
    private final int responseCode;
    @Nullable
    private final OneStorePurchase purchase;

    /**
     * 작업을 실행한다.
     */
    @NonNull
    @Override
    @WorkerThread
    public Object call() throws IapException {
        return updatePurchase();
    }

    /**
     * 구매 작업 생성자.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param userId         사용자 ID
     * @param responseCode   결제 요청 결과 코드
     * @param purchase       구매한 상품 상세 정보
     */
    HandlePurchaseTask(@NonNull OneStoreClient oneStoreClient, @Nullable String userId, int responseCode,
            @Nullable OneStorePurchase purchase) {
        this.oneStoreClient = oneStoreClient;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    /**
     * 구매 작업 처리.
     *
     * @return 구매 내역
     */
    @NonNull
    @WorkerThread
    public IapPurchase updatePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." +
                "\nuserId: " + userId +
                "\nresponseCode: " + responseCode +
                "\npurchase: " + purchase);
        // The event is logged before the response code is checked, so every call is recorded.
        logEvent("Update purchase (responseCode: " + responseCode + ").");

        // The response code is checked first. A store error is thrown before the null checks
        // below, so a failed purchase with no data reports the store error, not code 5.
        checkResponseCode(responseCode);

        // A null purchase or an empty user ID is rejected with code 5 and logged before any
        // verification.
        if (purchase == null) {
            IapException exception = new IapException(IapResult.DEVELOPER_ERROR, "Purchase cannot be null.");
            logError(exception);
            throw exception;
        }
        if (TextUtil.isEmpty(userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            IapException exception = new IapException(IapResult.DEVELOPER_ERROR, "User id is null or empty.");
            logError(exception);
            throw exception;
        }

        // Both purchase and userId are non-null and non-empty here, because of the checks above.
        IapPurchase productPurchase = resolvePurchase(purchase, userId);
        IapLog.d(TAG, "Purchases updating task finished: " + productPurchase);

        return productPurchase;
    }

    /**
     * 구매 내역 분석.<br/>
     * 예약 페이로드가 있으면 이를 통해 검증하고, 없으면 상품 정보를 조회하여 페이로드를 생성한 뒤 검증한다.
     *
     * @param purchase 구매한 상품 상세 정보
     * @param userId   사용자 ID
     * @return 구매한 상품 상세 정보
     * @throws IapException 구매 정보 생성에 실패한 경우
     */
    @NonNull
    private IapPurchase resolvePurchase(@NonNull OneStorePurchase purchase, @NonNull String userId)
            throws IapException {
        // A reserved payload is verified directly. Otherwise a payload is built from the product
        // lookup.
        PurchaseVerificationRequest payload = PurchasePayloadFactory.reservedPayloadFrom(purchase);

        if (payload != null) {
            return createPayloadPurchase(purchase, userId, payload);
        }

        IapLog.i(TAG, "DeveloperPayload of purchase is null.");

        if (TextUtil.isEmpty(this.userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            IapResult result = IapResults.USER_ID_NOT_REGISTERED;
            logResultError(result);
            throw new IapException(result);
        }

        IapProduct product = queryProduct(purchase.getProductId());
        // The detail query needs the type returned by queryProduct, so the product query runs
        // first.
        ProductDetail productDetails = queryProductDetails(product.getProductType(), purchase.getProductId());
        NonReservedPurchasePayload purchasePayload =
                PurchasePayloadFactory.createNonReservedPayloadForProduct(product, productDetails, this.userId);
        return createPurchase(purchase, userId, purchasePayload);
    }

    /**
     * 구매 결과 요청이 실패했는지 체크한다.
     *
     * @param responseCode 결제 요청 결과 코드
     * @throws IapException {@link OneStoreResult}가 오류인 경우
     */
    private void checkResponseCode(int responseCode) throws IapException {
        // Maps the raw code to a store result; only error results are converted and thrown.
        OneStoreResult result = OneStoreResult.fromCode(responseCode);
        if (result.isFailure()) {
            IapResult iapResult = OneStoreErrors.Converter.toIapResult(result);
            logResultError(iapResult);
            throw new IapException(iapResult);
        }
    }

    /**
     * 상품 정보 쿼리.
     *
     * @param productId 상품 ID
     * @return 상품
     * @throws IapException 상품 정보 쿼리 요청에 실패한 경우
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return oneStoreClient.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e);
            throw e;
        }
    }

    /**
     * 상품 상세 정보 쿼리.
     *
     * @param productType 상품 유형
     * @param productId   상품 ID
     * @return 상품 상세 정보
     * @throws IapException 상품 상세 정보 쿼리 요청에 실패한 경우
     */
    @NonNull
    private ProductDetail queryProductDetails(@NonNull String productType, @NonNull String productId)
            throws IapException {
        try {
            String productTypeDef = OneStoreClient.toStoreProductType(productType);
            return oneStoreClient.getOneStoreProduct(productTypeDef, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logError(e);
            throw e;
        }
    }

    /**
     * 결제 인증 요청.
     *
     * @param purchase 구매한 상품
     * @param userId   사용자 ID
     * @param payload  페이로드 요청 내역
     * @return 인증 완료된 결제 내역
     * @throws IapException 결제 정보 검증 작업에 실패한 경우
     */
    @NonNull
    private IapPurchase createPayloadPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId,
            @NonNull PurchaseVerificationRequest payload) throws IapException {
        // Verification failures are only written to the debug log here before rethrowing; no error
        // event is sent from this method.
        try {
            OneStoreVerifyPurchaseTask verifyTask = new OneStoreVerifyPurchaseTask(oneStoreClient, purchase, userId, payload);
            return verifyTask.verifyPurchase();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * 구매 내역 생성.
     *
     * @param purchase 구매한 상품
     * @param userId   사용자 ID
     * @param payload  페이로드 요청 내역
     * @return 구매 내역
     * @throws IapException 구매 내역 생성 작업에 실패한 경우
     */
    @NonNull
    private IapPurchase createPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId,
            @NonNull NonReservedPurchasePayload payload) throws IapException {
        try {
            PurchasePayloadFlow purchaseFlow = new PurchasePayloadFlow(oneStoreClient, purchase, userId, payload);
            return purchaseFlow.verifyPurchase();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * 이벤트 로그 발송.
     *
     * @param detailMessage 메시지 상세 내역
     */
    private void logEvent(@NonNull String detailMessage) {
        PurchaseLogger.debug(oneStoreClient, "UPDATE_PURCHASES", detailMessage, userId);
    }

    /**
     * 결과 코드가 실패인 경우 에러 로그 발송.
     *
     * @param result 요청 결과
     */
    private void logResultError(@NonNull IapResult result) {
        logError(new IapException(result));
    }

    /**
     * 에러 로그 발송.
     *
     * @param exception 예외 정보
     */
    private void logError(@NonNull IapException exception) {
        // Uses the task's purchase field, which can be null when the purchase check itself failed.
        logPurchaseError(exception, purchase);
    }

    /**
     * 구매 처리 에러 로그 발송.
     *
     * @param exception 예외 정보
     * @param purchase  구매 내역
     */
    private void logPurchaseError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.error(oneStoreClient, "UPDATE_PURCHASES", exception.getMessage(), userId, exception.getResult(), purchase);
    }
}
