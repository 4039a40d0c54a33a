/*
 * Translates Mobill server result codes into the SDK's IapResult codes; several Mobill codes fold
 * into one IAP code, and every unlisted code maps to the generic error.
 */
package com.cynovio.android.iap.util;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillResultCodes;

/**
 * Mobill 결과 코드를 IAP 결과 코드로 변환한다.
 */
public class MobillResultCodeConverter {
    private MobillResultCodeConverter() {
    }

    public static int toIapResultCode(int mobillCode) {
        switch (mobillCode) {
            case MobillResultCodes.RESULT_OK:
                return IapResult.OK;
            case MobillResultCodes.NETWORK_ERROR:
                return IapResult.NETWORK_NOT_CONNECTED;
            case MobillResultCodes.INACTIVATED_APP:
                return IapResult.INACTIVATED_APP;
            case MobillResultCodes.DEVELOPER_ERROR:
                return IapResult.DEVELOPER_ERROR;
            // Receipt and signature verification failures are no longer distinguished once
            // converted; both report a failed verification.
            case MobillResultCodes.FAIL_VERIFY_RECEIPT:
            case MobillResultCodes.FAIL_VERIFY_SIGNATURE:
                return IapResult.VERIFY_PURCHASE_FAILED;
            case MobillResultCodes.ALREADY_PURCHASED:
                return IapResult.PRODUCT_ALREADY_OWNED;
            // Both already-consumed variants share one code, so callers cannot tell from the
            // result which of the two the server reported.
            case MobillResultCodes.ALREADY_CONSUMED:
            case MobillResultCodes.ALREADY_CONSUMED_PAYMENT:
                return IapResult.PURCHASE_ALREADY_CONSUMED;
            case MobillResultCodes.REFUNDED_PAYMENT:
                return IapResult.PURCHASE_ALREADY_REFUNDED;
            case MobillResultCodes.BILLING_EXCEED_LIMIT:
                return IapResult.PURCHASE_LIMIT_EXCEEDED;
            // Any code not listed above becomes ERROR rather than throwing.
            default:
                return IapResult.ERROR;
        }
    }
}
