package com.cynovio.android.push.flow;

import androidx.annotation.AnyThread;

/**
 * Push 의 flow 를 나타낸다.<br>
 * Flow 의 execute()는 별도의 스레드가 아닌, caller 의 스레드에서 실행 된다.
 */
public interface Flow {

    /**
     * 테넌트 구분자
     */
    String TENANT_SEPARATOR = "#tenant=";

    /**
     * flow 를 실행한다.
     */
    @AnyThread
    void execute();
}
