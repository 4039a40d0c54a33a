package com.cynovio.android.iap.mobill;

/**
 * Result codes of the in-app purchase API.
 */
@SuppressWarnings("WeakerAccess")
public class MobillResultCodes {
    // 알 수 없는 오류
    public static final int UNKNOWN = 9999;
    // 성공
    public static final int RESULT_OK = 0;
    // 네트워크 오류
    public static final int NETWORK_ERROR = 1;
    // 개발자 오류
    public static final int DEVELOPER_ERROR = 9;
    // 미성년자 요금 제한 초과 1
    public static final int BILLING_NEED_PARENT_AGREE = 1101;
    // 미성년자 요금 제한 초과 2
    public static final int BILLING_NEED_PAYMENT_AGREE = 1102;
    // 미성년자 요금 제한 초과 3
    public static final int BILLING_EXCEED_LIMIT = 1103;
    // 처리 프로세스 오류
    public static final int BILLING_PROCESS_FAILED = 1104;
    // 잘못된 파라미터 입력
    public static final int INVALID_PARAMETERS = 1100;
    // 잘못된 결제 결과 수신
    public static final int BILLING_INVALID_RESULT = 2102;
    // 영수증 검증 실패
    public static final int FAIL_VERIFY_RECEIPT = 1106;
    // 서명 검증 실패
    public static final int FAIL_VERIFY_SIGNATURE = 1119;
    // HTTP 접속 오류
    public static final int HTTP_ACCESS_ERROR = 2110;
    // 지원하지 않는 HTTP content type 요청
    public static final int HTTP_CONTENT_TYPE_NOT_SUPPORT = 2111;
    // 지원하지 않는 HTTP 메소드 요청
    public static final int HTTP_REQUEST_METHOD_NOT_SUPPORT = 2112;
    // 사용자 연령 기준 미만으로 이용할 수 없음
    public static final int UNDER_AGE_NOT_PERMITTED = 1113;
    // 헬스 체크 오류
    public static final int KAKAOSHOP_HEALTHCHECK_INVALID_PARAM = 3001;
    // appKey 기반의 인증 실패
    public static final int VALIDATION_FAILED_APPKEY = 1201;
    // appSeq 기반의 인증 실패
    public static final int VALIDATION_FAILED_APPSEQ = 1202;
    // itemSeq 기반의 인증 실패
    public static final int VALIDATION_FAILED_ITEMSEQ = 1203;
    /**
     * Codes are grouped by number range rather than by meaning; the order in which they are
     * declared carries no meaning.
     */
    public static final int MILEAGE_ACCESS_FAILED = 5008;
    public static final int MILEAGE_FAIL_CODE = 5009;
    public static final int FAIL_PROCESS_RESERVE = 5007;
    // 비활성화된 앱입니다
    public static final int INACTIVATED_APP = 8;
    public static final int MARKET_UNSUPPORTED_PROCESS = 5006;
    public static final int MARKET_APPLE_IN_APP_NOT_MATCHED = 5014;
    public static final int FAIL_PROCESS_DATABASE = 5002;
    // Google 마켓 INVALID_REQUEST 응답 에러
    public static final int MARKET_GOOGLE_INVALID_REQUEST = 5013;
    public static final int INVALID_AUTHENTICATED = 5003;
    // 구매 토큰 값 오류
    public static final int PURCHASE_TOKEN_INVALID = 5010;
    public static final int EXCHANGE_RATE_INVALID = 5001;
    public static final int MARKET_TSTORE_INVALID_SIGNDATA = 5012;
    public static final int MARKET_FACEBOOK_PROCESS_ERROR = 5015;
    public static final int ERP_CURRENCY_ERROR = 5011;
    // 이미 구매한 상품
    public static final int ALREADY_PURCHASED = 5017;
    // 유효하지 않은 접속 요청
    public static final int INVALID_ALLOWED_IP = 5004;
    public static final int INVALID_PAYMENT_STATUS = 5005;

    // 기이용
    public static final int ALREADY_CONSUMED = 5018;
    public static final int REFUNDED_PAYMENT = 5025;
    public static final int CONSUME_FAILED = 5000;
    public static final int CONSUMABLE_LIST = 5016;
    // 기이용 결제의 사용완료 시도 금지
    public static final int ALREADY_CONSUMED_PAYMENT = 5024;
    /**
     * All codes must stay distinct, because callers tell results apart by code alone.
     */
    public static final int COULD_NOT_PARSE_REQUEST = 9980;
    public static final int ONGATE_API_CANNOT_LOAD_APP_INFO = 3300;
    public static final int ONGATE_API_FAIL = 3301;
    public static final int ONGATE_API_SIGNATURE_INVALID = 3401;
    public static final int ONGATE_API_ONCASH_INSUFFICIENT = 3402;
    public static final int ONGATE_API_TRANSACTION_ID_INVALID = 3403;
    public static final int ONGATE_API_FAILED_GET_ITEM_PRICE = 3404;
}
