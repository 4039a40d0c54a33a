package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.legacy.LegacyPurchaseData;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 구매 내역을 갱신하는 작업.
 */
class SyncPurchasesTask extends IapTask {
    // Task 태그.
    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final OneStoreClient oneStoreClient;
    @NonNull
    private final List<String> productTypes;
    @NonNull
    private final String userId;

    /**
     * 작업을 실행한다.
     */
    @NonNull
    @Override
    @WorkerThread
    public Object call() throws IapException {
        // Can throw if querying the purchases of any product type fails.
        return reprocessPurchases();
    }

    /**
     * SyncPurchasesTask 생성자.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param productTypes   상품 유형 목록
     * @param userId         사용자 ID
     */
    private SyncPurchasesTask(@NonNull OneStoreClient oneStoreClient, @NonNull List<String> productTypes,
            @NonNull String userId) {
        this.oneStoreClient = oneStoreClient;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    /**
     * SyncPurchasesTask 생성자.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param productTypes   상품 유형 목록
     * @param userId         사용자 ID
     */
    SyncPurchasesTask(@NonNull OneStoreClient oneStoreClient, @NonNull String[] productTypes, @NonNull String userId) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show through productTypes.
        this(oneStoreClient, Arrays.asList(productTypes), userId);
    }

    /**
     * SyncPurchasesTask 생성자.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param productType    상품 유형
     * @param userId         사용자 ID
     */
    SyncPurchasesTask(@NonNull OneStoreClient oneStoreClient, @NonNull String productType, @NonNull String userId) {
        // A one-element immutable list, so the same loop serves one type or many.
        this(oneStoreClient, Collections.singletonList(productType), userId);
    }

    /**
     * 구매 내역 갱신.<br/>
     * 구매 내역 목록 요청 시 실패하면 예외가 발생하고, 구매 내역 요청에 성공하였으나 상세 내용 요청에 실패한 경우 예외 정보를 담은 구매 내역을 반환한다.<br/>
     * 이전 SDK 를 통해 처리가 실패한 구매 내역의 처리 결과도 함께 반환한다.<br/>
     * 구매 내역 검증의 성공 여부는 {@link IapPurchaseResult#isSuccess()}을 통해 확인한다.
     *
     * @return 구매내역 갱신 작업의 결과
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases() throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task." +
                "\nuserId: " + userId +
                "\nproductTypes: " + productTypes);

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        // Results are ordered by product type, then by purchase within each type; legacy results
        // are appended last.
        for (String productType : productTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + productType + ")");

            // A failed query throws out of this method. Results already collected for earlier
            // types are discarded, and legacy reprocessing is skipped.
            List<OneStorePurchase> purchases = queryPurchases(productType);
            if (!purchases.isEmpty()) {
                logEvent("Reprocess purchases (productType: " + productType + ", " + purchases.size() + " purchases).");
            }

            for (OneStorePurchase purchase : purchases) {

                IapLog.d(TAG, "Purchase: " + purchase);

                IapPurchaseResult purchaseResult;
                // Per-purchase failures become failed results, so the remaining purchases and
                // types are still processed.
                try {
                    IapPurchase productPurchase = reprocessPurchase(purchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), productPurchase);
                } catch (IapException e) {
                    purchaseResult = new IapPurchaseResult(e);
                }

                purchaseResults.add(purchaseResult);
            }
        }

        // 이전 SDK 를 통해 처리가 실패한 구매 내역 처리.
        ReprocessLegacyPurchasesTask reprocessLegacyPurchasesTask = new ReprocessLegacyPurchasesTask(oneStoreClient, userId);
        List<IapPurchaseResult> legacyPurchaseResults = reprocessLegacyPurchasesTask.reprocessLegacyPurchases();
        purchaseResults.addAll(legacyPurchaseResults);

        IapLog.d(TAG, "Purchases reprocessing task finished: " + purchaseResults);

        return purchaseResults;
    }

    /**
     * 결제 내역 쿼리.
     *
     * @param productType 상품 유형
     * @return 결제 내역
     * @throws IapException 구매 내역 쿼리 요청에 실패한 경우
     */
    @NonNull
    private List<OneStorePurchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return oneStoreClient.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            // Logged without a purchase, because this failure concerns the whole product type
            // rather than one purchase.
            logError(e);
            throw e;
        }
    }

    /**
     * 구매 내역 재처리.
     *
     * @param purchase 구매 내역
     */
    private IapPurchase reprocessPurchase(@NonNull OneStorePurchase purchase) throws IapException {
        // Payload formats are tried in a fixed order: reserved, then non-reserved, then native.
        // The first match wins, so a purchase with a reserved payload never reaches the later
        // checks.
        PurchaseVerificationRequest payload = PurchasePayloadFactory.reservedPayloadFrom(purchase);
        if (payload != null) {
            return createPayloadPurchase(purchase, userId, payload);
        }

        NonReservedPurchasePayload nonReservedPayload = PurchasePayloadFactory.nonReservedPayloadFrom(purchase);
        if (nonReservedPayload != null) {
            return createPurchase(purchase, userId, nonReservedPayload);
        }

        // A native purchase must belong to the current user before any product query. A mismatch
        // is logged with the purchase and thrown with code 6.
        LegacyPurchaseData nativePurchase = PurchasePayloadFactory.parseNativePurchase(purchase);
        if (nativePurchase != null) {
            try {
                if (!nativePurchase.matchesUserId(userId)) {
                    IapException e = new IapException(IapResult.ERROR, "Purchase made with another user ID.");
                    logPurchaseError(e, purchase);
                    throw e;
                }
            } catch (NoSuchAlgorithmException e) {
                // The hashing failure is wrapped so the loop records it as this purchase's failed
                // result.
                throw IapExceptions.newNoSuchAlgorithmException(e);
            }

            IapProduct product = queryProduct(purchase);
            // Uses the type returned by queryProduct, so the product query must come first.
            ProductDetail productDetails = queryProductDetails(product.getProductType(), purchase);
            NonReservedPurchasePayload purchasePayload = PurchasePayloadFactory.createNonReservedPayloadForProduct(product, productDetails, userId);
            return createPurchase(purchase, userId, purchasePayload);
        }

        // With no recognizable payload, one is built from the product and its store details for
        // the current user.
        IapProduct product = queryProduct(purchase);
        ProductDetail productDetails = queryProductDetails(product.getProductType(), purchase);
        NonReservedPurchasePayload purchasePayload = PurchasePayloadFactory.createNonReservedPayloadForProduct(product, productDetails, userId);
        return createPurchase(purchase, userId, purchasePayload);
    }

    /**
     * 상품 정보 쿼리.
     *
     * @param purchase 구매 내역
     * @return 상품
     * @throws IapException 상품 정보 쿼리 요청에 실패한 경우
     */
    @NonNull
    private IapProduct queryProduct(@NonNull OneStorePurchase purchase) throws IapException {
        try {
            return oneStoreClient.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logPurchaseError(e, purchase);
            throw e;
        }
    }

    /**
     * 상품 상세 정보 쿼리.
     *
     * @param productType 상품 유형
     * @param purchase    구매 내역
     * @return 상품 상세 정보
     * @throws IapException 상품 상세 정보 쿼리 요청에 실패한 경우
     */
    @NonNull
    private ProductDetail queryProductDetails(@NonNull String productType, @NonNull OneStorePurchase purchase) throws IapException {
        try {
            String productTypeDef = OneStoreClient.toStoreProductType(productType);
            return oneStoreClient.getOneStoreProduct(productTypeDef, purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logPurchaseError(e, purchase);
            throw e;
        }
    }

    /**
     * 결제 인증 요청.
     *
     * @param purchase 구매 내역
     * @param userId   사용자 ID
     * @param payload  결제 인증 요청 내역
     * @return 인증 완료된 결제 내역
     * @throws IapException 결제 정보 검증에 실패한 경우
     */
    @NonNull
    private IapPurchase createPayloadPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId,
            @NonNull PurchaseVerificationRequest payload) throws IapException {
        // Reserved payloads are verified by OneStoreVerifyPurchaseTask. All other paths go through
        // PurchasePayloadFlow.
        OneStoreVerifyPurchaseTask verifyTask = new OneStoreVerifyPurchaseTask(oneStoreClient, purchase, userId, payload);
        return verifyTask.verifyPurchase();
    }

    /**
     * 구매 내역 생성.
     *
     * @param purchase 구매 내역
     * @param userId   사용자 ID
     * @param payload  구매 페이로드 내역
     * @return 구매 내역
     * @throws IapException 구매 정보 검증에 실패한 경우
     */
    @NonNull
    private IapPurchase createPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId,
            @NonNull NonReservedPurchasePayload payload) throws IapException {
        PurchasePayloadFlow purchaseFlow = new PurchasePayloadFlow(oneStoreClient, purchase, userId, payload);
        return purchaseFlow.verifyPurchase();
    }

    /**
     * 이벤트 로그 발송.
     *
     * @param detailMessage 메시지 상세 내역
     */
    private void logEvent(@NonNull String detailMessage) {
        PurchaseLogger.debug(oneStoreClient, "REPROCESS_PURCHASES", detailMessage, userId);
    }

    /**
     * 에러 로그 발송.
     *
     * @param exception 예외 정보
     */
    private void logError(@NonNull IapException exception) {
        logPurchaseError(exception, null);
    }

    /**
     * 구매 처리 에러 로그 발송.
     *
     * @param exception 예외 정보
     * @param purchase  구매 내역
     */
    private void logPurchaseError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.error(oneStoreClient, "REPROCESS_PURCHASES", exception.getMessage(), userId, exception.getResult(), purchase);
    }
}
