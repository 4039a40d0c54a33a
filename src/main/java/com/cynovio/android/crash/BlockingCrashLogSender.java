package com.cynovio.android.crash;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.nncca.Session;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.util.TextUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Crash 로그를 즉시 전송 처리하는 Crash {@linkplain CrashLogSender} 구현체입니다.
 * <p>
 * Logger를 통해 로그를 전송하고 대기합니다. 전송이 완료 될때 대기 상태를 해제합니다. {@linkplain #lock}
 * <p>
 * 로그 전송이 완료되지 않은 경우 제한된 시간 {@linkplain #TRANSFER_TIMEOUT_MS} 후 대기 상태가 해제 됩니다.
 */
public class BlockingCrashLogSender implements CrashLogSender {
    /**
     * 로그 전송 제한 시간 (ms).
     */
    private static final long TRANSFER_TIMEOUT_MS = 10 * 1000;

    private static final String TAG = "CynoVioCrashLogger";

    @NonNull
    private final Logger logger;
    @NonNull
    private final Session session;

    private final @NonNull Object lock = new Object();
    @Nullable
    private String transactionId;
    @Nullable
    private CrashDataAdapter crashDataAdapter;

    public BlockingCrashLogSender(@NonNull Logger logger, @NonNull Session session) {
        this.logger = logger;
        this.session = session;
    }

    @Override
    public void sendCrashLog(@NonNull CrashData crashData) {
        synchronized (lock) {
            // A fresh ID per call lets onLogTransferred match only the log sent by this call; it
            // is cleared below so late callbacks for it no longer match.
            transactionId = UUID.randomUUID().toString();

            // Crash 로그 전송
            logCrashData(crashData, transactionId);

            // 전송 대기
            try {
                // wait releases the lock, so onLogTransferred can enter its own synchronized block
                // and wake this thread; if no callback arrives, the wait ends after 10 000 ms.
                lock.wait(TRANSFER_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the crash handling carries on without the
                // transfer result.
                e.printStackTrace();
            }

            // A notify arriving after this point finds a null ID and is ignored.
            transactionId = null;
        }
    }

    @VisibleForTesting
    void logCrashData(@NonNull CrashData crashData, @NonNull String transactionId) {
        // Session ID
        String sessionId;
        if (session.isStarted()) {
            sessionId = session.getSessionId();
        } else {
            sessionId = null;
        }

        // Session 이 활성화되지 않은 경우 로그 타입을 따로 지정
        String logType = TextUtil.isEmpty(sessionId) ? "CRASH_FROM_INACTIVATED_STATE" : "CRASH";

        Map<String, Object> userFields = null;
        if (crashDataAdapter != null) {
            userFields = crashDataAdapter.getUserFields();
        }

        // 덤프 데이터 길이 측정 및 Base64 인코딩
        byte[] dumpData = crashData.getDumpData();
        // NO_WRAP keeps the Base64 text on one line; the output is about four thirds of the input,
        // e.g. 300 bytes become 400 characters.
        String base64DumpData = Base64.encodeToString(dumpData, Base64.NO_WRAP);

        CynoVioLog.d(TAG, "Dump data size: " + dumpData.length + " bytes");
        CynoVioLog.d(TAG, "Base64 dump data size: " + base64DumpData.length() + " bytes");

        CrashLog crashLog = new CrashLog.Builder()
                .setLogType(logType)
                .setLogMessage(crashData.getMessage())
                .setCrashStyle(crashData.getCrashStyle())
                .setCrashSymbolMethod(crashData.getCrashSymbolMethod())
                .setCrashDumpData(base64DumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        // 로그 전송
        logger.log(crashLog);
    }

    /**
     * 로그 전송 완료를 처리합니다.
     *
     * @param log 전송된 로그
     */
    public void onLogTransferred(@NonNull LogEntry log) {
        String transactionId = log.getTransactionId();
        // Comparing with the field read outside the lock means a callback for an older or
        // unrelated log never wakes the waiting sender.
        if (transactionId != null && transactionId.equals(this.transactionId)) {
            CynoVioLog.i(TAG, "Crash log transfer was successful.");
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Crash 정보에 포함할 사용자 데이터를 처리하는 Adapter를 설정합니다.
     *
     * @param adapter Crash 정보에 포함할 사용자 데이터를 처리하는 Adapter
     */
    public void setCrashDataAdapter(@Nullable CrashDataAdapter adapter) {
        this.crashDataAdapter = adapter;
    }
}
