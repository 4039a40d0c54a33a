package com.cynovio.android.indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.collector.provider.DataProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * To collect fields from a variety of data providers.
 *
 * @param <T> the type of the field identifying key.
 */
class FieldCollector<T> {

    @NonNull
    private final Context context;
    @NonNull
    private final Map<T, DataProvider> providers;

    /**
     * Creates a new field collector.
     *
     * @param context the context.
     */
    FieldCollector(@NonNull Context context) {
        this.context = context;
        this.providers = new HashMap<>();
    }

    /**
     * Registers the data provider associated with the field.
     * <p>
     * The field collector can collect the data of registered fields.
     *
     * @param id       the key of the field.
     * @param provider the data provider to retrieve the field information.
     * @return the FieldCollector self.
     */
    FieldCollector<T> register(@NonNull T id, @NonNull DataProvider provider) {
        // Registering an id twice replaces the earlier provider.
        providers.put(id, provider);

        return this;
    }

    /**
     * Collect the data that mapped to the specified field ids.
     *
     * @param ids the unique identifier (key) of the field.
     * @return the mapping of field identifying key and value of the field.
     */
    @NonNull
    @WorkerThread
    Map<T, Object> collectArray(@NonNull T[] ids) {
        return collect(Arrays.asList(ids));
    }

    /**
     * Collect the data that mapped to the specified field ids.
     *
     * @param ids the unique identifier (key) of the field.
     * @return the mapping of field identifying key and value of the field.
     */
    @NonNull
    @WorkerThread
    Map<T, Object> collect(@NonNull Collection<T> ids) {
        // Duplicate ids collapse to one entry; each provider is still invoked once per occurrence.
        Map<T, Object> data = new HashMap<>();

        for (T id : ids) {
            DataProvider provider = providers.get(id);
            // Ids with no registered provider are skipped silently, so the result map may hold
            // fewer keys than requested.
            if (provider == null) {
                continue;
            }

            try {
                // A provider that throws only drops its own field; the remaining ids are still
                // collected.
                data.put(id, provider.collect(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
