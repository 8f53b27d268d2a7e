/* Stand-in for React Native's Arguments. */
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Both give Java-backed objects here, where React Native's Arguments gives maps and arrays
     * backed by native code.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
