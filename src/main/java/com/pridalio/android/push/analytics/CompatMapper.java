package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * 이벤트 타입을 Toast에서 사용되는 이벤트 타입과 NHN Cloud에서 사용되는 이벤트 타입으로 변환하기 위한 유틸리티 클래스이다.
 * <p>
 * {@link #toCynoVioEventType(String)} 메소드를 이용하여 이벤트 타입을 NHN Cloud에서 사용되는 이벤트 타입으로 변환할 수 있습니다.<br>
 * {@link #toToastEventType(String)} 메소드를 이용하여 이벤트 타입을 Toast에서 사용되는 이벤트 타입으로 변환할 수 있습니다.<br>
 * {@link #toCynoVioAnalyticsEvent(Context, AnalyticsEvent)} 메소드를 이용하여 {@link AnalyticsEvent}를 NHN Cloud의 {@code AnalyticsEvent}로 변환할 수 있습니다.
 *
 * @see EventType
 * @see AnalyticsEvent
 */
@Deprecated
public final class CompatMapper {
    /**
     * 이벤트 타입을 Toast에서 사용되는 이벤트 타입으로 매핑한다.
     * <p>
     * NHN Cloud 이벤트 타입을 {@link EventType}으로 변환시킬 수 있습니다.
     *
     * @param eventType 이벤트 타입
     * @return Toast에서 사용되는 이벤트 타입
     */
    @NonNull
    public static String toToastEventType(@NonNull String eventType) {
        // EventType constants hold the same strings as the NHN Cloud types, so supported values
        // map to themselves. Any other value, including a different case, throws
        // IllegalArgumentException. A null argument makes the switch throw NullPointerException.
        switch (eventType) {
            case "OPENED":
                return EventType.OPENED;
            case "RECEIVED":
                return EventType.RECEIVED;
            default:
                throw new IllegalArgumentException("EventType not matched.");
        }
    }

    /**
     * 이벤트 타입을 NHN Cloud에서 사용되는 이벤트 타입으로 매핑한다.
     * <p>
     * {@link EventType}을 NHN Cloud 이벤트 타입으로 변환시킬 수 있습니다.
     *
     * @param eventType 이벤트 타입
     * @return NHN Cloud에서 사용되는 이벤트 타입
     */
    @NonNull
    public static String toCynoVioEventType(@NonNull String eventType) {
        // Same identity mapping in the other direction, with the same exceptions.
        switch (eventType) {
            case EventType.OPENED:
                return "OPENED";
            case EventType.RECEIVED:
                return "RECEIVED";
            default:
                throw new IllegalArgumentException("EventType not matched.");
        }
    }

    /**
     * {@link AnalyticsEvent}를 NHN Cloud에서 사용되는 {@code AnalyticsEvent}로 변환한다.
     *
     * @param context        컨텍스트
     * @param analyticsEvent 변환시킬 데이터를 가진 {@link AnalyticsEvent} 객체
     * @return NHN Cloud에서 사용되는 {@code AnalyticsEvent}
     * @see AnalyticsEvent
     */
    @NonNull
    public static com.cynovio.android.push.analytics.AnalyticsEvent toCynoVioAnalyticsEvent(@NonNull Context context, @NonNull AnalyticsEvent analyticsEvent) {
        // Checked up front so that null fields fail with a clear IllegalArgumentException.
        // Otherwise they would throw NullPointerException from the switch or from valueOf.
        if (analyticsEvent.getEventType() == null) {
            throw new IllegalArgumentException("EventType is null.");
        }

        if (analyticsEvent.getServiceZone() == null) {
            throw new IllegalArgumentException("ServiceZone's name is null.");
        }

        // ServiceZone.valueOf throws IllegalArgumentException when the stored name is not a
        // constant of the current enum.
        return new com.cynovio.android.push.analytics.AnalyticsEvent.Builder(context, CompatMapper.toCynoVioEventType(analyticsEvent.getEventType()))
                                         .setAppKey(analyticsEvent.getAppKey())
                                         .setServiceZone(ServiceZone.valueOf(analyticsEvent.getServiceZone()))
                                         .setPushType(analyticsEvent.getPushType())
                                         .setReceiptData(analyticsEvent.getReceiptData())
                                         .setDate(analyticsEvent.getDate())
                                         .build();
    }
}
