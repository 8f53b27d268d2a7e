/*
 * Reads the CC account strings from the host app's manifest meta-data on every call, without
 * caching.
 */
package cn.miteren.videoplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * CC账号，由宿主应用在清单的 meta-data 中给出（cc.userId、cc.apiKey）
 */
public class CCPlayerConfig {

    public static String getUserId(Context context) {
        return metaData(context, "cc.userId");
    }

    public static String getApiKey(Context context) {
        return metaData(context, "cc.apiKey");
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Null when the app has no meta-data at all or the key is missing; Bundle.getString
            // also gives null when the value was stored as a non-string, such as a number.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
