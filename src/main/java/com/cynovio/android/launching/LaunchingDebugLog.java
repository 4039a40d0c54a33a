package com.cynovio.android.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * 사용자의 로그 출력 유무를 체크하기 위한 유틸 클래스
 */
public class LaunchingDebugLog {
    /**
     * 사용자로 부터 디버깅 로그 유무를 전달 받기 위한 플래그 변수
     */
    public static boolean enabled;

    /**
     * 사용자로 부터 디버깅 로그 유무를 설정하기 위한 메소드.
     *
     * @param enabled 실행 여부 (true 실행, false 실행안함)
     */
    public static void setEnabled(boolean enabled) {
        // This is a process-wide static flag. It is neither volatile nor synchronized, so a change
        // may not be seen at once by other threads.
        LaunchingDebugLog.enabled = enabled;
    }

    /**
     * 디버깅 로그가 활성화된 경우에만 로그를 출력한다.
     *
     * @param tag 로그 태그
     * @param msg 로그 메시지
     */
    public static void log(@NonNull String tag, @Nullable String msg) {
        if (enabled) {
            // Messages are passed through as given, including null.
            CynoVioLog.d(tag, msg);
        }
    }
}
