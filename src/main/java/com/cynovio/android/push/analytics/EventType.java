package com.cynovio.android.push.analytics;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Analytics event types.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef(
        {
                // These values only guide lint. At runtime, AnalyticsEvent.isSupportEventType
                // compares against the same two strings.
                EventType.OPENED,
                EventType.RECEIVED
        }
)
public @interface EventType {
    /**
     * Event type when the event was opened.
     */
    String OPENED = "OPENED";

    /**
     * Event type when the event was received.
     */
    String RECEIVED = "RECEIVED";
}
