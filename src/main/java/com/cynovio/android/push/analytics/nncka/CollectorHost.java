/*
 * Holds the collector host names as constant fields of a source-retention annotation; AnalyticsUrl
 * reads the constants directly.
 */
package com.cynovio.android.push.analytics.nncka;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation definition for Analytics host.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface CollectorHost {
    String DEFAULT_HOST = "collector-push.example";
    // The zone hosts are the default host with a prefix: "alpha-collector-push.example" and
    // "beta-collector-push.example".
    String ALPHA_HOST = "alpha-" + DEFAULT_HOST;
    String BETA_HOST = "beta-" + DEFAULT_HOST;
}
