/* Stand-in for React Native's JavaOnlyMap: a map-backed WritableMap that native code or the host fills. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Unlike React Native's JavaOnlyMap, this stub has no hasKey, getDouble, getBoolean, putNull,
 * putMap or putArray.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Keys and values in turn, as the host writes a JS object. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public Set<Map.Entry<String, Object>> entries() {
        return values.entrySet();
    }

    public Object get(String name) {
        return values.get(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
