package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A class used to filter a log.
 */
public class DuplicateLogFilter extends LogFilter {
    private static final String NAME = "DuplicateLogFilter";
    private static final int DEFAULT_MAX_SIZE = 2048;
    private static final long DEFAULT_EXPIRE_TIME = 2000L;

    /**
     * Kept sorted by create time, oldest first; the expiry loop and the size eviction both rely on
     * that order.
     */
    private final List<DuplicateLogEntry> entries = new ArrayList<>();
    private final int maxSize;
    private long expireTime;

    /**
     * Constructor
     *
     * @param maxSize max size of log filtering queue
     * @param expireTime filter expiration time
     * @param enabled enabled filter or not
     */
    DuplicateLogFilter(int maxSize, long expireTime, boolean enabled) {
        super(NAME, enabled);
        this.maxSize = maxSize;
        this.expireTime = expireTime;
    }

    /**
     * Constructor
     *
     * @param expireTime filter expiration time
     * @param enabled enabled filter or not
     */
    DuplicateLogFilter(long expireTime, boolean enabled) {
        this(DEFAULT_MAX_SIZE, expireTime, enabled);
    }

    /**
     * Constructor
     *
     * @param enabled enabled filter or not
     */
    public DuplicateLogFilter(boolean enabled) {
        this(DEFAULT_MAX_SIZE, DEFAULT_EXPIRE_TIME, enabled);
    }

    /**
     * Sets the expiration time of this filter.
     *
     * @param expireTime log expire time
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Returns expiration time
     *
     * @return expiration time
     */
    long getExpireTime() {
        return expireTime;
    }

    /**
     * {@inheritDoc}
     *
     * @param logData a loggerData
     * @return filtering result
     */
    @Override
    public @FilterAnnotation int filter(@NonNull LogData logData) {
        if (!isEnabled()) {
            return ACCEPT;
        }

        String type = logData.getType();
        LogLevel level = logData.getLevel();
        String message = logData.getMessage();
        long createTime = logData.getCreateTime();

        // A log missing any of these fields, or with a create time of zero, skips the duplicate
        // check, is never recorded and is accepted.
        if (type != null && level != null && message != null && createTime != 0) {
            // Delete logs that have expired time from queue.
            final long now = System.currentTimeMillis();
            Iterator<DuplicateLogEntry> iterator = entries.iterator();
            // Stops at the first entry that has not expired, so only a leading run of old entries
            // is dropped. Example: expireTime 2000 and now 10000 removes entries created before
            // 8000.
            while (iterator.hasNext() && iterator.next().getCreateTime() < (now - expireTime)) {
                iterator.remove();
            }

            DuplicateLogEntry newEntry;
            try {
                // Generate log entry
                newEntry = new DuplicateLogEntry(type, level, message, createTime);
            } catch (NoSuchAlgorithmException e) {
                // Without a digest the log cannot be compared, so it is let through.
                return ACCEPT;
            }

            // Compare entries
            if (entries.contains(newEntry)) {
                // Equality compares only the digest, so the same type, level and message inside
                // the window is denied whatever its create time.
                return DENY;
            }

            // At capacity the first entry, the oldest by create time, is evicted before the new
            // one is added.
            if (entries.size() >= maxSize) {
                // Delete old items from queue.
                entries.remove(0);
            }

            // Add new entry
            entries.add(newEntry);

            // Sort asc by create time
            Collections.sort(entries, new Comparator<DuplicateLogEntry>() {
                @Override
                public int compare(DuplicateLogEntry o1, DuplicateLogEntry o2) {
                    return o1.compareCreateTime(o2);
                }
            });
        }

        return ACCEPT;
    }

    /**
     * Returns log entries.
     */
    @Override
    public String toString() {
        return entries.toString();
    }
}
