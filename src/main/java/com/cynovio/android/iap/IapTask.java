package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.function.BiConsumer;

import java.util.concurrent.Callable;

/**
 * The base class of the asynchronous task related to the In-app purchase.
 * <p>
 * 인앱 결제와 관련된 비동기 태스크의 기본 클래스.
 *
 */
public abstract class IapTask<T> implements Callable<T> {

    @Override
    @NonNull
    public abstract T call() throws IapException;

    /**
     * Runs call() on the caller's thread. An IapException becomes its result with a null value;
     * any other exception propagates out of this method.
     */
    public void execute(@NonNull BiConsumer<IapResult, T> subscriber) {
        try {
            subscriber.accept(IapResults.SUCCESS, call());
        } catch (IapException e) {
            subscriber.accept(e.getResult(), null);
        }
    }

}
