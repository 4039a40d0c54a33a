package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * 구매 정보 검증 작업.<br/>
 * 페이로드로 구매를 검증하고, 소비성 상품이면 검증 완료 상태로 바꾼 뒤 스토어에서 소비한다.
 *
 * @param <P> 페이로드 유형
 */
abstract class AbstractVerifyPurchaseTask<P> {
    @NonNull
    private final OneStoreClient oneStoreClient;
    @NonNull
    private final OneStorePurchase purchase;
    @NonNull
    private final String userId;
    @NonNull
    private final P payload;

    AbstractVerifyPurchaseTask(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase,
            @NonNull String userId, @NonNull P payload) {
        this.oneStoreClient = oneStoreClient;
        this.purchase = purchase;
        this.userId = userId;
        this.payload = payload;
    }

    /**
     * 페이로드로 구매를 검증한다.
     */
    @NonNull
    abstract IapPurchase verify(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase,
            @NonNull String userId, @NonNull P payload) throws IapException;

    /**
     * 구매 검증.
     *
     * @return 검증된 구매 내역
     * @throws IapException 검증, 상태 변경 또는 소비에 실패한 경우
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase() throws IapException {
        // The subclass gets the values given at construction. Any IapException it throws ends the
        // task before any status change or consumption.
        IapPurchase verifiedPurchase = verify(oneStoreClient, purchase, userId, payload);
        // A consumable is marked completed on the server, then consumed on the store.
        if (OneStoreClient.isConsumable(verifiedPurchase.getProductType())) {
            // The token comes from the verified purchase, not from the store purchase. If this
            // call throws, the store consume is not attempted.
            oneStoreClient.changePurchaseStatus(verifiedPurchase.getAccessToken(), "VERIFY_COMPLETED");
            oneStoreClient.consumePurchase(purchase);
        }
        // Non-consumables return here without a status change or a consume.
        return verifiedPurchase;
    }
}
