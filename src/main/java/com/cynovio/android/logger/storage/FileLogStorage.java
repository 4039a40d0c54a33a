/*
 * Keeps log bundles as serialized files with the .tlog extension in one directory and hands them
 * back in path order. The constructor creates the directory if needed and loads the .tlog files
 * already there into a path-sorted deque. saveLog either appends a bundle to the last file or
 * writes a new file named by the bundle's UUID, and deletes the first file once the deque tracks
 * more than 100. pollLog takes files from the front and rebuilds each bundle from the UUID in its
 * name. pollLog, saveLog and removeLog are synchronized on the instance.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class FileLogStorage implements LogStorage {
    private static final String FILE_EXTENSION = ".tlog";

    /**
     * Appending only needs the last file and the bundle each to be under 20 KB, so a file can
     * outgrow this limit: a 19 KB file plus a 15 KB bundle gives 34 KB.
     */
    private static final long MAX_FILE_SIZE = 20 * 1024; // 20 KB
    private static final int MAX_FILE_COUNT = 100;

    @NonNull
    private final File directory;
    @NonNull
    private final LogFileDeque files;

    public FileLogStorage(@NonNull final String directoryPath) {
        directory = new File(directoryPath);
        // A failed mkdirs only prints a message; the file list below then finds no directory and
        // starts empty.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                System.out.println("Failed to create log storage directory.");
            }
        }

        final LogFileList list = new LogFileList(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(FILE_EXTENSION);
            }
        });
        files = new LogFileDeque(list);
    }

    @Override
    @Nullable
    public synchronized LogBundle pollLog() throws Exception {
        // The entry leaves the deque before the file is read, so an exception from reading
        // propagates with that file no longer tracked.
        final LogFile file = files.pollFirstFile();
        if (file != null && file.exists()) {
            final String name = file.getName().replaceFirst("[.][^.]+$", "");

            try {
                return new LogBundle(UUID.fromString(name), file.readObjectsFromFile());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Moves on to the next file when this one is gone or its name is not a UUID, and returns
        // null once the deque is empty.
        return files.isEmpty() ? null : pollLog();
    }

    @Override
    public synchronized void saveLog(@NonNull final LogBundle logBundle) throws Exception {
        LogFile file;

        final String filePath = getFilePath(logBundle.getUuid());
        file = new LogFile(filePath);

        if (!file.exists()) {
            final LogFile lastFile = files.peekLastFile();
            // Appended records are later returned by pollLog under the last file's UUID, not under
            // this bundle's UUID.
            if (lastFile != null && lastFile.exists()
                && lastFile.length() < MAX_FILE_SIZE
                && measureSize(logBundle) < MAX_FILE_SIZE
            ) {
                lastFile.writeObjectsToFile(logBundle, true);
                return;
            }

            file.writeObjectsToFile(logBundle, false);
        }

        // The deque re-sorts by path on each add, so the new file takes its place by its UUID
        // rather than at the end.
        files.addLastFile(file);

        // Delete the oldest file if number of files is over maximum file count.
        if (files.size() > MAX_FILE_COUNT) {
            file = files.removeFirstFile();
            if (file.exists()) {
                if (!file.delete()) {
                    System.out.println("Failed to delete file.");
                }
            }
        }
    }

    @Override
    public synchronized boolean removeLog(@NonNull LogBundle logBundle) {
        final String filePath = getFilePath(logBundle.getUuid());
        final LogFile file = new LogFile(filePath);
        // Deletes only the file; any deque entry for it stays until pollLog reaches it and skips
        // it as missing.
        return file.delete();
    }

    @Override
    public int getLogCount() {
        // Counts every entry in the directory, not just .tlog files; a null listing, such as for a
        // missing directory, gives 0.
        final File[] files = directory.listFiles();
        return files == null ? 0 : files.length;
    }

    @NonNull
    private String getFilePath(@NonNull final UUID uuid) {
        return directory.getAbsolutePath() + File.separator + uuid + FILE_EXTENSION;
    }

    /**
     * Serializes the records into memory to estimate their size, stream header included. An
     * IOException returns MAX_FILE_SIZE, which fails the strict check in saveLog and so forces a
     * new file.
     */
    @VisibleForTesting
    static long measureSize(@NonNull final LogBundle logBundle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;

        try {
            objectOutputStream = new ObjectOutputStream(outputStream);

            for (LogData logData : logBundle) {
                objectOutputStream.writeObject(logData);
            }

            return outputStream.toByteArray().length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return MAX_FILE_SIZE;
    }
}
