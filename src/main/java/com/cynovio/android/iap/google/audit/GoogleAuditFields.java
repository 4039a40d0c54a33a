package com.cynovio.android.iap.google.audit;

import com.cynovio.android.iap.audit.IapAuditFields;

/**
 * IAP 감사 로그에 포함되는 필드 정의
 */
class GoogleAuditFields extends IapAuditFields {
    /**
     * Key under which the Google billing library version is logged.
     */
    static final String billingLibraryVersionField = "billingLibraryVersion";

    static final String obfuscatedAccountIdField = "obfuscatedAccountId";

    /**
     * The key for the profile id carries the "txt" prefix as written.
     */
    static final String profileIdField = "txtProfileId";
}
