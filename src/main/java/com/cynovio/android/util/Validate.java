package com.cynovio.android.util;

import androidx.annotation.Nullable;

/**
 * 인스턴스의 상태를 검증하는 클래스이다.
 */
public final class Validate {
    /**
     * Static checks only. Each one throws on failure and returns nothing.
     */
    private Validate() {
    }

    /**
     * 객체가 null이 아님을 확인한다.
     *
     * @param reference    확인할 객체
     * @param errorMessage 객체가 null일 경우 출력할 예외 메시지
     * @throws NullPointerException 객체가 null일 경우 {@code errorMessage}와 함께 반환되는 예외 처리
     */
    public static void notNull(@Nullable Object reference, @Nullable Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    /**
     * 문자열이 null 혹은 빈 값이 아님을 확인한다.
     *
     * @param reference    확인할 문자열
     * @param errorMessage 문자열이 null 혹은 빈 값일 경우에 출력할 예외 메시지
     * @throws IllegalArgumentException 문자열이 null 혹은 빈 값일 경우 {@code errorMessage}와 함께 예외 처리
     */
    public static void notNullOrEmpty(@Nullable String reference, @Nullable Object errorMessage) {
        // Only null and length are checked. A whitespace-only string passes.
        if (reference == null || reference.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * 현재 수행 중인 스레드가 Main 스레드 또는 UI 스레드인지 확인한다.
     *
     * @param errorMessage Main 스레드 또는 UI 스레드가 아닐 경우 출력할 메시지
     * @throws IllegalStateException Main 스레드나 UI 스레드가 아닌 경우 {@code errorMessage}와 함께 예외 처리
     */
    public static void runningOnUiThread(@Nullable Object errorMessage) {
        // Uses UiThreadHelper, so a thread without a looper counts as not the UI thread.
        if (!UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * 현재 수행 중인 스레드가 Main 스레드 또는 UI 스레드가 아님을 확인한다.
     *
     * @param errorMessage Main 스레드 또는 UI 스레드일 경우 출력할 메시지
     * @throws IllegalStateException Main 스레드 또는 UI 스레드인 경우 {@code errorMessage}와 함께 예외 처리
     */
    public static void runningNotOnUiThread(@Nullable Object errorMessage) {
        if (UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * 현재 수행 중인 스레드가 Main 스레드 또는 UI 스레드인지 확인한다.
     *
     * @throws IllegalStateException Main 스레드 또는 UI 스레드가 아닌 경우 예외 처리
     */
    public static void runningOnUiThread() {
        runningOnUiThread("This method should be called from the UI thread");
    }

    /**
     * 현재 수행 중인 스레드가 Main 스레드 또는 UI 스레드가 아님을 확인한다.
     *
     * @throws IllegalStateException Main 스레드나 UI 스레드일 경우 예외 처리
     */
    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should not be called from the UI thread.");
    }
}
