package com.cynovio.android.process;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The running processes the system lets the app see, per package, read from /proc.
 */
public class ProcessCollector {
    /**
     * Clock ticks per second of /proc's times: USER_HZ, 100 on every Linux that Android runs on.
     */
    private static final long TICKS_PER_SECOND = 100;
    /**
     * Field of /proc/[pid]/stat holding the start time (1-based), counted after the command's closing ")".
     */
    private static final int START_TIME_FIELD = 22;

    private ProcessCollector() {
    }

    /**
     * @return one entry per package of each running process whose /proc files can be read, or null without
     * an activity manager
     */
    @Nullable
    public static List<ProcessInfo> getProcesses(@NonNull Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        // No activity manager and no list both give null; an empty list gives an empty result.
        if (processes == null) {
            return null;
        }

        List<ProcessInfo> result = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process without packages adds no entries.
            if (process.pkgList == null) {
                continue;
            }
            try {
                File directory = new File("/proc", String.valueOf(process.pid));
                String stat = read(new File(directory, "stat"));
                // Fields after the command name, which may hold spaces; the state is field 3.
                String[] fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split("\\s+");
                // Ticks to milliseconds, multiplying first so integer division keeps the
                // hundredths: 12345 * 1000 / 100 = 123450 ms.
                long startOffset = Long.parseLong(fields[START_TIME_FIELD - 3]) * 1000 / TICKS_PER_SECOND;
                String status = read(new File(directory, "status"));
                // /proc lists these in kB: "VmExe:  128 kB" gives 131072 bytes, and a missing line
                // gives 0.
                long codeSize = readKilobytes(status, "VmExe:") * 1024;
                long dataSize = readKilobytes(status, "VmData:") * 1024;
                // Each package sharing the process gets its own entry with the same numbers.
                for (String packageName : process.pkgList) {
                    result.add(new ProcessInfo(packageName, startOffset, codeSize, dataSize));
                }
            } catch (IOException | RuntimeException e) {
                // The process ended or its files can't be read.
            }
        }
        return result;
    }

    @NonNull
    private static String read(@NonNull File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static long readKilobytes(@NonNull String status, @NonNull String key) {
        for (String line : status.split("\n")) {
            // The first matching line wins; the key carries its colon, so it matches only the
            // whole field name.
            if (line.startsWith(key)) {
                // The value is the first token after the key; the "kB" unit is dropped.
                return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
            }
        }
        return 0;
    }

    /**
     * A package running in a process.
     */
    public static class ProcessInfo {
        @NonNull
        private final String packageName;
        private final long lastUpdateOffset;
        private final long codeSize;
        private final long dataSize;

        ProcessInfo(@NonNull String packageName, long lastUpdateOffset, long codeSize, long dataSize) {
            this.packageName = packageName;
            this.lastUpdateOffset = lastUpdateOffset;
            this.codeSize = codeSize;
            this.dataSize = dataSize;
        }

        @NonNull
        public String getPackageName() {
            return packageName;
        }

        /**
         * @return when the process started, in milliseconds after boot
         */
        public long getLastUpdateOffset() {
            return lastUpdateOffset;
        }

        /**
         * @return bytes of the process's code segment
         */
        public long getCodeSize() {
            return codeSize;
        }

        /**
         * @return bytes of the process's data segment
         */
        public long getDataSize() {
            return dataSize;
        }
    }
}
