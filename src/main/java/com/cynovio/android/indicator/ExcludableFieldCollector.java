package com.cynovio.android.indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.collector.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same collection rules as FieldCollector, plus a replaceable exclusion list checked before any
 * provider is looked up.
 */
public class ExcludableFieldCollector<T> {
    private final Context context;
    private final Map<T, DataProvider> providers;
    private final List<T> excludedFields;

    public ExcludableFieldCollector(@NonNull Context context) {
        this.context = context;
        this.providers = new HashMap<>();
        this.excludedFields = new ArrayList<>();
    }

    /**
     * Registers the data provider associated with the field.
     * <p>
     * The field collector can collect the data of registered fields.
     *
     * @param id       the key of the field.
     * @param provider the data provider to retrieve the field information.
     * @return this collector.
     */
    @NonNull
    public ExcludableFieldCollector<T> register(@NonNull T id, @NonNull DataProvider provider) {
        providers.put(id, provider);

        return this;
    }

    /**
     * Collect the data that mapped to the specified field ids, skipping excluded fields.
     *
     * @param ids the unique identifier (key) of the field.
     * @return the mapping of field identifying key and value of the field.
     */
    @NonNull
    @WorkerThread
    public Map<T, Object> collect(@NonNull Collection<T> ids) {
        Map<T, Object> data = new HashMap<>();

        for (T id : ids) {
            // Exclusion wins over registration, so an excluded field's provider is never invoked.
            if (excludedFields.contains(id)) {
                continue;
            }

            DataProvider provider = providers.get(id);
            if (provider == null) {
                continue;
            }

            try {
                // A failing provider is logged and skipped; one bad field never aborts the whole
                // collection.
                data.put(id, provider.collect(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Replaces, rather than extends, the previous exclusion list; an empty collection clears all
     * exclusions.
     */
    public void setExcludedFields(@NonNull Collection<T> ids) {
        if (!excludedFields.isEmpty()) {
            excludedFields.clear();
        }

        excludedFields.addAll(ids);
    }
}
