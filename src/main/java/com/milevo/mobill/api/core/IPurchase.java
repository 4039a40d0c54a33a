/*
 * Operations a purchase implementation offers to the rest of the package; each takes the calling
 * activity and reports through an INECallback instead of returning a value.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.milevo.common.INECallback;

interface IPurchase {
    public void queryIncompletePurchases(Activity activity, INECallback callback);
    public void queryTCConsoleItems(Activity activity, INECallback callback);
    public void queryItems(Activity activity, INECallback callback);

    public void requestPurchase(Activity activity, INEItem item, INECallback callback);
    public void processesIncompletePurchases(Activity activity, INECallback callback);
}
