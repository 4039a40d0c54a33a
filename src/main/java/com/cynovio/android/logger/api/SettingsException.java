package com.cynovio.android.logger.api;

/**
 * The settings server could not be reached or refused the request.
 */
public class SettingsException extends Exception {
    /**
     * Checked, so callers must handle a server that is unreachable or refuses the request.
     */
    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
