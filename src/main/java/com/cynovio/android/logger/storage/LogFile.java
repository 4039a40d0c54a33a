/*
 * Narrows the generic object file to LogData records for FileLogStorage; reads come from the base
 * class cache after the first one, and writes keep that cache in step with the file.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

class LogFile extends ObjectsFile<LogData> {
    private static final long serialVersionUID = 1405924571445849579L;

    LogFile(@NonNull final String pathname) {
        super(pathname);
    }

    LogFile(@NonNull final File file) {
        super(file.getAbsolutePath());
    }

    @NonNull
    List<LogData> readObjectsFromFile() throws IOException, ClassNotFoundException {
        return getObjects();
    }

    void writeObjectsToFile(
        @NonNull final List<LogData> objects,
        final boolean append
    ) throws IOException, ClassNotFoundException {
        writeObjects(objects, append);
    }
}
