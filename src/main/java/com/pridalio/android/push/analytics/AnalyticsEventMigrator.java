package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.analytics.queue.QueueFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Toast Push에서 저장해 둔 Event Queue의 이벤트를 NHN Cloud Push로 전송하여 이관하는 클래스.
 *
 * @hide
 */
public class AnalyticsEventMigrator {
    /**
     * TAG
     */
    private static final String TAG = "AnalyticsEventMigrator";

    /**
     * Toast Push에서 사용하던 Queue가 저장되는 경로.
     */
    private static final String queuePath = "toast/push/analytics-queue";

    /**
     * Queue 파일을 열 때 쓰는 크기.
     */
    private static final int queueBufferSize = 20 * 1024;

    /**
     * Toast Push에서 저장된 Queue를 전송시도하고 지운다.
     *
     * @param context 컨텍스트
     */
    public void migrate(@NonNull Context context) {
        // No queue file means Toast Push left nothing behind, so no thread is started.
        File queuePath = new File(context.getFilesDir(), AnalyticsEventMigrator.queuePath);
        if (!queuePath.exists()) {
            return;
        }

        // The thread keeps the application context, so a short-lived caller such as an Activity is
        // not held while it runs.
        Context applicationContext = context.getApplicationContext();
        QueueFile queueFile = new QueueFile(queuePath, queueBufferSize, true);

        MigrationThread thread = new MigrationThread(applicationContext, queueFile);
        // Migration runs in the background, and this method returns before any event is sent.
        thread.start();
    }

    /**
     * Toast Push에서 저장된 Event Queue를 NHN Cloud Push로 이관하는 작업을 백그라운드에서 실행하는 쓰레드.
     */
    private static class MigrationThread extends Thread {
        /**
         * 이벤트가 저장된 큐.
         */
        @NonNull
        private final QueueFile queue;
        /**
         * 컨텍스트.
         */
        @NonNull
        private final Context context;

        /**
         * 이관 작업을 수행하는 쓰레드.
         *
         * @param context 컨텍스트
         * @param queue   이벤트가 저장된 큐
         */
        public MigrationThread(@NonNull Context context, @NonNull QueueFile queue) {
            this.context = context;
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                queue.open();

                while (!queue.isEmpty()) {
                    try {
                        // Each entry is one Java-serialized AnalyticsEvent, which is why its
                        // serialVersionUID must not change.
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(queue.poll());
                        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

                        // 저장된 이벤트를 읽는다.
                        AnalyticsEvent analyticsEvent = (AnalyticsEvent) objectInputStream.readObject();
                        com.cynovio.android.push.analytics.AnalyticsEvent migratedEvent = CompatMapper.toCynoVioAnalyticsEvent(context, analyticsEvent);

                        // NHN Cloud Push로 이벤트를 전송한다.
                        CynoVioPushAnalytics.sendEvent(context, migratedEvent);
                    } catch (IOException | ClassNotFoundException | RuntimeException e) {
                        // A failure for one entry is logged, and the loop goes on with the rest.
                        PushLog.e(TAG, "Failed to send event");
                    }

                }

                // 큐 파일을 닫는다.
                queue.close();

                // 마이그레이션이 끝나면 토스트 큐 파일을 삭제한다.
                boolean isDeleted = queue.getFile().delete();

                // A file that could not be deleted is found again by the next migrate call.
                if (!isDeleted) {
                    PushLog.e(TAG, "Failed to delete toast analytics event queue file.");
                }
            } catch (IOException e) {
                // If open or close fails, the file is not deleted, so a later migrate call tries
                // again.
                PushLog.e(TAG, "An error occurred during analytics event migration.", e);
            }
        }
    }
}
