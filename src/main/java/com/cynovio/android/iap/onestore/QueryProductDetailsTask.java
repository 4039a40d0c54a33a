package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The product details query task implementation.
 */
class QueryProductDetailsTask extends IapTask {
    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final OneStoreClient client;
    @Nullable
    private final String userId;

    /**
     * Instantiates a new product details query task.
     *
     * @param client the client
     * @param userId the user id
     */
    QueryProductDetailsTask(@NonNull OneStoreClient client, @Nullable String userId) {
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
     * Queries product details from the server.
     *
     * @return the product details result
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    public ProductDetailsResult execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.\n"
                + "userId: " + this.userId);

        // Query the product information configured in the server.
        List<IapProduct> originalProductList = queryProducts();

        Map<String /* productId */, ProductDetail> productDetailsMap = new HashMap<>();
        // Every product id is sent once for each product type, whatever the product's own type. A
        // failure for any type stops the whole query.
        for (String productType : OneStoreClient.getConsumableProductTypes()) {
            List<String> productIdList = new ArrayList<>();
            for (IapProduct product : originalProductList) {
                productIdList.add(product.getProductId());
            }

            // Query product details from OneStore.
            List<ProductDetail> oneStoreProductDetailsList =
                    queryProductDetails(productType, productIdList);
            for (ProductDetail productDetails : oneStoreProductDetailsList) {
                // Details are keyed by product id, so if two types return the same id, the one
                // from the later type wins.
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct product : originalProductList) {
            ProductDetail oneStoreProductDetails =
                    productDetailsMap.get(product.getProductId());

            // Service product details are generated only for active product.
            if (oneStoreProductDetails != null) {
                // A product can exist in OneStore and still be invalid if its type is unsupported
                // or it is not activated. Each product ends up in exactly one of the two lists.
                if (!OneStoreClient.isConsumable(product.getProductType())
                        || !product.isActivated()) {
                    invalidProductList.add(product);
                    continue;
                }

                // Create the product details.
                IapProductDetails productDetails = toProductDetails(product, oneStoreProductDetails);
                productDetailsList.add(productDetails);
            } else {
                // Products that OneStore did not return are also reported as invalid.
                invalidProductList.add(product);
            }
        }

        IapLog.d(TAG, "Product details query was successful.\n"
                + "productDetailsList: " + productDetailsList + "\n"
                + "invalidProductList: " + invalidProductList);
        // Unlike the consumable purchases query, this success is logged even when both lists are
        // empty.
        reportSuccess("Products details query was successful(" + productDetailsList.size()
                + " products).", productDetailsList, invalidProductList);

        return new ProductDetailsResult(productDetailsList, invalidProductList);
    }

    /**
     * Queries the configured products.
     *
     * @return the product that has been successfully queried.
     * @throws IapException the iap exception
     */
    @NonNull
    private List<IapProduct> queryProducts() throws IapException {
        try {
            // Passes (false, true); only the first argument matches what PreparePurchaseTask uses.
            return client.getProducts(false, true);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Queries product details from OneStore.
     *
     * @param productType the product type
     * @param productIds  the product identifiers
     * @return the product details that has been successfully queried.
     * @throws IapException the iap exception
     */
    @NonNull
    private List<ProductDetail> queryProductDetails(@NonNull String productType,
                                                             @NonNull List<String> productIds)
            throws IapException {
        try {
            return client.queryOneStoreProducts(OneStoreClient.toStoreProductType(productType), productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Generates the product details.
     *
     * @param product               the product of the product server.
     * @param oneStoreProductDetails the product details of the OneStore.
     * @return the product details.
     * @throws IapException the iap exception
     */
    @NonNull
    private IapProductDetails toProductDetails(@NonNull IapProduct product,
                                               @NonNull ProductDetail oneStoreProductDetails)
            throws IapException {
        try {
            return OneStoreClient.createProductDetails(product, oneStoreProductDetails);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to generate product details." + e);
            reportFailure(e);
            throw e;
        }
    }

    private void reportSuccess(@NonNull String message,
                               @NonNull List<IapProductDetails> productDetailsList,
                               @NonNull List<IapProduct> invalidProductList) {
        List<Map<String, String>> productDetailsMapList = new ArrayList<>();
        for (IapProductDetails productDetails : productDetailsList) {
            productDetailsMapList.add(productToMap(productDetails));
        }
        List<Map<String, String>> invalidProductMapList = new ArrayList<>();
        for (IapProduct product : invalidProductList) {
            invalidProductMapList.add(productToMap(product));
        }

        Map<String, Object> data = new HashMap<>();
        try {
            data.put("products", new Json(productDetailsMapList).toString());
            data.put("invalidProducts", new Json(invalidProductMapList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PurchaseLogger.debug(client, "QUERY_PRODUCTS", message, this.userId, data);
    }

    private void reportFailure(@NonNull IapException e) {
        PurchaseLogger.error(client, "QUERY_PRODUCTS", e.getMessage(), this.userId, e.getResult());
    }

    /**
     * Accepts an IapProduct, so IapProductDetails can be passed here as well; each entry holds the
     * id, sequence and type.
     */
    private Map<String, String> productToMap(@NonNull IapProduct product) {
        Map<String, String> map = new HashMap<>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());
        return map;
    }

    /**
     * The product details result.
     */
    static class ProductDetailsResult {
        @Nullable
        private final List<IapProductDetails> productDetails;
        @Nullable
        private final List<IapProduct> invalidProducts;

        ProductDetailsResult(@Nullable List<IapProductDetails> productDetails,
                             @Nullable List<IapProduct> invalidProducts) {
            this.productDetails = productDetails;
            this.invalidProducts = invalidProducts;
        }

        /**
         * Get product details list.
         *
         * @return the product details list
         */
        @Nullable
        public List<IapProductDetails> getProductDetails() {
            return productDetails;
        }

        /**
         * Get invalid product list.
         *
         * @return the invalid product list
         */
        @Nullable
        public List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
