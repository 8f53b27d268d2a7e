/* Stand-in for the CC SDK's DWStorageUtil. */
package com.bokecc.sdk.mobile.util;

public class DWStorageUtil {
    private static DWSdkStorage storage;

    public static void setDWSdkStorage(DWSdkStorage sdkStorage) {
        storage = sdkStorage;
    }

    public static DWSdkStorage getDWSdkStorage() {
        return storage;
    }
}
