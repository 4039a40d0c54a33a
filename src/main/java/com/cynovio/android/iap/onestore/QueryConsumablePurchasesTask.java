/*
 * Fetches the user's consumable purchases after first running SyncPurchasesTask.reprocessPurchases
 * for the "inapp" type, and then logs a summary of what was found. A non-empty user id is
 * required. Failures detected here are logged to PurchaseLogger under QUERY_CONSUMABLE_PURCHASES
 * and then rethrown to the caller.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.Json;
import com.cynovio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The consumable purchases query task implementation.
 */
class QueryConsumablePurchasesTask extends IapTask {
    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final OneStoreClient client;
    @Nullable
    private final String userId;

    /**
     * Instantiates a new consumable purchases query task.
     *
     * @param client the client
     * @param userId the user id
     */
    QueryConsumablePurchasesTask(@NonNull OneStoreClient client, @Nullable String userId) {
        this.client = client;
        this.userId = userId;
    }

    @NonNull
    @WorkerThread
    @Override
    public Object call() throws IapException {
        return execute();
    }

    /**
     * Queries consumable purchases from the server.
     *
     * @return the consumable purchase list that has been successfully queried.
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    public List<IapPurchase> execute() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.\n"
                + "userId: " + this.userId);

        // A null or empty id fails before any sync or server call; the failure is logged and the
        // shared USER_ID_NOT_REGISTERED exception is thrown.
        if (TextUtil.isEmpty(this.userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            reportFailure(e);
            throw e;
        }

        SyncPurchasesTask syncTask =
                new SyncPurchasesTask(client, "inapp", this.userId);
        // Runs before the query; any IapException it throws propagates straight out without this
        // task's reportFailure.
        syncTask.reprocessPurchases();

        // Query the purchases from the server.
        List<IapPurchase> purchaseList = queryPurchases(this.userId);

        IapLog.d(TAG, "Consumable purchases query was successful: " + purchaseList);
        // An empty result is returned without a success log entry.
        if (!purchaseList.isEmpty()) {
            reportSuccess("Consumable purchases query was successful("
                    + purchaseList.size() + " purchases).", purchaseList);
        }

        return purchaseList;
    }

    /**
     * Queries purchases from the server.
     *
     * @param userId the user id
     * @return the purchases
     * @throws IapException the iap exception
     */
    @NonNull
    private List<IapPurchase> queryPurchases(@NonNull String userId) throws IapException {
        try {
            return client.queryConsumablePurchases(userId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Reduces each purchase to its productId and paymentId; for example, two purchases give the
     * message "...(2 purchases)." and a JSON array of two objects under txtPurchases.
     */
    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchases) {
        List<Map<String, String>> items = new ArrayList<>();
        for (IapPurchase purchase : purchases) {
            Map<String, String> item = new HashMap<>();
            item.put("productId", purchase.getProductId());
            item.put("paymentId", purchase.getPaymentId());
            items.add(item);
        }

        Map<String, Object> data = new HashMap<>();
        try {
            data.put("txtPurchases", new Json(items).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PurchaseLogger.debug(client, "QUERY_CONSUMABLE_PURCHASES", message, userId, data);
    }

    private void reportFailure(@NonNull IapException e) {
        PurchaseLogger.error(client, "QUERY_CONSUMABLE_PURCHASES", e.getMessage(), this.userId,
                e.getResult());
    }
}
