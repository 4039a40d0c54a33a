package com.cynovio.android.function;

/**
 * An operation on two values that returns nothing.
 */
public interface BiConsumer<T, U> {
    /**
     * Used here as a task callback. The result comes first, then its value, which may be null.
     */
    void accept(T t, U u);
}
