/* Stand-in for the CC SDK's InitializeManager (the SDK is not served here). */
package com.bokecc.sdk.mobile.play;

import android.content.Context;

public class InitializeManager {
    private static InitializeManager instance;
    private boolean initialized;

    public static synchronized InitializeManager getInstance(Context context) {
        if (instance == null) instance = new InitializeManager();
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
