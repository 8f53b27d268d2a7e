/*
 * Thin static wrappers over android.util.Log, with several names per level. verbose and log go to
 * Log.v; d, debug, debugDetail and debugException go to Log.d; i, info, infoDetail and notice go
 * to Log.i; warn and warnDetail go to Log.w; e, error, errorDetail and severe go to Log.e. Nothing
 * is filtered or buffered here by level or build. Only debugException and the three-argument error
 * pass a throwable on.
 */
package cn.zensaro.common.log;

import android.util.Log;

/**
 * The IM part's log: each level goes to android.util.Log.
 */
public final class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugDetail(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugException(String tag, String msg, Throwable e) {
        Log.d(tag, msg, e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoDetail(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void notice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warnDetail(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void errorDetail(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void severe(String tag, String msg) {
        Log.e(tag, msg);
    }
}
