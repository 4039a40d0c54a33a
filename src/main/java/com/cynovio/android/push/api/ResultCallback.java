package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushException;

/**
 * {@link PushApiClient}의 각 메소드 호출에 따른 결과(성공 혹은 실패)를 받기 위한 콜백 인터페이스
 *
 * @param <T> {@link ResultCallback#onSuccess}로 성공결과를 전달하기 위한 타입.
 */
public interface ResultCallback<T> {
    /**
     * {@link PushApiClient}의 메소드 호출이 성공한 경우 콜백으로 호출된다.
     *
     * @param result 성공결과 데이터.
     */
    void onSuccess(T result);

    /**
     * {@link PushApiClient}의 메소드 호출이 실패한 경우 콜백으로 호출된다.
     *
     * @param e 실패시, 발생한 오류 정보
     */
    void onFailure(CynoVioPushException e);
}
