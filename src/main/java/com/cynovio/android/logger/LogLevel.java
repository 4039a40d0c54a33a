package com.cynovio.android.logger;

/**
 * Levels of SDK log records, from the least to the most severe.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
