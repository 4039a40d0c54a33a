package com.cynovio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.util.SecurePreferences;

/**
 * Launching API 를 통해 전달 받은 결과 데이터를 프리퍼런스에 저장, 조회하기 위한 클래스.
 */
class LaunchingPreferences {
    /**
     * Launching 응답 데이터를 저장하기 위한 프리퍼런스 파일명.
     */
    private static final String PREFERENCE_NAME = "com.pridalio.launching.preference";
    /**
     * Launching API 응답 데이터를 저장하고 가져오기 위한 객체.
     */
    private SecurePreferences preferences;

    /**
     * 생성자
     *
     * @param context 어플리케이션 컨텍스트.
     */
    LaunchingPreferences(@NonNull Context context) {
        // All appKeys share this one preference file, with each entry stored under its own appKey.
        this.preferences = new SecurePreferences(context, PREFERENCE_NAME);
    }

    /**
     * Launching API 응답 데이터를 저장하기 위한 메소드.
     *
     * @param key 저장 데이터 키값
     * @param value 저장 데이터
     */
    void putValue(@NonNull String key, @NonNull String value) {
        this.preferences.putString(key, value);
    }

    /**
     * Launching API 에 대한 응답 데이터를 반환 받기 위한 메소드.
     *
     * @param key 응답 데이터의 키값
     * @return 프리퍼런스 결과 데이터
     */
    String getValue(@NonNull String key) {
        // Returns null when nothing has been stored for this key yet.
        return preferences.getString(key, null);
    }
}
