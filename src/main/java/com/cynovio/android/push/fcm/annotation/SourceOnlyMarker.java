/*
 * Declares a type-level marker annotation and a nested one, both with source retention, so neither
 * is kept in compiled class files.
 */
package com.cynovio.android.push.fcm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sources 에 사용된 경우 라이브러리 빌드시 annotation 제거
 */

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface SourceOnlyMarker {
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface NestedSourceOnlyMarker {}
}
