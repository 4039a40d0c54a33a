/*
 * Turns an intercepted throwable into CrashData and passes it to a CrashLogSender. start registers
 * a listener with the ExceptionInterceptor, and each exception it reports goes through reportCrash
 * on the thread that delivered it. create wires in an UncaughtExceptionInterceptor.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;

public class DefaultCrashReporter implements CrashReporter {
    @NonNull
    private final ExceptionInterceptor exceptionInterceptor;

    @NonNull
    private final CrashDataProvider dataProvider;

    @NonNull
    private final CrashLogSender crashLogger;

    /**
     * DefaultCrashReporter 생성자.
     *
     * @param exceptionInterceptor Exception interceptor.
     * @param dataProvider         Crash 데이터 프로바이더.
     * @param crashLogger        전송 프로세서
     */
    public DefaultCrashReporter(@NonNull ExceptionInterceptor exceptionInterceptor,
                                @NonNull CrashDataProvider dataProvider,
                                @NonNull CrashLogSender crashLogger) {
        this.exceptionInterceptor = exceptionInterceptor;
        this.dataProvider = dataProvider;
        this.crashLogger = crashLogger;
    }

    @Override
    public void start() {
        // Nothing is reported until start has registered this listener.
        ExceptionInterceptor.Listener exceptionListener = new ExceptionInterceptor.Listener() {
            @Override
            public void onException(@NonNull Throwable throwable) {
                reportCrash(throwable);
            }
        };

        exceptionInterceptor.register(exceptionListener);
    }

    @Override
    public boolean isEnabled() {
        // Returns whether the interceptor is currently handling an exception, not whether start
        // has been called.
        return exceptionInterceptor.isHandling();
    }

    private void reportCrash(@NonNull Throwable throwable) {
        // The message is throwable.toString(), for example "java.lang.IllegalStateException: bad
        // state". The style and symbol method are fixed strings, and only the dump data comes from
        // the provider.
        CrashData crashData = CrashData.builder()
                .setMessage(throwable.toString())
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setDumpData(dataProvider.getDumpData(throwable))
                .build();

        // Runs on the crashing thread, so a sender that waits for the transfer also holds up this
        // thread until it returns.
        crashLogger.sendCrashLog(crashData);
    }

    public static DefaultCrashReporter create(@NonNull CrashDataProvider dataProvider,
                                              @NonNull CrashLogSender logger) {
        return new DefaultCrashReporter(new UncaughtExceptionInterceptor(), dataProvider, logger);
    }
}
