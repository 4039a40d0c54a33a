/*
 * Stores a sequence of Java-serialized objects in a file and keeps an in-memory copy of them.
 * writeObjects either starts the file over with a fresh stream header or appends to an existing
 * file through HeaderlessObjectOutputStream, so the whole file is read back with a single
 * ObjectInputStream. getObjects reads the file on first use and afterwards serves the cached list.
 * writeObjects keeps that list in step with what it writes. Once the cache is filled, changes made
 * to the file by other means are not seen by this instance.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.nncab.HeaderlessObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjectsFile<T> extends File {
    private static final long serialVersionUID = -7992264512187863921L;

    /**
     * Null until the first read or write; after that it holds every object this instance has read
     * from or written to the file.
     */
    @Nullable
    private List<T> mCachedObjects;

    public ObjectsFile(@NonNull final String pathname) {
        super(pathname);
    }

    public ObjectsFile(@NonNull final File file) {
        super(file.getAbsolutePath());
    }

    @NonNull
    private List<T> readObjectsFromFile() throws IOException, ClassNotFoundException {
        final List<T> objects = new ArrayList<>();

        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            fileInputStream = new FileInputStream(this);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // Constructing ObjectInputStream reads the stream header at once, so an empty file
            // throws EOFException here, outside the inner catch, and that exception reaches the
            // caller.
            objectInputStream = new ObjectInputStream(bufferedInputStream);

            try {
                while (true) {
                    // Unchecked cast: an object of another type is only caught where the caller
                    // uses it as T.
                    final T object = (T) objectInputStream.readObject();
                    objects.add(object);
                }
            } catch (EOFException e) {
                // Read a next object to ObjectInputStream if end of file does not reach.
                // When it reaches EOF, an EOFException occurs. It is not an exception.
            }
        } finally {
            // Each wrapped stream is closed on its own, so it is released even when the stream
            // wrapping it was never created.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return objects;
    }

    @NonNull
    public List<T> getObjects() throws IOException, ClassNotFoundException {
        // Callers get the cached list itself, not a copy, so changing it changes what later reads
        // return.
        if (mCachedObjects != null) {
            return mCachedObjects;
        }

        mCachedObjects = readObjectsFromFile();

        return mCachedObjects;
    }

    private void writeObjectsToFile(
        @NonNull final List<T> objects,
        final boolean append
    ) throws IOException {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // Appending to a missing file takes the else branch and creates it with a header, just
            // like a non-append write.
            if (exists() && append) {
                // Write objects without ObjectOutputStream's header.
                fileOutputStream = new FileOutputStream(this, true);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new HeaderlessObjectOutputStream(bufferedOutputStream);
            } else {
                // Create a file with objects. When creating an ObjectOutputStream, a header is written.
                fileOutputStream = new FileOutputStream(this, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            }

            for (T object : objects) {
                objectOutputStream.writeObject(object);
            }
            objectOutputStream.flush();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Brings the cache up to date before writing. Example: with a file holding 3 objects and no
     * cache, an append of 2 reads the 3, writes 2 more and leaves 5 in the cache. A non-append
     * write clears the cache, so it ends holding only the new objects.
     */
    public void writeObjects(
        @NonNull final List<T> objects,
        final boolean append
    ) throws IOException, ClassNotFoundException {
        if (mCachedObjects == null) {
            if (exists() && append) {
                // Reading before the write matters: read afterwards, the cache would already hold
                // the new objects, and the addAll below would add them twice.
                mCachedObjects = readObjectsFromFile();
            } else {
                mCachedObjects = new ArrayList<>();
            }
        } else if (!append) {
            mCachedObjects.clear();
        }

        writeObjectsToFile(objects, append);

        // Runs only after the write returns, so a write that throws leaves the new objects out of
        // the cache.
        mCachedObjects.addAll(objects);
    }
}
