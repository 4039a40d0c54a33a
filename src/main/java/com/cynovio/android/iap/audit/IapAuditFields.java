package com.cynovio.android.iap.audit;

/**
 * Base of the store-specific audit field names.
 */
public class IapAuditFields {
}
