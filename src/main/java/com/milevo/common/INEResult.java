package com.milevo.common;

/**
 * 라이브러리 호출에 대한 결과와 실패시 실패 원인에 대한 정보를 담는다.
 *
 * {@link INECallback}의 onCallback()을 통해 사용자에게 전달된다.
 *
 * @see INECallback
 */
public interface INEResult {

    /**
     * 각종 api의 실행 결과로 반환된 성공 결과 값 또는 실패 코드 값을 반환한다.
     *
     * @return 성공 결과 값 또는 실패 코드
     */
    public int getResultCode();

    /**
     * 각종 api의 실행 결과로 반환된 성공 메세지 또는 실패 시 그에 대한 설명이 담긴 메세지를 반환한다.
     *
     * @return 성공 메세지 또는 실패 사유에 대한 설명
     */
    public String getResultString();

    /**
     * 라이브러리 호출에 대한 성공 여부를 확인한다.
     *
     * @return 요청에 대한 성공 여부. 성공한 경우 true, 실패한 경우 false
     */
    public boolean isSuccess();

}
