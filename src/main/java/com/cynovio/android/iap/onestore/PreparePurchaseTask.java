package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.util.TextUtil;

/**
 * The purchase preparation task implementation.
 */
class PreparePurchaseTask extends IapTask {
    private static final String TAG = "PreparePurchaseTask";

    @NonNull
    private final OneStoreClient client;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;

    /**
     * Instantiates a new purchase preparation task.
     *
     * @param client    the OneStore client
     * @param productId the product id
     * @param userId    the user id
     */
    PreparePurchaseTask(@NonNull OneStoreClient client, @NonNull String productId,
                        @Nullable String userId) {
        this.client = client;
        this.productId = productId;
        this.userId = userId;
    }

    @NonNull
    @WorkerThread
    @Override
    public Object call() throws IapException {
        return prepare();
    }

    /**
     * Prepares product details to purchase.
     *
     * @return the product details
     * @throws IapException the iap exception
     */
    @NonNull
    @WorkerThread
    public IapProductDetails prepare() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task.\n"
                + "productId: " + this.productId + "\n"
                + "userId: " + this.userId);
        logEvent("Prepare purchase flow(" + this.productId + ").");

        // Purchases need a registered user id; a null or empty id fails before any server call is
        // made.
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            reportFailure(e);
            throw e;
        }

        // Check if the product is available.
        IapProduct product = findActivatedProduct(this.productId);

        // Retrieve the store's product details.
        ProductDetail productDetails = fetchPurchaseInfo(product);

        // Prepare the product details.
        return OneStoreClient.createProductDetails(product, productDetails);
    }

    /**
     * Find activated product iap product.
     *
     * @param productId the product id
     * @return the product activated from the product server.
     * @throws IapException the iap exception
     */
    @NonNull
    private IapProduct findActivatedProduct(@NonNull String productId) throws IapException {
        // The second argument is passed as false here; QueryProductDetailsTask uses the same false
        // when it lists products.
        IapProduct product = client.getProduct(productId, false);
        // An inactive product is rejected before OneStore is asked for its details.
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(productId);
            reportFailure(e, product);
            throw e;
        }

        // Product types that OneStore does not support are also rejected before the store call.
        if (!OneStoreClient.isConsumable(product.getProductType())) {
            IapException e = IapExceptions.newProductTypeNotSupported(product.getProductType());
            reportFailure(e, product);
            throw e;
        }

        return product;
    }

    /**
     * Fetch purchase information.
     *
     * @param product the product
     * @return the OneStore product details
     * @throws IapException the iap exception
     */
    @NonNull
    private ProductDetail fetchPurchaseInfo(@NonNull IapProduct product)
            throws IapException {
        // The product's server type is turned into the OneStore API type before the store request
        // is made.
        String productType = OneStoreClient.toStoreProductType(product.getProductType());
        try {
            return client.getOneStoreProduct(productType, product.getProductId());
        } catch (IapException e) {
            reportFailure(e, product);
            throw e;
        }
    }

    private void logEvent(@NonNull String message) {
        PurchaseLogger.debug(client, "PREPARE_PURCHASE", message, this.userId);
    }

    private void reportFailure(@NonNull IapException e) {
        reportFailure(e, null);
    }

    /**
     * A failure logs the product as well when the product is already known.
     */
    private void reportFailure(@NonNull IapException e, @Nullable IapProduct product) {
        PurchaseLogger.error(client, "PREPARE_PURCHASE", e.getMessage(), this.userId, e.getResult(),
                product);
    }
}
