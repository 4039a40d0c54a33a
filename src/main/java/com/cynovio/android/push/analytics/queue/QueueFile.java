package com.cynovio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A FIFO queue of byte arrays kept in a file, within a capacity in bytes. Each element takes its length
 * plus a 4-byte length header. The file holds the element count, then each element's length and bytes;
 * every change rewrites it.
 */
public class QueueFile implements Iterable<byte[]> {
    /**
     * The size of the length written before each element. The element count at the start of the
     * file takes the same 4 bytes, and capacity does not include it.
     */
    private static final int HEADER_SIZE = 4;

    @NonNull
    private final File file;
    /**
     * Counts element bytes plus their headers. Example: with capacity 100, 10-byte elements take
     * 14 each, so 7 fit (98 bytes) and an eighth is refused.
     */
    private final int capacity;
    private final boolean createIfMissing;

    private final List<byte[]> elements = new ArrayList<>();
    /**
     * The sum of spaceFor over all elements, updated by every change.
     */
    private int usedBytes;
    private boolean opened;

    /**
     * @param file            the queue's file
     * @param capacity        the most bytes the elements may take
     * @param createIfMissing whether to create the file when it doesn't exist; otherwise opening fails
     */
    public QueueFile(@NonNull File file, int capacity, boolean createIfMissing) {
        this.file = file;
        this.capacity = capacity;
        this.createIfMissing = createIfMissing;
    }

    @NonNull
    public File getFile() {
        return file;
    }

    /**
     * Opens the queue unless it is open.
     */
    public void init() throws IOException {
        if (!opened) {
            open();
        }
    }

    /**
     * Reads the elements from the file, creating it if allowed.
     */
    public void open() throws IOException {
        // State is reset first, so calling open on an open queue re-reads the file and drops what
        // memory held.
        elements.clear();
        usedBytes = 0;
        if (!file.exists()) {
            if (!createIfMissing) {
                throw new FileNotFoundException(file.getPath());
            }
            // Writes an empty queue, just a zero count, creating parent directories if needed.
            write();
        } else {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // A truncated file throws EOFException here or in readFully, and opened then stays
                // false.
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    elements.add(data);
                    // Capacity is not checked while loading. A file written under a larger
                    // capacity can make available() negative, and offer then refuses everything.
                    usedBytes += spaceFor(data);
                }
            } finally {
                in.close();
            }
        }
        opened = true;
    }

    public void close() {
        // Only memory is cleared; the file keeps its elements for the next open.
        elements.clear();
        usedBytes = 0;
        opened = false;
    }

    /**
     * Adds the element if it fits.
     *
     * @return false when it doesn't fit
     */
    public boolean offer(@NonNull byte[] data) throws IOException {
        // Checked before any change, so a refused element leaves memory and file untouched.
        if (spaceFor(data) > available()) {
            return false;
        }
        elements.add(data);
        usedBytes += spaceFor(data);
        write();
        return true;
    }

    /**
     * Adds the element.
     *
     * @throws IOException when it doesn't fit
     */
    public void add(@NonNull byte[] data) throws IOException {
        if (!offer(data)) {
            throw new IOException("Queue is full.");
        }
    }

    /**
     * @return the first element, removed, or null when empty
     */
    @Nullable
    public byte[] poll() throws IOException {
        if (elements.isEmpty()) {
            return null;
        }
        // Taken before remove(), which drops it from the list.
        byte[] data = elements.get(0);
        remove();
        return data;
    }

    /**
     * @return the first element, or null when empty
     */
    @Nullable
    public byte[] peek() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * @return the first element
     * @throws NoSuchElementException when empty
     */
    @NonNull
    public byte[] first() {
        if (elements.isEmpty()) {
            throw new NoSuchElementException();
        }
        return elements.get(0);
    }

    /**
     * Removes the first element.
     *
     * @throws NoSuchElementException when empty
     */
    public void remove() throws IOException {
        // first() throws on an empty queue before usedBytes is changed.
        usedBytes -= spaceFor(first());
        elements.remove(0);
        write();
    }

    public void clear() throws IOException {
        elements.clear();
        usedBytes = 0;
        write();
    }

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * @return the free bytes
     */
    public int available() {
        return capacity - usedBytes;
    }

    public int capacity() {
        return capacity;
    }

    /**
     * @return the bytes the element takes in the queue
     */
    public int spaceFor(@NonNull byte[] data) {
        return HEADER_SIZE + data.length;
    }

    /**
     * Iterates from the first element; the iterator's remove takes the element out of the queue.
     */
    @NonNull
    @Override
    public Iterator<byte[]> iterator() {
        return new Iterator<byte[]>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < elements.size();
            }

            @Override
            public byte[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return elements.get(next++);
            }

            @Override
            public void remove() {
                // next is 0 before the first call to next(), so there is nothing to remove.
                if (next == 0) {
                    throw new IllegalStateException();
                }
                // Steps back, so the following next() returns the element after the removed one.
                next--;
                usedBytes -= spaceFor(elements.remove(next));
                try {
                    write();
                } catch (IOException e) {
                    throw propagate(e);
                }
            }
        };
    }

    /**
     * Throws the throwable unchecked: as it is if it is a RuntimeException or an Error, else wrapped in a
     * RuntimeException. Declared to return an Error so that callers can write {@code throw propagate(t)}.
     */
    public static Error propagate(@NonNull Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }

    private void write() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // FileOutputStream truncates, so the file always holds exactly the current elements.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(elements.size());
            for (byte[] data : elements) {
                out.writeInt(data.length);
                out.write(data);
            }
        } finally {
            out.close();
        }
    }
}
