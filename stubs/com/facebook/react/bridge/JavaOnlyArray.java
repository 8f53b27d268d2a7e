/* Stand-in for React Native's JavaOnlyArray: a list-backed WritableArray that native code or the host fills. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike React Native's JavaOnlyArray, this stub has no push or get methods for other types, such
 * as pushString or getDouble.
 */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.values.addAll(Arrays.asList(values));
        return array;
    }

    public Object get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
