package com.cynovio.android.logger.mapper;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.util.Map;

/**
 * Interface of the log data mapper.
 */
public interface LogDataMapper {
    /**
     * Creates a {@code Map<String, Object>} using the {@link LogData} object.
     *
     * @param logData log data
     * @return {@code Map<String, Object>}
     */
    Map<String, Object> map(@NonNull LogData logData);
}
