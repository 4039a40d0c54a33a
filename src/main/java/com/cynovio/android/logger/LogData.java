/*
 * Holds one log record as a map from field name to value, which Logger turns into one JSON object;
 * the typed getters read fixed keys back and give null, or 0 for the time, when a field is
 * missing.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One log record: named fields, sent as one JSON object. The type, category, level, message and creation
 * time are fields too.
 */
public class LogData implements Serializable {
    private static final long serialVersionUID = 1L;

    static final String LOG_TYPE = "logType";
    static final String CATEGORY = "category";
    static final String LOG_LEVEL = "logLevel";
    static final String BODY = "body";
    static final String CREATE_TIME = "createTime";

    @NonNull
    private final HashMap<String, Object> fields;

    /**
     * @param data the record's fields; the creation time is now
     */
    public LogData(@NonNull Map<String, Object> data) {
        // Copying the map keeps later changes to the caller's map out of the record, and the
        // creation time set here replaces any createTime the caller passed.
        this.fields = new HashMap<>(data);
        this.fields.put(CREATE_TIME, System.currentTimeMillis());
    }

    protected LogData(@NonNull LogData log) {
        // The copy keeps the original record's creation time instead of stamping a new one.
        this.fields = new HashMap<>(log.fields);
    }

    public void setLogType(@NonNull String logType) {
        fields.put(LOG_TYPE, logType);
    }

    public void setCategory(@NonNull String category) {
        fields.put(CATEGORY, category);
    }

    @Nullable
    public String getType() {
        return (String) fields.get(LOG_TYPE);
    }

    @Nullable
    public LogLevel getLevel() {
        // The level is stored by name, so a missing or unknown name gives null.
        return LogLevel.toLevel((String) fields.get(LOG_LEVEL), null);
    }

    @Nullable
    public String getMessage() {
        return (String) fields.get(BODY);
    }

    public long getCreateTime() {
        Long createTime = (Long) fields.get(CREATE_TIME);
        return createTime != null ? createTime : 0;
    }

    void put(@NonNull String key, @Nullable Object value) {
        fields.put(key, value);
    }

    @NonNull
    Map<String, Object> getFields() {
        // Returns the record's own map, not a copy, so changes through it alter the record.
        return fields;
    }
}
