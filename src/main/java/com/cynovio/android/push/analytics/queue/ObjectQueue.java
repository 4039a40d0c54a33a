package com.cynovio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A typed view over QueueFile that converts each element to and from bytes through the Converter.
 */
public class ObjectQueue<E> implements Iterable<E> {
    private static final String TAG = "nnckb";

    private final QueueFile queueFile;
    private final Converter<E> converter;

    public ObjectQueue(@NonNull QueueFile queueFile, @NonNull Converter<E> converter) throws IOException {
        this.queueFile = queueFile;
        this.converter = converter;
        // The file is opened or created before first use, and IO errors surface from the
        // constructor.
        this.queueFile.init();
    }

    /**
     * Returns the backing queue file.
     */
    @NonNull
    public File getFile() {
        return queueFile.getFile();
    }

    /**
     * Returns the backing {@link QueueFile}.
     */
    @NonNull
    public QueueFile getQueueFile() {
        return queueFile;
    }

    /**
     * Inserts the specified element at the tail of this queue if it is possible to do so immediately
     * without exceeding the queue's capacity, returning {@code true} upon success and {@code false}
     * otherwise.
     */
    public boolean offer(@NonNull E value) {
        try {
            // Serialization and IO errors turn into false; the value is not stored.
            return queueFile.offer(converter.serialize(value));
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to enqueue", e);
        }
        return false;
    }

    /**
     * Adds an element to the tail of the queue.
     */
    public void add(@NonNull E value) throws IOException {
        queueFile.add(converter.serialize(value));
    }

    /**
     * Retrieves and removes the first element, or returns {@code null} if none could be read.
     */
    @Nullable
    public E poll() {
        try {
            byte[] value = queueFile.poll();
            // Empty or missing entries read as null, just like an empty queue.
            if (value == null || value.length <= 0) {
                return null;
            }
            // The entry is already removed when deserialization fails, so a bad entry is lost
            // rather than blocking the queue.
            return converter.deserialize(value);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to poll from queue file", e);
        } catch (ClassNotFoundException c) {
            PushLog.e(TAG, "Failed to convert object", c);
        }

        return null;
    }

    /**
     * Removes the first element.
     */
    public void remove() throws IOException {
        queueFile.remove();
    }

    /**
     * Returns the first element in this queue, or {@code null} if this queue is empty.
     */
    @Nullable
    public E peek() {
        try {
            byte[] value = queueFile.peek();
            if (value == null || value.length <= 0) {
                return null;
            }
            // If a head entry can never be deserialized, peek keeps returning null for it.
            return converter.deserialize(value);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to peek from queue file", e);
        } catch (ClassNotFoundException c) {
            PushLog.e(TAG, "Failed to convert object", c);
        }

        return null;
    }

    @NonNull
    public List<E> snapshot() {
        Iterator<byte[]> iterator = queueFile.iterator();
        List<E> list = new ArrayList<>();
        while (iterator.hasNext()) {
            try {
                byte[] data = iterator.next();
                // Unreadable entries are skipped, so the list can be shorter than size().
                if (data != null && data.length > 0) {
                    list.add(converter.deserialize(data));
                }

            } catch (IOException e) {
                PushLog.e(TAG, "Failed to peek from queue file", e);
            } catch (ClassNotFoundException c) {
                PushLog.e(TAG, "Failed to convert object", c);
            }
        }
        return list;
    }

    /**
     * Returns the first element in this queue.
     */
    @NonNull
    public E element() throws IOException, ClassNotFoundException {
        // Unlike peek, failures propagate to the caller.
        return converter.deserialize(queueFile.first());
    }

    /**
     * Clear out all data.
     */
    public void clear() {
        try {
            queueFile.clear();
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to clear queue file", e);
        }
    }

    /**
     * Returns the number of elements in this queue.
     */
    public int size() {
        return queueFile.size();
    }

    /**
     * Returns true if this queue contains no elements.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns the remaining capacity.
     */
    public int remainingCapacity() {
        // Free bytes in the file, compared against spaceFor by blocking producers.
        return queueFile.available();
    }

    /**
     * Returns the queue file capacity.
     */
    public int capacity() {
        return queueFile.capacity();
    }

    /**
     * Returns the capacity required for the given queue element.
     */
    public int spaceFor(@NonNull E queueElement) throws IOException {
        return queueFile.spaceFor(converter.serialize(queueElement));
    }

    /**
     * Returns true if this queue contains the specified element.
     */
    public boolean contains(@Nullable E queueElement) {
        if (queueElement == null) {
            return false;
        }
        // Deserializes the whole queue and compares elements with equals.
        List<E> list = toList();
        return list.contains(queueElement);
    }

    private final class ObjectIterator implements Iterator<E> {

        final Iterator<byte[]> delegate;

        ObjectIterator(Iterator<byte[]> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            byte[] data = delegate.next();
            E element;
            try {
                element = converter.deserialize(data);
            } catch (IOException e) {
                // propagate always throws; the throw is there so the compiler sees that the
                // method exits.
                throw QueueFile.propagate(e);
            } catch (ClassNotFoundException c) {
                throw QueueFile.propagate(c);
            }
            return element;
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new ObjectIterator(queueFile.iterator());
    }

    @SuppressWarnings({"unchecked", "NullableProblems"})
    @NonNull
    public synchronized List<E> toList() {
        List<E> list = new ArrayList<>();

        Iterator<E> iterator = iterator();
        // Iterates exactly size() times; it assumes no concurrent change, since only this method's
        // monitor is held.
        int count = size();
        for (int i = 0; i < count; i++) {
            list.add(iterator.next());
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Define object to bytes conversion methods.
     */
    public interface Converter<T> {
        /**
         * Round-trip rule: deserialize(serialize(x)) must rebuild an equivalent element, since
         * contains relies on equals.
         */
        byte[] serialize(@NonNull T data) throws IOException;

        T deserialize(@NonNull byte[] data) throws IOException, ClassNotFoundException;
    }
}
