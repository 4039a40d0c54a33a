package com.cynovio.android.function;

/**
 * A condition on one value.
 */
public interface Predicate<T> {
    /**
     * queryPurchasesMatching uses it to decide which purchases it returns.
     */
    boolean test(T t);
}
