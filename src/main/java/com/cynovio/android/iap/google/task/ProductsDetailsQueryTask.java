/*
 * Builds the store catalogue by joining the server's product list with Google Play SkuDetails. For
 * each supported product type, it queries details for every product id under that type's billing
 * type and collects the results into a map keyed by SKU. Each server product then goes to one of
 * two lists: valid details when SkuDetails were found, its type is supported and it is activated,
 * or invalid otherwise. Both lists are logged and returned as a Pair, with the valid details
 * first.
 */
package com.cynovio.android.iap.google.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditContext;
import com.cynovio.android.iap.google.billing.BillingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductsDetailsQueryTask extends AbstractGoogleIapTask {

    private static final String TAG = "QueryProductsDetailsTask";

    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    ProductsDetailsQueryTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user) {
        super(billingService, "QUERY_PRODUCTS", user);
    }

    @VisibleForTesting
    ProductsDetailsQueryTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(billingService, "QUERY_PRODUCTS", user, auditLogger);
    }

    @NonNull
    @WorkerThread
    public Pair<List<IapProductDetails>, List<IapProduct>> runTask() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> iapProductList = queryProducts();

        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        // The same full list of product ids is sent for each billing type. If two billing types
        // return details for one SKU, the later type's entry replaces the earlier one in the map.
        for (String productType : getSupportedProductTypes()) {
            String billingType = BillingUtils.getBillingType(productType);

            List<String> pids = new ArrayList<>();
            for (IapProduct iapProduct : iapProductList) {
                pids.add(iapProduct.getProductId());
            }

            List<SkuDetails> skuDetailsList = querySkuDetailsList(billingType, pids);
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct iapProduct : iapProductList) {
            SkuDetails skuDetails = skuDetailsMap.get(iapProduct.getProductId());
            // Example: P1 is activated and has details, P2 has no SkuDetails, and P3 has details
            // but is not activated. The result is details for P1, and P2 and P3 in the invalid
            // list.
            if (skuDetails == null || !isProductTypeSupported(iapProduct.getProductType())) {
                invalidProductList.add(iapProduct);
                continue;
            }

            if (iapProduct.isActivated()) {
                productDetailsList.add(toProductDetails(iapProduct, skuDetails));
            } else {
                invalidProductList.add(iapProduct);
            }
        }

        notifyResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    /**
     * Unlike the other query tasks, this audit event is written even when both lists are empty.
     * Invalid products are recorded in the event alongside the valid details.
     */
    private void notifyResult(@NonNull List<IapProductDetails> productDetailsList,
                              @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful." + "\n"
                + "productDetailsList: " + productDetailsList + "\n"
                + "invalidProductList: " + invalidProductList);

        AuditContext eventLog = AuditContext.builder()
                .setProductDetails(productDetailsList)
                .setProducts(invalidProductList)
                .build();
        logEvent("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).", eventLog);
    }
}
