/*
 * Gates android.util.Log behind one static flag, under a single tag.
 */
package cn.miteren.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志工具，只在可调试的应用里打印
 */
public class LogUtils {
    private static final String TAG = "miteren";
    /**
     * 调试开关
     */
    public static boolean isTrue = false;

    /**
     * 按应用是否可调试设置开关
     */
    public static void syncIsDebug(Context context) {
        // True exactly when the manifest marks the app debuggable.
        isTrue = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void e(String msg) {
        if (isTrue) Log.e(TAG, msg);
    }

    public static void w(String msg) {
        if (isTrue) Log.w(TAG, msg);
    }

    public static void i(String msg) {
        if (isTrue) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isTrue) Log.d(TAG, msg);
    }
}
