package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillException;

/**
 * 인앱결제 API에서 발생되는 오류에 대한 예외를 생성하는 클래스이다.
 */
public class IapExceptions {
    /**
     * These constants are single shared instances created once at class load, so their stack
     * traces show the class-initialization site rather than the throw site. They also must not be
     * mutated, for example with addSuppressed, since every thrower shares them.
     */
    public static final IapException SERVICE_UNAVAILABLE = newException(IapResults.SERVICE_UNAVAILABLE);
    public static final IapException PRODUCT_ALREADY_OWNED = newException(IapResults.PRODUCT_ALREADY_OWNED);
    public static final IapException USER_ID_NOT_REGISTERED = newException(IapResults.USER_ID_NOT_REGISTERED);
    public static final IapException PURCHASE_PENDING = newException(IapResults.PURCHASE_PENDING);
    public static final IapException PURCHASE_CANNOT_BE_PROCESSED = newException(IapResults.PURCHASE_CANNOT_BE_PROCESSED);

    /**
     * Thrown when a required field is null or empty, for example by reservePurchase when the
     * server reply lacks productId, paymentSequence or accessToken.
     */
    public static final IapException NULL_STORE_CODE = newException(IapResults.NULL_STORE_CODE);
    public static final IapException NULL_USER_ID = newException(IapResults.NULL_USER_ID);
    public static final IapException NULL_PRODUCT_ID = newException(IapResults.NULL_PRODUCT_ID);
    public static final IapException NULL_PRODUCT_TYPE = newException(IapResults.NULL_PRODUCT_TYPE);
    public static final IapException NULL_PRODUCT_TITLE = newException(IapResults.NULL_PRODUCT_TITLE);
    public static final IapException NULL_PRODUCT_SEQUENCE = newException(IapResults.NULL_PRODUCT_SEQUENCE);
    public static final IapException NULL_PRICE_CURRENCY_CODE = newException(IapResults.NULL_PRICE_CURRENCY_CODE);
    public static final IapException NULL_PAYMENT_SEQUENCE = newException(IapResults.NULL_PAYMENT_SEQUENCE);
    public static final IapException NULL_ORDER_ID = newException(IapResults.NULL_ORDER_ID);
    public static final IapException NULL_ACCESS_TOKEN = newException(IapResults.NULL_ACCESS_TOKEN);
    public static final IapException NULL_UPDATE_PURCHASES = newException(IapResults.NULL_UPDATE_PURCHASES);

    /**
     * Create a new exception for when the requested product is not registered.
     *
     * @param productId the product id
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newProductNotRegistered(@NonNull String productId) {
        return newException(IapResults.newProductNotRegistered(productId));
    }

    /**
     * Create a new exception for when the product type is not supported.
     *
     * @param productType the product type
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newProductTypeNotSupported(@NonNull String productType) {
        return newException(IapResults.newProductTypeNotSupported(productType));
    }

    /**
     * Create a new exception for when the product is not activated.
     *
     * @param productId the product id
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newProductNotActivated(@NonNull String productId) {
        return newException(IapResults.newProductNotActivated(productId));
    }

    /**
     * Create a new exception for when the product is already owned.
     *
     * @param productId the product id
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newProductAlreadyOwned(@NonNull String productId) {
        return newException(IapResults.newProductAlreadyOwned(productId));
    }

    /**
     * Create a new exception for when a JSON parsing error occurs.
     *
     * @param cause the cause
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newJsonParsingError(@NonNull Throwable cause) {
        return newException(IapResults.newJsonParsingError(cause));
    }

    /**
     * Create a new exception for when a thread interrupt occurs.
     *
     * @param cause the cause
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newInterruptedException(@NonNull Throwable cause) {
        return newException(IapResults.newInterruptedException(cause));
    }

    /**
     * Create a new exception for when an algorithm is not found.
     *
     * @param cause the cause
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newNoSuchAlgorithmException(@NonNull Throwable cause) {
        return newException(IapResults.newNoSuchAlgorithmException(cause));
    }

    /**
     * Create a new exception for a developer error.
     *
     * @param message the message
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newDeveloperError(@NonNull String message) {
        return newException(IapResults.newDeveloperError(message));
    }

    /**
     * Create a new exception for a general error.
     *
     * @param message the message
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newError(@NonNull String message) {
        return newException(IapResults.newError(message));
    }

    /**
     * Create a new exception based on the value of the MobillException.
     *
     * @param e the mobill exception
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newException(@NonNull MobillException e) {
        // This is the single point where MobillException codes map to IapResult; every client
        // method that catches a MobillException routes through here.
        return newException(IapResults.newResult(e));
    }

    /**
     * Create a new exception based on the value of the IapResult.
     *
     * @param result the result
     * @return new exception that contains the specific IAP error result.
     */
    public static IapException newException(@NonNull IapResult result) {
        // Every factory in this class funnels into this constructor, so the message format is the
        // same "code:message" everywhere.
        return new IapException(result);
    }
}
