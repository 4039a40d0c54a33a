/*
 * Lists the files of one directory, optionally filtered, as LogFile objects sorted by file name;
 * FileLogStorage builds one with a .tlog filter and passes it to LogFileDeque. The list is filled
 * only in the constructor and inherits AbstractList's unsupported add and remove, so it reflects
 * the directory as it was at construction.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LogFileList extends AbstractList {
    private final List<LogFile> files;

    @Override
    public Object get(int index) {
        return getLogFile(index);
    }

    /**
     * @param pathname A pathname string
     *
     * @throws NullPointerException If the <code>pathname</code> argument is <code>null</code>
     */
    LogFileList(@NonNull final String pathname) {
        this(new File(pathname));
    }

    /**
     * @param file A file
     */
    private LogFileList(@NonNull final File file) {
        this(file, null);
    }

    /**
     * @param pathname A pathname string
     * @param filter The file filter
     *
     * @throws NullPointerException If the <code>pathname</code> argument is <code>null</code>
     */
    LogFileList(@NonNull final String pathname, @Nullable final FilenameFilter filter) {
        this(new File(pathname), filter);
    }

    /**
     * @param file A file
     * @param filter The file filter
     */
    LogFileList(@NonNull final File file, @Nullable final FilenameFilter filter) {
        files = new ArrayList<>();

        // Loading must come first, because sortFiles returns early while the list is still empty.
        loadFiles(file, filter);
        sortFiles();
    }

    @Override
    public int size() {
        return files.size();
    }

    public LogFile getLogFile(int index) {
        return files.get(index);
    }

    private void loadFiles(@NonNull final File file, @Nullable final FilenameFilter filter) {
        // A missing, non-directory or unreadable path leaves the list empty instead of throwing.
        if (!file.exists() || !file.isDirectory() || !file.canRead()) {
            return;
        }

        File[] files;

        // Without a filter every entry is taken, subdirectories included.
        if (filter != null) {
            files = file.listFiles(filter);
        } else {
            files = file.listFiles();
        }

        for (File f : files) {
            this.files.add(new LogFile(f));
        }
    }

    private void sortFiles() {
        if (isEmpty()) {
            return;
        }

        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }

            public int compareFiles(File file1, File file2) {
                // Compares names only, in case-sensitive String order, so "B.tlog" sorts before
                // "a.tlog".
                return file1.getName().compareTo(file2.getName());
            }
        });
    }
}
