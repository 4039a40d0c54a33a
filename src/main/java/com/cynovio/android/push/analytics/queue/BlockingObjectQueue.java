/*
 * Makes ObjectQueue usable from several threads by running every operation under one
 * ReentrantLock. Two conditions handle the waiting: put waits on notFull until there is space, and
 * take and awaitPeek wait on notEmpty until an element exists. Insertions signal notEmpty, and
 * removals signal notFull. In the dispatcher, the executor calls put, and the sender thread calls
 * awaitPeek and then remove.
 */
package com.cynovio.android.push.analytics.queue;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BlockingObjectQueue wraps the {@link ObjectQueue} methods in a {@link ReentrantLock} and uses
 * {@link Condition}s to wait until the queue is not full or not empty.
 */
public class BlockingObjectQueue<E> extends ObjectQueue<E> {
    private static final String TAG = "nncka";

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * put waits on this condition. poll, remove, clear and the iterator's remove signal it.
     */
    private final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();

    public BlockingObjectQueue(@NonNull QueueFile qf, @NonNull Converter<E> converter) throws IOException {
        super(qf, converter);
    }

    /**
     * The caller must already hold the lock. notEmpty is signalled even when offer fails; that is
     * harmless because waiters check size again in a loop.
     */
    private boolean offerLocked(E e) {
        boolean success = super.offer(e);
        notEmpty.signal();
        return success;
    }

    /**
     * The caller must hold the lock. super.poll can return null for an unreadable element, but
     * notFull is still signalled because a slot was consumed.
     */
    private E pollLocked() {
        E result = super.poll();
        notFull.signal();
        return result;
    }

    /**
     * Inserts the specified element at the tail of this queue if it is possible to do so immediately
     * without exceeding the queue's capacity, returning {@code true} upon success and {@code false}
     * otherwise.
     */
    @Override
    public boolean offer(@NonNull E e) {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return offerLocked(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds an element to the tail of the queue.
     */
    @Override
    public void add(@NonNull E e) throws IOException {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            super.add(e);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add an element to the end of the queue, waiting until the queue is not full if necessary.
     */
    public void put(@NonNull E e) throws InterruptedException {
        final ReentrantLock lock = this.lock;
        // Taking the lock interruptibly lets an interrupted caller give up before it changes the
        // queue.
        lock.lockInterruptibly();
        try {
            // spaceFor serializes the event to measure it. For example, if an event needs 120 and
            // only 100 remains, put waits until a removal signals notFull and then checks again.
            int capacityNeeded = spaceFor(e);
            while (remainingCapacity() < capacityNeeded) {
                notFull.await();
            }
            // offerLocked signals notEmpty, which wakes a sender waiting in awaitPeek.
            offerLocked(e);
        } catch (IOException c) {
            Log.e(TAG, "Failed to put", c);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get the first element in this queue and remove it, returning {@code null} if this
     * queue is empty.
     */
    @Nullable
    @Override
    public E poll() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return pollLocked();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the first element.
     */
    @Override
    public void remove() throws IOException {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            super.remove();
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    public E take() throws InterruptedException {
        final ReentrantLock lock = this.lock;

        lock.lockInterruptibly();
        try {
            while (super.size() == 0) {
                notEmpty.await();
            }
            return pollLocked();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the first element in this queue, or {@code null} if this queue is empty.
     */
    @Nullable
    @Override
    public E peek() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public List<E> snapshot() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.snapshot();
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public E awaitPeek() throws InterruptedException {
        final ReentrantLock lock = this.lock;

        lock.lockInterruptibly();
        try {
            while (super.size() == 0) {
                notEmpty.await();
            }
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public E element() throws IOException, ClassNotFoundException {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.element();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            super.clear();
            // Clearing frees the whole capacity, so a waiting put is woken to check again.
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.remainingCapacity();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int capacity() {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return super.capacity();
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // The lock is not held while the iterator is created or during hasNext; only next and
        // remove take it for each call.
        return new LockedIterator(super.iterator());
    }

    private final class LockedIterator implements Iterator<E> {

        final Iterator<E> delegate;

        LockedIterator(Iterator<E> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            final ReentrantLock lock = BlockingObjectQueue.this.lock;

            lock.lock();
            try {
                return delegate.next();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove() {
            final ReentrantLock lock = BlockingObjectQueue.this.lock;

            lock.lock();
            try {
                delegate.remove();
                // A removal through the iterator frees space just as remove does, so a waiting put
                // is signalled.
                notFull.signal();
            } finally {
                lock.unlock();
            }
        }
    }
}
