package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * UI Thread 관련 헬퍼 클래스이다.
 */
public class UiThreadHelper {
    /** Main Thread Handler */
    @Nullable
    private static Handler handler;

    /**
     * Main Thread 또는 UI Thread에서 수행 중인지를 반환한다.
     *
     * @return {@code true} - 현재 수행하는 스레드가 Main Thread 또는 UI Thread
     * {@code false} - 현재 수행하는 스레드가 Main Thread 또는 UI Thread가 아닌 경우
     */
    public static boolean isOnUiThread() {
        // On a thread without a looper, myLooper is null and the check is false.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * UI Thread에서 실행한다.
     *
     * @param runnable UI Thread에서 실행할 블록
     */
    public static void runOnUiThread(@NonNull Runnable runnable) {
        if (!isOnUiThread()) {
            // Created lazily without synchronization. A race only creates extra Handlers, all
            // bound to the main looper.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(runnable);
        } else {
            // Already on the main thread: the runnable runs before this method returns, not
            // queued.
            runnable.run();
        }
    }

    /**
     * Always posts, even from the main thread. The delay is in milliseconds.
     */
    public static void runOnUiThreadDelayed(@NonNull Runnable runnable, long delay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delay);
    }
}
