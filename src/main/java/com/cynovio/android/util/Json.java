/*
 * Wraps either a JSONObject or a JSONArray and converts it to and from plain Java maps and lists,
 * recursing through nested values in both directions. Constructors turn a Map, Collection or
 * object text into the org.json form; toMap and toList walk it back and turn JSONObject.NULL into
 * null. Callers must know which kind is held, since the to… accessors cast without checking.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    /**
     * Holds a JSONObject or a JSONArray; the no-argument constructor starts with an empty object.
     */
    private final Object value;

    public Json() {
        this.value = new JSONObject();
    }

    public Json(@NonNull JSONObject value) {
        this.value = value;
    }

    public Json(@NonNull JSONArray value) {
        this.value = value;
    }

    public Json(@NonNull Map<String, Object> value) throws JSONException {
        this(mapToJsonObject(value));
    }

    public Json(@NonNull Collection<?> value) throws JSONException {
        this(collectionToJsonArray(value));
    }

    /**
     * Parses only object text: a string like "[1,2]" makes the JSONObject constructor throw
     * JSONException.
     */
    public Json(@NonNull String jsonString) throws JSONException {
        this.value = new JSONObject(jsonString);
    }

    public JSONObject toJsonObject() {
        // Throws ClassCastException when the wrapped value is a JSONArray; toMap has the same
        // precondition, and toJsonArray and toList the reverse one.
        return (JSONObject) value;
    }

    public JSONArray toJsonArray() {
        return (JSONArray) value;
    }

    private static JSONObject mapToJsonObject(@NonNull Map<String, Object> source) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : source.keySet())
            jsonObject.put(key, valueToJson(source.get(key)));
        return jsonObject;
    }

    private static JSONArray collectionToJsonArray(@NonNull Collection<?> source) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Object object : source)
            jsonArray.put(valueToJson(object));
        return jsonArray;
    }

    /**
     * Only Map and List are recursed into, so a Set or other Collection value is stored as-is; a
     * null map entry ends up absent, because JSONObject.put with null removes the key.
     */
    private static Object valueToJson(Object value) throws JSONException {
        if (value instanceof Map)
            return mapToJsonObject((Map) value);
        else if (value instanceof List)
            return collectionToJsonArray((List) value);
        else
            return value;
    }

    public Map<String, Object> toMap() throws JSONException {
        return jsonObjectToMap((JSONObject) value);
    }

    public List<Object> toList() throws JSONException {
        return jsonArrayToList((JSONArray) value);
    }

    private static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, jsonValueToJava(jsonObject.get(key)));
        }
        return map;
    }

    private static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            list.add(jsonValueToJava(jsonArray.get(i)));
        return list;
    }

    private static Object jsonValueToJava(Object value) throws JSONException {
        // JSONObject.NULL becomes Java null, so {"a":null} turns into a map that holds key "a"
        // mapped to null.
        if (value == JSONObject.NULL)
            return null;
        else if (value instanceof JSONObject)
            return jsonObjectToMap((JSONObject) value);
        else if (value instanceof JSONArray)
            return jsonArrayToList((JSONArray) value);
        else
            return value;
    }

    /**
     * Indents each nested level by two spaces; if that formatting throws, the method falls back to
     * the compact toString.
     */
    public String toJsonPrettyString() {
        try {
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(2);
            } else if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value.toString();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
