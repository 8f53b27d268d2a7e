/* Stand-in for React Native's ReactContextBaseJavaModule. */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * This is all the stub gives; React Native's ReactContextBaseJavaModule also offers
     * getCurrentActivity.
     */
    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
