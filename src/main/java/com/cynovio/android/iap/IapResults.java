package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.util.MobillResultCodeConverter;

/**
 * IAP 결과 정보를 생성하는 클래스.
 */
public class IapResults {

    /**
     * IapResult fields are final and have no setters, so one shared instance per constant can be
     * returned to every caller. createResult is a static method and can be used while these fields
     * are being initialized.
     */
    public static final IapResult FEATURE_NOT_SUPPORTED = createResult(IapResult.FEATURE_NOT_SUPPORTED, IapResultMessages.FEATURE_NOT_SUPPORTED);
    public static final IapResult SERVICE_DISCONNECTED = createResult(IapResult.SERVICE_DISCONNECTED, IapResultMessages.SERVICE_DISCONNECTED);
    public static final IapResult SERVICE_UNAVAILABLE = createResult(IapResult.SERVICE_UNAVAILABLE, IapResultMessages.SERVICE_UNAVAILABLE);
    public static final IapResult PRODUCT_ALREADY_OWNED = createResult(IapResult.PRODUCT_ALREADY_OWNED, IapResultMessages.PRODUCT_ALREADY_OWNED);
    public static final IapResult SUCCESS = createResult(IapResult.OK, IapResultMessages.SUCCESS);
    public static final IapResult USER_ID_NOT_REGISTERED = createResult(IapResult.USER_ID_NOT_REGISTERED, IapResultMessages.USER_ID_NOT_REGISTERED);
    public static final IapResult PURCHASE_PENDING = createResult(IapResult.PURCHASE_PENDING, IapResultMessages.PURCHASE_PENDING);
    /**
     * The code is DEVELOPER_ERROR (5), so getResultMessages(getCode()) on this result gives
     * "Developer error." rather than this message.
     */
    public static final IapResult PURCHASE_IN_PROGRESS = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.PURCHASE_IN_PROGRESS);
    /**
     * The code is ERROR (6), and its mapped text is "Fatal error during the API action."
     */
    public static final IapResult PURCHASE_CANNOT_BE_PROCESSED = createResult(IapResult.ERROR, IapResultMessages.PURCHASE_CANNOT_BE_PROCESSED);

    /**
     * Every validation failure shares DEVELOPER_ERROR; only the message tells which field was
     * missing or empty.
     */
    public static final IapResult NULL_STORE_CODE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_STORE_CODE);
    public static final IapResult NULL_USER_ID = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_USER_ID);
    public static final IapResult NULL_PRODUCT_ID = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_ID);
    public static final IapResult NULL_PRODUCT_TYPE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_TYPE);
    public static final IapResult NULL_PRODUCT_TITLE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_TITLE);
    public static final IapResult NULL_PRODUCT_SEQUENCE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_SEQUENCE);
    public static final IapResult NULL_PRICE_CURRENCY_CODE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRICE_CURRENCY_CODE);
    public static final IapResult NULL_PAYMENT_SEQUENCE = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PAYMENT_SEQUENCE);
    public static final IapResult NULL_ORDER_ID = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_ORDER_ID);
    public static final IapResult NULL_ACCESS_TOKEN = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_ACCESS_TOKEN);
    public static final IapResult NULL_UPDATE_PURCHASES = createResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_UPDATE_PURCHASES);

    /**
     * 상품이 등록되지 않은 예외 객체 생성.
     *
     * @param productId 상품 ID.
     * @return 예외 객체.
     */
    public static IapResult newProductNotRegistered(@NonNull String productId) {
        // For example, product ID "gem_100" gives "\"gem_100\" is the unregistered product ID."
        // with code PRODUCT_UNAVAILABLE (4). The next two factories use the same code, so only the
        // message tells an unregistered product from an unsupported type or a deactivated product.
        return createResult(IapResult.PRODUCT_UNAVAILABLE,
                String.format("\"%s\" is the unregistered product ID.", productId));
    }

    /**
     * 지원되지 않은 상품 유형의 예외 객체 생성.
     *
     * @param productType 상품 유형.
     * @return 예외 객체.
     */
    public static IapResult newProductTypeNotSupported(@NonNull String productType) {
        return createResult(IapResult.PRODUCT_UNAVAILABLE,
                String.format("Product type(\"%s\") is not supported.", productType));
    }

    /**
     * 상품이 비활성화된 것을 알리기 위한 예외 객체 생성.
     *
     * @param productId 상품 ID.
     * @return 예외 객체.
     */
    public static IapResult newProductNotActivated(@NonNull String productId) {
        return createResult(IapResult.PRODUCT_UNAVAILABLE,
                String.format("Product(\"%s\") is deactivated.", productId));
    }

    /**
     * 상품을 이미 소유하고 있음을 알리는 예외 객체 생성.
     *
     * @param message 결과 메시지.
     * @return 예외 객체.
     */
    public static IapResult newProductAlreadyOwned(@NonNull String message) {
        // The code is fixed to PRODUCT_ALREADY_OWNED (7); the caller chooses the message.
        return createResult(IapResult.PRODUCT_ALREADY_OWNED, message);
    }

    /**
     * Json Object parsing 오류를 알리기 위한 예외 객체 생성.
     *
     * @param err 파싱 오류 객체.
     * @return 예외 객체.
     */
    public static IapResult newJsonParsingError(@NonNull Throwable err) {
        // Parsing failures are reported as DEVELOPER_ERROR, with the exception's own message as
        // text and the exception kept as cause.
        return createResult(IapResult.DEVELOPER_ERROR, err.getMessage(), err);
    }

    /**
     * 스레드가 중단될 때 발생하는 예외 객체 생성.
     *
     * @param err 예외 객체.
     * @return 예외 객체.
     */
    public static IapResult newInterruptedException(@NonNull Throwable err) {
        // An interruption maps to ERROR, and the original exception is kept as cause.
        return createResult(IapResult.ERROR, err.getMessage(), err);
    }

    /**
     * 해시 알고리즘을 찾을 수 없을 때 발생하는 예외 객체 생성.
     *
     * @param err 예외 객체.
     * @return 예외 객체.
     */
    public static IapResult newNoSuchAlgorithmException(@NonNull Throwable err) {
        // A missing hash algorithm also maps to ERROR, so only the cause tells it apart from other
        // errors.
        return createResult(IapResult.ERROR, err.getMessage(), err);
    }

    /**
     * 개발자의 전달인자나 소스 코드 문제로 생성된 오류 객체 생성.
     *
     * @param message 전달인자나 소스 코드 문제 메시지.
     * @return 예외 객체.
     */
    public static IapResult newDeveloperError(@NonNull String message) {
        return createResult(IapResult.DEVELOPER_ERROR, message);
    }

    /**
     * IAP 실행 중 문제가 발생하여 생성된 오류 객체 생성.
     *
     * @param message 오류 메시지.
     * @return 예외 객체.
     */
    public static IapResult newError(@NonNull String message) {
        return createResult(IapResult.ERROR, message);
    }

    /**
     * Mobill 결과 객체로 결과 객체 생성.
     *
     * @param result MobillResult 객체.
     * @return 결과 객체.
     */
    public static IapResult newResult(@NonNull MobillResult result) {
        // The result is wrapped in a MobillException so both overloads share one conversion and
        // the returned result always carries a cause.
        return newResult(new MobillException(result));
    }

    /**
     * Mobill 예외 객체로 결과 객체 생성.
     *
     * @param err MobillException 객체.
     * @return 결과 객체.
     */
    public static IapResult newResult(@NonNull MobillException err) {
        // Mobill 결과 코드를 IAP 결과 코드로 변환
        int resultCode = MobillResultCodeConverter.toIapResultCode(err.getResult().getCode());
        // The message comes from the converted code, not from the Mobill result. A converted code
        // with no case in getResultMessages gets "Unknown error.", while the MobillException stays
        // available as cause.
        return createResult(resultCode, IapResult.getResultMessages(resultCode), err);
    }

    /**
     * 결과 객체 생성.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @return 결과 객체.
     */
    private static IapResult createResult(int code, @NonNull String message) {
        // The cause is null; the overload below carries an exception.
        return new IapResult(code, message);
    }

    /**
     * 결과 객체 생성.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @param cause   예외 객체.
     * @return 결과 객체.
     */
    private static IapResult createResult(int code, @NonNull String message, @Nullable Throwable cause) {
        return new IapResult(code, message, cause);
    }
}
