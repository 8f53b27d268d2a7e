/* Stand-in for React Native's Promise: the host implements it to read what JS would receive. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * This is the only reject form here; React Native's Promise also has overloads that take a
     * Throwable or a WritableMap.
     */
    void reject(String code, String message);
}
