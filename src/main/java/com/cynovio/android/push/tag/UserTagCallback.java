package com.cynovio.android.push.tag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushResult;

import java.util.Set;

/**
 * 사용자 태그의 조회 결과를 받기 위한 콜백입니다.
 */
public interface UserTagCallback {

    /**
     * 사용자 태그 관련 작업이 완료 되었을 때 호출 됩니다.
     * <p>
     * 사용자 태그 조회가 성공하였을 경우 {@link #onResult(PushResult, Set)} 의 {@code setUserTag}
     * 에서 현재 설정되어있는 사용자 태그를 확인할 수 있습니다.
     *
     * @param pushResult 결과
     * @param setUserTag 조회 결과
     */
    void onResult(@NonNull PushResult pushResult, @Nullable Set<String> setUserTag);

}
