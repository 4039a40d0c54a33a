/*
 * Source-only annotations for tagging types; with SOURCE retention they are dropped at compile
 * time, so nothing can read them at runtime. The nested Marker, Helper and Internal variants
 * follow the same retention and target rules.
 */
package com.cynovio.android.push.notification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 타입의 사용 범위를 표시하기 위한 source 전용 annotation.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface PackageScoped {

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface Marker {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface Helper {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface Internal {
    }

}
