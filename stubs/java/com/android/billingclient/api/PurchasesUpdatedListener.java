// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** OK with the bought purchases, or an error (USER_CANCELED for an unpaid flow) with a null list. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
