package com.cynovio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.Collection;
import java.util.List;

/**
 * NotificationAction 을 생성하는 Builder interface
 */
public interface ActionBuilder {
    /**
     * 버튼을 생성한 결과를 반환한다.
     *
     * @param infos          버튼 목록
     * @param context        Context
     * @param notificationId PUSH Notification ID
     * @param channel        PUSH Notification Channel
     * @param message        PUSH Message
     * @return 버튼 생성 결과
     */
    @NonNull
    Collection<NotificationCompat.Action> createActions(@NonNull List<ButtonInfo> infos, @NonNull Context context, int notificationId, @NonNull String channel, @NonNull CynoVioPushMessage message);
}
