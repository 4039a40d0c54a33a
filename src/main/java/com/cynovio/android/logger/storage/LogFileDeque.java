/*
 * Keeps log files in a linked list that is re-sorted after every insertion, behind a raw Deque
 * interface. Each untyped Deque or Queue method casts its argument to LogFile and forwards to a
 * typed *File method, which FileLogStorage calls directly. Sorting uses File's natural order,
 * which compares pathnames. addFirst, addLast, offer and push therefore all place a file by its
 * path rather than at a chosen end, while removals, polls and peeks take from the ends of that
 * order.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

class LogFileDeque extends AbstractQueue implements Deque {
    private LinkedList<LogFile> files;

    @Override
    public void addFirst(Object o) {
        // A non-LogFile argument throws ClassCastException here and is never stored.
        addFirstFile((LogFile) o);
    }

    @Override
    public void addLast(Object o) {
        addLastFile((LogFile) o);
    }

    @Override
    public Object getFirst() {
        return getFirstFile();
    }

    @Override
    public Object getLast() {
        return getLastFile();
    }

    @Override
    public boolean offer(Object o) {
        return offerFile((LogFile) o);
    }

    @Override
    public boolean offerFirst(Object o) {
        return offerFirstFile((LogFile) o);
    }

    @Override
    public boolean offerLast(Object o) {
        return offerLastFile((LogFile) o);
    }

    @Override
    public Object peek() {
        return peekFile();
    }

    @Override
    public Object peekFirst() {
        return peekFirstFile();
    }

    @Override
    public Object peekLast() {
        return peekLastFile();
    }

    @Override
    public Object poll() {
        return pollFile();
    }

    @Override
    public Object pollFirst() {
        return pollFirstFile();
    }

    @Override
    public Object pollLast() {
        return pollLastFile();
    }

    @Override
    public Object pop() {
        return popFile();
    }

    @Override
    public void push(Object o) {
        pushFile((LogFile) o);
    }

    @Override
    public Object removeFirst() {
        return removeFirstFile();
    }

    @Override
    public Object removeLast() {
        return removeLastFile();
    }

    LogFileDeque() {
        files = new LinkedList<>();
    }

    /**
     * Copying and then sorting replaces the source order, such as LogFileList's name order, with
     * pathname order; for files in one directory the two agree.
     */
    LogFileDeque(@NonNull final Collection<? extends LogFile> files) {
        this.files = new LinkedList<>(files);
        sortFiles();
    }

    @NonNull
    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public int size() {
        return files.size();
    }

    @NonNull
    @Override
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    public void addFirstFile(LogFile logFile) {
        files.addFirst(logFile);
        sortFiles();
    }

    public void addLastFile(LogFile logFile) {
        files.addLast(logFile);
        sortFiles();
    }

    public boolean offerFirstFile(LogFile logFile) {
        addFirstFile(logFile);
        return true;
    }

    public boolean offerLastFile(LogFile logFile) {
        addLastFile(logFile);
        return true;
    }

    /**
     * Throws NoSuchElementException on an empty deque, while pollFirstFile and peekFirstFile
     * return null.
     */
    public LogFile removeFirstFile() {
        return files.removeFirst();
    }

    public LogFile removeLastFile() {
        return files.removeLast();
    }

    public LogFile pollFirstFile() {
        return files.pollFirst();
    }

    public LogFile pollLastFile() {
        return files.pollLast();
    }

    public LogFile getFirstFile() {
        return files.getFirst();
    }

    public LogFile getLastFile() {
        return files.getLast();
    }

    public LogFile peekFirstFile() {
        return files.peekFirst();
    }

    public LogFile peekLastFile() {
        return files.peekLast();
    }

    /**
     * Removing an element keeps the rest in order, so no re-sort follows.
     */
    @Override
    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    public boolean offerFile(LogFile logFile) {
        // LinkedList.offer always returns true, so the sort always runs.
        final boolean success = files.offer(logFile);
        if (success) {
            sortFiles();
        }
        return success;
    }

    /**
     * poll and peek use the head, which is the first path in sorted order.
     */
    public LogFile pollFile() {
        return files.poll();
    }

    public LogFile peekFile() {
        return files.peek();
    }

    public void pushFile(LogFile logFile) {
        addFirstFile(logFile);
    }

    public LogFile popFile() {
        return removeFirstFile();
    }

    /**
     * Each call sorts the whole list, so adding n files one at a time performs n full sorts.
     */
    private void sortFiles() {
        Collections.sort(files);
    }
}
