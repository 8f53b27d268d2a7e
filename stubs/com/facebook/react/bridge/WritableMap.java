/* Stand-in for React Native's WritableMap. */
package com.facebook.react.bridge;

/**
 * Lacks React Native's putNull, putArray and putMap.
 */
public interface WritableMap extends ReadableMap {
    void putInt(String key, int value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);
}
