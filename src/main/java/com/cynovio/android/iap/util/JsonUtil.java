package com.cynovio.android.iap.util;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON 도우미.
 */
public class JsonUtil {
    private JsonUtil() {
    }

    /**
     * @return a new map of the object's keys, or an empty map when a value cannot be converted
     */
    @NonNull
    public static Map<String, Object> toMap(@NonNull JSONObject json) {
        try {
            // On a JSONException an empty map is returned, so a failed conversion looks the same
            // as an empty object.
            return new Json(json).toMap();
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }
}
