/*
 * Turns a Google Play Purchase into a verified IapPurchase for the purchase-handling tasks that
 * extend this class. processPurchase first resolves a Transaction, trying in turn the purchase's
 * AccountIdentifiers, then a parsed or legacy payload, then the product details combined with the
 * registered user. It then rejects pending purchases, acknowledges when needed, and verifies.
 * Consumable products are consumed only after verification has either succeeded or failed with a
 * refund or limit result. The product-details queries here run on a worker thread.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GooglePaymentParams;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditContext;
import com.cynovio.android.iap.google.billing.BillingUtils;
import com.cynovio.android.iap.google.legacy.LegacyPayloadFactory;
import com.cynovio.android.iap.google.payload.PayloadParser;
import com.cynovio.android.iap.google.payload.PurchasePayload;
import com.cynovio.android.iap.google.payload.ReservedPurchasePayload;
import com.cynovio.android.iap.google.payload.UnreservedPurchasePayload;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

abstract class AbstractPurchaseTask<T> extends AbstractGoogleIapTask<T> {

    AbstractPurchaseTask(@NonNull GoogleBillingService billingService, @NonNull String taskName, @Nullable GoogleUser user) {
        super(billingService, taskName, user);
    }

    @VisibleForTesting
    AbstractPurchaseTask(@NonNull GoogleBillingService billingService, @NonNull String taskName,
                         @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(billingService, taskName, user, auditLogger);
    }

    @NonNull
    @WorkerThread
    IapPurchase processPurchase(@NonNull Purchase purchase, @Nullable Transaction transaction) throws IapException {
        if (transaction == null) {
            transaction = getTransaction(purchase);
        }

        String productType = transaction.getProductType();
        // The comparison ignores case, so "consumable" and "Consumable" also take the consume path
        // below.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(productType);
        // The product type is checked before anything changes billing state, so a rejected type
        // leaves the purchase untouched.
        checkProductType(productType);

        checkNotPending(purchase);

        // An acknowledge failure is swallowed so that verification still runs. An unacknowledged
        // purchase therefore does not stop the purchase from being processed.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignored) {
                // Ignored.
            }
        }

        IapPurchase iapPurchase;
        try {
            iapPurchase = verifyPurchase(purchase, transaction);
        } catch (IapException e) {
            int resultCode = e.getResult().getCode();
            // For a consumable whose verification reports an already refunded purchase or an
            // exceeded limit, the purchase is consumed before the error is rethrown, so it is not
            // returned again by later purchase queries. Other error codes, and non-consumables,
            // leave the purchase as it is.
            if ((resultCode == IapResult.PURCHASE_ALREADY_REFUNDED || resultCode == IapResult.PURCHASE_LIMIT_EXCEEDED) && consumable) {
                consumePurchase(purchase);
            }
            throw e;
        }

        // On success the status change comes before the consume. If changePurchaseStatus throws,
        // the purchase stays unconsumed and can be processed again later.
        if (consumable) {
            changePurchaseStatus(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    /**
     * Throws PURCHASE_PENDING, after logging it with the purchase as audit context, whenever
     * BillingUtils does not report the purchase as purchased.
     */
    private void checkNotPending(@NonNull Purchase purchase) throws IapException {
        if (!BillingUtils.isPurchased(purchase)) {
            IapException exception = IapExceptions.PURCHASE_PENDING;
            logError("PROCESS_PURCHASE", exception, AuditContext.builder().setGooglePurchase(purchase).build());
            throw exception;
        }
    }

    @NonNull
    @VisibleForTesting
    @WorkerThread
    Transaction getTransaction(@NonNull Purchase purchase) throws IapException {
        Transaction transaction = getAccountInfo(purchase);
        if (transaction == null) {
            PurchasePayload payload = getPayload(purchase);
            if (payload != null) {
                transaction = createTransaction(purchase, payload);
            }
        }

        if (transaction == null) {
            IapProductDetails productDetails = queryProductDetails(getProductIdFromPurchase(purchase));
            transaction = createUnreservedTransaction(productDetails);
        }

        return transaction;
    }

    @Nullable
    @VisibleForTesting
    ReservedTransaction getAccountInfo(@NonNull Purchase purchase) throws IapException {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }

        String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        if (TextUtil.isEmpty(obfuscatedAccountId) || TextUtil.isEmpty(obfuscatedProfileId)) {
            return null;
        }

        // The obfuscated profile id holds the payment params as JSON.
        GooglePaymentParams paymentParams;
        try {
            paymentParams = GooglePaymentParams.fromEncoded(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            logError("PROCESS_PURCHASE", IapExceptions.newJsonParsingError(e),
                    AuditContext.builder().setGooglePurchase(purchase).build());
            return null;
        }

        String productId = getProductIdFromPurchase(purchase);
        // The account id is copied into the transaction unchanged, while the product id comes from
        // the purchase itself rather than from the decoded params.
        return TransactionFactory.newReservedTransactionBuilder(paymentParams)
                .setProductId(productId)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
    }

    @Nullable
    @VisibleForTesting
    Transaction createTransaction(@NonNull Purchase purchase, @NonNull PurchasePayload payload) throws IapException {
        if (payload instanceof ReservedPurchasePayload) {
            return createReservedTransaction(purchase, (ReservedPurchasePayload) payload);
        }

        if (payload instanceof UnreservedPurchasePayload) {
            return createUnreservedTransaction(purchase, (UnreservedPurchasePayload) payload);
        }

        return null;
    }

    @NonNull
    @VisibleForTesting
    ReservedTransaction createReservedTransaction(@NonNull Purchase purchase, @NonNull ReservedPurchasePayload payload) throws IapException {
        GooglePaymentParams paymentParams;
        try {
            paymentParams = GooglePaymentParams.builder()
                    .setProductType(payload.getProductType())
                    .setPaymentSequence(payload.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logError("PROCESS_PURCHASE", exception, AuditContext.builder().setGooglePurchase(purchase).build());
            throw exception;
        }

        String productId = getProductIdFromPurchase(purchase);
        // The user id stored in the payload becomes the transaction's account id. The task's own
        // user is not used here.
        GoogleUser user = GoogleUser.of(payload.getUserId());

        return TransactionFactory.newReservedTransactionBuilder(paymentParams)
                .setProductId(productId)
                .setObfuscatedAccountId(user.getUserId())
                .build();
    }

    @NonNull
    @VisibleForTesting
    UnreservedTransaction createUnreservedTransaction(@NonNull Purchase purchase, @NonNull UnreservedPurchasePayload payload) throws IapException {
        String productId = getProductIdFromPurchase(purchase);
        return TransactionFactory.newUnreservedTransactionBuilder(GoogleUser.of(payload.getUserId()))
                .setProductType(payload.getProductType())
                .setProductId(productId)
                .setPriceAmountMicros(payload.getPriceAmountMicros())
                .setPriceCurrencyCode(payload.getPriceCurrencyCode())
                .build();
    }

    @NonNull
    @VisibleForTesting
    UnreservedTransaction createUnreservedTransaction(@NonNull IapProductDetails productDetails) throws IapException {
        return TransactionFactory.newUnreservedTransactionBuilder(getRegisteredUser())
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .build();
    }

    @Nullable
    @VisibleForTesting
    @WorkerThread
    PurchasePayload getPayload(@NonNull Purchase purchase) throws IapException {
        PurchasePayload payload;
        payload = PayloadParser.parse(purchase);
        if (payload != null) {
            return payload;
        }

        payload = LegacyPayloadFactory.fromPurchase(purchase);
        if (payload != null) {
            return payload;
        }

        IapProductDetails productDetails = queryProductDetails(getProductIdFromPurchase(purchase));
        return LegacyPayloadFactory.create(purchase, productDetails.getPriceAmountMicros(), productDetails.getPriceCurrencyCode());
    }
}
