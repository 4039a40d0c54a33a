package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.GoogleBillingService;

/**
 * IAP 에 대한 감사 로그를 생성하고 전달하는 클래스입니다.
 */
public abstract class AuditLogger {

    /**
     * IAP 감사 로그 생성 객체를 생성한다.
     *
     * @param config IAP 구성 정보
     * @return 감사 로그 생성 객체
     */
    public static AuditLogger create(@NonNull GoogleBillingService config) {
        // Always returns the default implementation bound to this service's configuration.
        return new DefaultAuditLogger(config);
    }

    /**
     * IAP 에 대한 감사로그를 기록한다. 수준은 Debug 로 기록된다.
     *
     * @param task          로그를 기록하려는 작업 이름.
     * @param action        로그를 기록하려는 동작 이름.
     * @param logText       로그
     * @param user          사용자 계정 정보
     */
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String logText,
                             @Nullable GoogleUser user);

    /**
     * IAP 에 대한 감사로그를 기록한다. 수준은 Error 로 기록된다.
     *
     * @param task          로그를 기록하려는 작업 이름.
     * @param action        로그를 기록하려는 동작 이름.
     * @param logText       로그
     * @param user          사용자 계정 정보
     * @param error         에러 정보
     */
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String logText,
                             @Nullable GoogleUser user, @NonNull IapException error);

    /**
     * IAP 에 대한 감사로그를 기록한다. 수준은 Debug 로 기록된다.
     *
     * @param task          로그를 기록하려는 작업 이름.
     * @param action        로그를 기록하려는 동작 이름.
     * @param logText       로그
     * @param user          사용자 계정 정보
     * @param context       로그 상세 정보.
     */
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String logText,
                             @Nullable GoogleUser user, @Nullable AuditContext context);

    /**
     * IAP 에 대한 감사로그를 기록한다. 수준은 Error 로 기록된다.
     *
     * @param task          로그를 기록하려는 작업 이름.
     * @param action        로그를 기록하려는 동작 이름.
     * @param logText       로그
     * @param user          사용자 계정 정보
     * @param error         에러 정보
     * @param context       로그 상세 정보.
     */
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String logText,
                             @Nullable GoogleUser user, @NonNull IapException error, @Nullable AuditContext context);
}
