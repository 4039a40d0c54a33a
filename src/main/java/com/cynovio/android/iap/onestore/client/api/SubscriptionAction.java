package com.cynovio.android.iap.onestore.client.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The subscription actions.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubscriptionAction {

    /**
     * Reactivate the subscription.
     */
    String REACTIVATE = "reactivate";
    /**
     * Cancel the subscription.
     */
    String CANCEL = "cancel";
}
