/*
 * Holds one string key and its string value, both fixed by the constructor because the class has
 * no setters.
 */
package com.cynovio.android.push.nncia;

import androidx.annotation.NonNull;

/**
 * 키와 값의 쌍
 */
public class PushKeyValue {
    private @NonNull
    String key;
    private @NonNull
    String value;

    /**
     * NonNull only informs tools; the constructor itself does no null check.
     */
    public PushKeyValue(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 키
     *
     * @return 키
     */
    @NonNull
    public String getKey() {
        return key;
    }

    /**
     * 값
     *
     * @return 값
     */
    @NonNull
    public String getValue() {
        return value;
    }
}
