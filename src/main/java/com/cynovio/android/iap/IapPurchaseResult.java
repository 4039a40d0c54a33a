package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 구매 결과 정보를 갖는 클래스.
 */
public class IapPurchaseResult extends IapResult {

    /**
     * 구매 객체.
     */
    @Nullable
    private final IapPurchase purchase;

    /**
     * 생성자.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @param cause   예외 객체.
     * @param purchase 구매 객체.
     */
    IapPurchaseResult(
            int code,
            @NonNull String message,
            @Nullable Throwable cause,
            @Nullable IapPurchase purchase) {
        // Every other constructor ends here. Code, message and cause are kept exactly as given,
        // and the purchase is only attached.
        super(code, message, cause);
        this.purchase = purchase;
    }

    /**
     * 생성자.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @param cause   예외 객체.
     */
    IapPurchaseResult(
            int code,
            @NonNull String message,
            @Nullable Throwable cause) {
        this(code, message, cause, null);
    }

    /**
     * 생성자.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @param purchase 구매 객체.
     */
    public IapPurchaseResult(
            int code,
            @NonNull String message,
            @Nullable IapPurchase purchase) {
        this(code, message, null, purchase);
    }

    /**
     * 생성자.
     *
     * @param result   {@link IapResult} 객체.
     * @param purchase 구매 객체.
     */
    public IapPurchaseResult(
            @NonNull IapResult result,
            @Nullable IapPurchase purchase) {
        // Copies code, message and cause from an existing result, so the same outcome can be
        // returned with or without a purchase.
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    /**
     * 생성자.
     *
     * @param result   {@link IapResult} 객체.
     */
    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    /**
     * 생성자.
     *
     * @param e 예외 객체.
     */
    public IapPurchaseResult(@NonNull IapException e) {
        // Uses the result carried by the exception, with no purchase attached.
        this(e.getResult());
    }

    /**
     * 구매 객체.
     *
     * @return 구매 객체.
     */
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }
}
