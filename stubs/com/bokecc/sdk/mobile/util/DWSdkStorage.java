/* Stand-in for the CC SDK's DWSdkStorage: where the SDK keeps its own values, given by the app. */
package com.bokecc.sdk.mobile.util;

public abstract class DWSdkStorage {
    public abstract void put(String key, String value);

    public abstract String get(String key);
}
