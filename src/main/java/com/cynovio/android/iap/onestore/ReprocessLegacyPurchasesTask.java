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
import com.cynovio.android.iap.onestore.legacy.LegacyOneStoreDatabase;
import com.cynovio.android.iap.onestore.legacy.LegacyPurchaseData;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 이전 SDK 를 통해 구매 처리가 실패한 구매 내역 처리 작업.
 */
public class ReprocessLegacyPurchasesTask extends IapTask {
    private static final String TAG = "ReprocessLegacyPurchasesTask";

    @NonNull
    private final OneStoreClient oneStoreClient;
    @NonNull
    private final String userId;
    @NonNull
    private final LegacyOneStoreDatabase legacyStore;

    /**
     * 작업을 실행한다.
     */
    @NonNull
    @Override
    @WorkerThread
    public Object call() throws IapException {
        // Returns the list from reprocessLegacyPurchases; this never throws, because per-purchase
        // failures are returned as results.
        return reprocessLegacyPurchases();
    }

    /**
     * ReprocessLegacyPurchasesTask 생성자.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param userId         사용자 ID
     */
    ReprocessLegacyPurchasesTask(@NonNull OneStoreClient oneStoreClient, @NonNull String userId) {
        this.oneStoreClient = oneStoreClient;
        this.userId = userId;
        // The legacy store is opened from the client's context once, when the task is built, and
        // is reused for both reading and deleting.
        this.legacyStore = new LegacyOneStoreDatabase(oneStoreClient.getContext());
    }

    /**
     * 이전 SDK 를 통해 구매 처리가 실패한 구매 내역 처리 작업.<br/>
     * 실패한 이전 SDK 구매 데이터가 없는 경우 빈 리스트를 반환한다.<br/>
     * 개별 구매 내역의 처리에 실패하더라도 작업은 계속되며, 실패 정보를 담은 결과를 반환한다.<br/>
     * 처리에 성공한 구매 내역은 저장소에서 삭제된다.<br/>
     * 구매 내역 검증의 성공 여부는 {@link IapPurchaseResult#isSuccess()}를 통해 확인한다.
     *
     * @return 이전 SDK 를 통해 구매 처리가 실패한 구매 내역의 처리 결과
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task." + "\nuserId: " + userId);
        // Never null: a null list from the store becomes an empty list, so the size log and the
        // loop need no null check.
        List<LegacyOneStoreDatabase.LegacyPurchase> legacyPurchases = getLegacyPurchases();
        IapLog.d(TAG, legacyPurchases.size() + " legacy purchases exist.");

        // The event is only sent when there is something to reprocess; an empty store produces
        // only debug logs.
        if (!legacyPurchases.isEmpty()) {
            logEvent("Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
        }

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        for (LegacyOneStoreDatabase.LegacyPurchase legacyPurchase : legacyPurchases) {
            OneStorePurchase purchase = legacyPurchase.getPurchase();

            IapLog.d(TAG, "Legacy purchase: " + purchase);

            IapPurchaseResult purchaseResult;
            // Each IapException is turned into a failed result for that purchase, so one failure
            // does not stop the others. Other exceptions are not caught and end the whole run.
            try {
                IapPurchase productPurchase = reprocessPurchase(purchase);
                purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), productPurchase);
            } catch (IapException e) {
                purchaseResult = new IapPurchaseResult(e);
            }

            // A purchase is deleted from the store only after verification succeeded. Failed
            // purchases stay stored, so a later run sees them again.
            if (purchaseResult.isSuccess()) {
                String purchaseId = legacyPurchase.getPaymentSeq();

                IapLog.d(TAG, "Delete the legacy purchase(" + purchaseId + ") in the database.");
                logEvent("Delete the legacy purchase(" + purchaseId + ") in the database.");
                deleteLegacyPurchase(purchaseId);
            }

            purchaseResults.add(purchaseResult);
        }

        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + purchaseResults);

        return purchaseResults;
    }

    /**
     * 구매 내역 재처리.
     *
     * @param purchase 구매 내역
     */
    private IapPurchase reprocessPurchase(@NonNull OneStorePurchase purchase) throws IapException {
        // A purchase that parses as a native purchase must belong to the current user before any
        // product query runs. A mismatch is logged and thrown with code 6.
        LegacyPurchaseData nativePurchase = PurchasePayloadFactory.parseNativePurchase(purchase);
        if (nativePurchase != null) {
            try {
                if (!nativePurchase.matchesUserId(userId)) {
                    IapException e = new IapException(IapResult.ERROR, "Purchase made with another user ID.");
                    logError(e, purchase);
                    throw e;
                }
            } catch (NoSuchAlgorithmException e) {
                throw IapExceptions.newNoSuchAlgorithmException(e);
            }

            // The product type from the first query selects the store product type for the detail
            // query, so these two calls must stay in this order.
            IapProduct product = queryProduct(purchase);
            ProductDetail productDetails = queryProductDetails(product.getProductType(), purchase);
            NonReservedPurchasePayload payload = PurchasePayloadFactory.createNonReservedPayloadForProduct(product, productDetails, userId);
            return createPurchase(purchase, userId, payload);
        }

        // When no native purchase is parsed, the payload is built from the product lookup with no
        // user check here.
        IapProduct product = queryProduct(purchase);
        ProductDetail productDetails = queryProductDetails(product.getProductType(), purchase);
        NonReservedPurchasePayload payload = PurchasePayloadFactory.createNonReservedPayloadForProduct(product, productDetails, userId);
        return createPurchase(purchase, userId, payload);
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
            // Logged with the purchase, then rethrown, so the caller records it as this purchase's
            // failed result.
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e, purchase);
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
            logError(e, purchase);
            throw e;
        }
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
        PurchasePayloadFlow flow = new PurchasePayloadFlow(oneStoreClient, purchase, userId, payload);
        return flow.verifyPurchase();
    }

    /**
     * 완료되지 않은 구매 내역 조회.
     *
     * @return 결제가 완료되지 않은 구매 내역
     */
    @NonNull
    private List<LegacyOneStoreDatabase.LegacyPurchase> getLegacyPurchases() {
        // The store may return null; callers rely on always getting a list.
        List<LegacyOneStoreDatabase.LegacyPurchase> legacyPurchases = legacyStore.getPurchases();
        if (legacyPurchases == null) {
            return new ArrayList<>();
        } else {
            return legacyPurchases;
        }
    }

    /**
     * 완료되지 않은 구매 내역 삭제.
     *
     * @param purchaseId 구매 아이디
     */
    private void deleteLegacyPurchase(@NonNull String purchaseId) {
        legacyStore.deletePurchase(purchaseId);
    }

    /**
     * 이벤트 로그 발송.
     *
     * @param detailMessage 메시지 상세 내역
     */
    private void logEvent(@NonNull String detailMessage) {
        PurchaseLogger.debug(oneStoreClient, "REPROCESS_LEGACY_PURCHASES", detailMessage, userId);
    }

    /**
     * 에러 로그 발송.
     *
     * @param exception 예외 정보
     * @param purchase  구매 내역
     */
    private void logError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.error(oneStoreClient, "REPROCESS_LEGACY_PURCHASES", exception.getMessage(), userId,
                exception.getResult(), purchase);
    }
}
