/*
 * Converts JSON text into React Native's JavaOnlyMap and JavaOnlyArray. toMap walks an object's
 * keys, and toValue converts each value recursively into a map, array, Boolean, Double, String or
 * null. toMap then stores the result with the matching put.
 */
package com.sollalia.utils;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Reads JSON configuration (such as a remote config entry) into React Native maps. */
public final class JsonConfigReader {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private JsonConfigReader() {}

    /** Null when the text is not a JSON object. Numbers become doubles, as React Native's maps hold them. */
    public static ReadableMap jsonToReadableMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JavaOnlyMap toMap(JSONObject object) throws JSONException {
        JavaOnlyMap map = new JavaOnlyMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toValue(object.get(key));
            // The checks follow toValue's possible outputs, so the final else only ever sees a
            // String.
            if (value == null) map.putNull(key);
            else if (value instanceof JavaOnlyMap) map.putMap(key, (JavaOnlyMap) value);
            else if (value instanceof JavaOnlyArray) map.putArray(key, (JavaOnlyArray) value);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Double) map.putDouble(key, (Double) value);
            else map.putString(key, (String) value);
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object[] items = new Object[array.length()];
            // Elements convert recursively, so objects and arrays nested inside arrays also become
            // JavaOnly types.
            for (int i = 0; i < items.length; i++) items[i] = toValue(array.get(i));
            return JavaOnlyArray.of(items);
        }
        // Every number becomes a double: 3 becomes 3.0, and whole numbers beyond 2^53 can lose
        // precision.
        if (value instanceof Number) return ((Number) value).doubleValue();
        // JSON null becomes Java null, which toMap stores with putNull.
        if (value == JSONObject.NULL) return null;
        return value instanceof Boolean ? value : value.toString();
    }
}
