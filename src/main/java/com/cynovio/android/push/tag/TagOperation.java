package com.cynovio.android.push.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 태그 관련 동작을 나타냅니다.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface TagOperation {

    /**
     * 사용자 태그를 조회 동작 입니다.
     */
    String GET = "GET";

    /**
     * 사용자 태그를 설정 동작 입니다.
     */
    String SET = "SET";

    /**
     * 사용자 태그를 추가 동작 입니다.
     */
    String ADD = "ADD";

    /**
     * 사용자 태그를 삭제 동작 입니다.
     */
    String REMOVE = "REMOVE";

    /**
     * 사용자 태그를 전체 삭제 동작 입니다.
     */
    String REMOVE_ALL = "REMOVE_ALL";

}
