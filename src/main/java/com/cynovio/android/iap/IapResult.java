package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 결과 정보를 갖는 클래스.
 */
public class IapResult {

    /**
     * 처리가 정상적으로 종료된 경우.
     */
    public static final int OK = 0;

    /**
     * 사용자가 구매를 취소한 경우.
     */
    public static final int USER_CANCELED = 1;

    /**
     * IAP 결제 정책에 따른 구매 정보 제한 초과.
     */
    public static final int PURCHASE_LIMIT_EXCEEDED = 106;

    /**
     * IAP 서비스 사용 불가.
     */
    public static final int SERVICE_UNAVAILABLE = 2;

    /**
     * IAP 결제 API를 지원하지 않는 버전으로 결제창을 실행하는 경우.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * 결제 정보가 잘못되었거나 판매되지 않은 상품을 결제창으로 요청한 경우.
     */
    public static final int PRODUCT_UNAVAILABLE = 4;

    /**
     * 개발자의 소스 코드 문제로 결제를 정상적으로 마치지 못한 경우.
     */
    public static final int DEVELOPER_ERROR = 5;

    /**
     * IAP 결제 API 실행 중 문제가 발생한 경우.
     */
    public static final int ERROR = 6;

    /**
     * 사용자 ID가 등록되지 않은 경우.
     */
    public static final int USER_ID_NOT_REGISTERED = 9;

    /**
     * IAP 결제가 보류 상태인 경우.
     */
    public static final int PURCHASE_PENDING = 10;

    /**
     * NHN Cloud 결제가 비활성화된 경우.
     */
    public static final int INACTIVATED_APP = 101;

    /**
     * 네트워크 연결이 되지 않은 경우.
     */
    public static final int NETWORK_NOT_CONNECTED = 102;

    /**
     * 이미 소비된 구매건인 경우.
     */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;

    /**
     * 이미 환불된 구매건 대한 소비를 시도한 경우.
     */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;

    /**
     * 구매 검증에 실패한 경우.
     */
    public static final int VERIFY_PURCHASE_FAILED = 103;

    /**
     * 스토어 서비스가 연결되지 않은 경우.
     */
    public static final int SERVICE_DISCONNECTED = -1;

    /**
     * 지원되지 않은 기능.
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * 서비스 응답 시간 초과 오류.
     */
    public static final int SERVICE_TIMEOUT = -3;

    /**
     * Galaxy Store 서비스가 로그인 되지 않은 경우.
     */
    public static final int GALAXY_NOT_LOGGED_IN = 501;

    /**
     * Galaxy Store 서비스가 업데이트 되지 않았거나, 설치되지 않은 경우.
     */
    public static final int GALAXY_NOT_UPDATED = 502;

    /**
     * 구매 요청이 실패한 경우.
     */
    public static final int GALAXY_PURCHASE_FAILED = 504;

    /**
     * Galaxy Store 서비스가 거부된 경우.
     */
    public static final int GALAXY_SERVICE_DENIED = 505;

    /**
     * ONE store Service 로그인 오류.
     */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;

    /**
     * OneStore 서비스가 업데이트 되지 않았거나, 설치되지 않은 경우.
     */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;

    /**
     * 비정상적인 구매 요청인 경우.
     */
    public static final int ONESTORE_SECURITY_ERROR = 303;

    /**
     * 구매 요청이 실패한 경우.
     */
    public static final int ONESTORE_PURCHASE_FAILED = 304;

    /**
     * 상품을 이미 소유하고 있어 구매할 수 없는 경우.
     */
    public static final int PRODUCT_ALREADY_OWNED = 7;

    /**
     * 상품을 소유하고 있지 않아 소비할 수 없는 경우.
     */
    public static final int PRODUCT_NOT_OWNED = 8;

    /**
     * undefined error.
     */
    public static final int UNDEFINED_ERROR = 9999;

    /**
     * 결과 코드.
     */
    private final int code;

    /**
     * 결과 메시지.
     */
    private final String message;

    /**
     * 예외 객체. 오류가 발생된 경우 예외 객체가 반환된다.
     */
    private final Throwable cause;

    /**
     * 생성자.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     * @param cause   예외 객체.
     */
    public IapResult(
            int code,
            @NonNull String message,
            @Nullable Throwable cause) {
        // No checks are made here; any int is accepted as a code, including one with no constant
        // or message.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 생성자.
     *
     * @param code    결과 코드.
     * @param message 결과 메시지.
     */
    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * 결과 코드 반환.
     *
     * @return 결과 코드.
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과 메시지 반환.
     *
     * @return 결과 메시지.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 예외 객체.
     *
     * @return 예외 객체.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Result가 성공인지 여부 반환.
     *
     * @return 성공인 경우 true.
     */
    public boolean isSuccess() {
        // Only code 0 counts as success. USER_CANCELED (1) and PURCHASE_PENDING (10) are both
        // failures by this test.
        return code == OK;
    }

    /**
     * Result가 실패인지 여부 반환.
     *
     * @return 실패인 경우 true.
     */
    public boolean isFailure() {
        // Exactly one of isSuccess and isFailure is true for any code.
        return !isSuccess();
    }

    /**
     * 객체를 JSONObject 변환.
     *
     * @return JSONObject.
     * @throws JSONException JSON 변환 실패.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips a null cause, so a result without an exception has only "code" and
        // "message".
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    /**
     * JSON String으로 변환.
     *
     * @return JSON String.
     */
    @Nullable
    public String toJsonString() {
        try {
            // A JSONException is printed and swallowed, so callers get null instead of an
            // exception.
            return toJsonObject().toString();
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * 보기 좋은 JSON String 으로 변환.
     *
     * @return JSON pretty String.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents nested values by two spaces; returns null when serialization fails.
            return toJsonObject().toString(2);
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * 객체를 문자열로 표현한다.
     *
     * @return 결과 데이터 문자열.
     */
    @NonNull
    @Override
    public String toString() {
        // If serialization fails, this prints "IapResult: null" and does not throw.
        return "IapResult: " + toJsonPrettyString();
    }

    /**
     * 성공 메시지로 결과 객체 생성.
     *
     * @param message 결과 메시지.
     * @return 결과 객체.
     */
    public static IapResult newSuccess(@NonNull String message) {
        // The code is always OK, whatever the message says.
        return new IapResult(OK, message);
    }

    /**
     * 성공 메시지로 결과 객체 생성.
     *
     * @return 결과 객체.
     */
    public static IapResult newSuccess() {
        // Uses the same message as IapResults.SUCCESS, but creates a new object on each call.
        return new IapResult(OK, IapResultMessages.SUCCESS);
    }

    /**
     * 결과 코드에 따른 메시지를 반환한다.
     *
     * @param code 결과 코드.
     * @return 결과 메시지.
     */
    public static String getResultMessages(int code) {
        // Codes are not contiguous. Negative values mark store connection problems, 0 to 10 are
        // general results, 101 to 106 are service results, 301 to 304 are ONE store and the 500s
        // are Galaxy Store. A code gets its own message only if it has a case here. For example, 7
        // returns "Failure to purchase since product is already owned."
        switch (code) {
            case IapResult.SERVICE_DISCONNECTED:
                return IapResultMessages.SERVICE_DISCONNECTED;
            case IapResult.FEATURE_NOT_SUPPORTED:
                return IapResultMessages.FEATURE_NOT_SUPPORTED;
            case IapResult.SERVICE_TIMEOUT:
                return IapResultMessages.SERVICE_TIMEOUT;
            case IapResult.ERROR:
                return IapResultMessages.ERROR;
            case IapResult.OK:
                return IapResultMessages.SUCCESS;
            case IapResult.USER_CANCELED:
                return IapResultMessages.USER_CANCELED;
            case IapResult.SERVICE_UNAVAILABLE:
                return IapResultMessages.SERVICE_UNAVAILABLE;
            case IapResult.BILLING_UNAVAILABLE:
                return IapResultMessages.BILLING_UNAVAILABLE;
            case IapResult.PRODUCT_UNAVAILABLE:
                return IapResultMessages.PRODUCT_UNAVAILABLE;
            case IapResult.DEVELOPER_ERROR:
                return IapResultMessages.DEVELOPER_ERROR;
            case IapResult.PRODUCT_ALREADY_OWNED:
                return IapResultMessages.PRODUCT_ALREADY_OWNED;
            case IapResult.PRODUCT_NOT_OWNED:
                return IapResultMessages.PRODUCT_NOT_OWNED;
            case IapResult.USER_ID_NOT_REGISTERED:
                return IapResultMessages.USER_ID_NOT_REGISTERED;
            case IapResult.INACTIVATED_APP:
                return IapResultMessages.INACTIVATED_APP;
            case IapResult.NETWORK_NOT_CONNECTED:
                return IapResultMessages.NETWORK_NOT_CONNECTED;
            case IapResult.VERIFY_PURCHASE_FAILED:
                return IapResultMessages.VERIFY_PURCHASE_FAILED;
            case IapResult.PURCHASE_ALREADY_CONSUMED:
                return IapResultMessages.PURCHASE_ALREADY_CONSUMED;
            case IapResult.PURCHASE_ALREADY_REFUNDED:
                return IapResultMessages.PURCHASE_ALREADY_REFUNDED;
            case IapResult.PURCHASE_LIMIT_EXCEEDED:
                return IapResultMessages.PURCHASE_LIMIT_EXCEEDED;
            // GALAXY
            case IapResult.GALAXY_NOT_LOGGED_IN:
                return IapResultMessages.GALAXY_NOT_LOGGED_IN;
            case IapResult.GALAXY_NOT_UPDATED:
                return IapResultMessages.GALAXY_NOT_UPDATED;
            case IapResult.GALAXY_PURCHASE_FAILED:
                return IapResultMessages.GALAXY_PURCHASE_FAILED;
            case IapResult.GALAXY_SERVICE_DENIED:
                return IapResultMessages.GALAXY_SERVICE_DENIED;

            //ONESTORE
            case IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN:
                return IapResultMessages.ONESTORE_SERVICE_NOT_LOGGED_IN;
            case IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                return IapResultMessages.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
            case IapResult.ONESTORE_SECURITY_ERROR:
                return IapResultMessages.ONESTORE_SECURITY_ERROR;
            case IapResult.ONESTORE_PURCHASE_FAILED:
                return IapResultMessages.ONESTORE_PURCHASE_FAILED;

            // UNDEFINED
            case IapResult.UNDEFINED_ERROR:
                // Code 9999 has its own text, "Undefined error.", which is different from the
                // default below.
                return IapResultMessages.UNDEFINED_ERROR;

            // Any code without a case, such as 42, returns "Unknown error." and does not throw, so
            // the result is never null.
            default:
                return IapResultMessages.UNKNOWN_ERROR;
        }
    }
}
