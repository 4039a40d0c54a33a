package com.pridalio.android.push.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Toast에서 지원하는 분석 이벤트 타입.
 * <p>
 * {@link EventType#RECEIVED}: 수신.<br>
 * {@link EventType#OPENED}: 개봉 (클릭).<br>
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {
    /**
     * 메시지 수신 이벤트.
     */
    String RECEIVED = "RECEIVED";

    /**
     * 메시지 개봉 이벤트.
     */
    String OPENED = "OPENED";
}
