package com.cynovio.android.logger.marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LogMarker Interface
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface LogMarker {
    /**
     * LogMarker A
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerA {}

    /**
     * LogMarker B
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerB {}

    /**
     * LogMarker C
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerC {}

    /**
     * LogMarker D
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerD {}

    /**
     * LogMarker E
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerE {}

    /**
     * LogMarker F
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerF {}

    /**
     * LogMarker G
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerG {}

    /**
     * LogMarker H
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerH {}

    /**
     * LogMarker I
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerI {}

    /**
     * LogMarker J
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerJ {}

    /**
     * LogMarker K
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerK {}

    /**
     * LogMarker L
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerL {}

    /**
     * LogMarker M
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerM {}

    /**
     * LogMarker N
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface LogMarkerN {}
}
