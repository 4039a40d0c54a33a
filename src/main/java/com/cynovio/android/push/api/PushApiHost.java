package com.cynovio.android.push.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 존 별 Push API 서버 Host정보.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface PushApiHost {

    /**
     * 알파 존에서 사용되는 API 호스트
     */
    String ALPHA_HOST = "alpha-api-push.cloud.pridalio.com";

    /**
     * 베타 존에서 사용되는 API 호스트
     */

    String BETA_HOST = "beta-api-push.cloud.pridalio.com";

    /**
     * 리얼 존에서 사용되는 API 호스트
     */
    String REAL_HOST = "api-push.cloud.pridalio.com";

}
