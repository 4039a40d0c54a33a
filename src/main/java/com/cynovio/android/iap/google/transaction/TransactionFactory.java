package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.GooglePaymentParams;

/**
 * Factory for creating transaction information.
 */
public class TransactionFactory {
    /**
     * Creates a builder for {@link ReservedTransaction} instances.
     *
     * @param purchase The {@link GooglePaymentParams} object.
     * @return {@link ReservedTransaction.ReservedTransactionBuilder} object
     */
    public static ReservedTransaction.ReservedTransactionBuilder newReservedTransactionBuilder(
            @NonNull GooglePaymentParams purchase) {
        // Delegates to the package-private factory method on ReservedTransaction, so this is the
        // public entry point for building one.
        return ReservedTransaction.newBuilder(purchase);
    }

    /**
     * Creates a builder for {@link UnreservedTransaction} instances.
     *
     * @param user The {@link GoogleUser} object.
     * @return {@link UnreservedTransaction.UnreservedTransactionBuilder} object
     */
    public static UnreservedTransaction.UnreservedTransactionBuilder newUnreservedTransactionBuilder(
            @NonNull GoogleUser user) {
        // Delegates to the package-private factory method on UnreservedTransaction, so this is the
        // public entry point for building one.
        return UnreservedTransaction.newBuilder(user);
    }
}
