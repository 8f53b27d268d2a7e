/*
 * A package-private static field read through getAppKey; only code in this package can assign it.
 */
package cn.zensaro.core.context;

/**
 * The application's IM app key, set when the IM client starts.
 */
public final class AppContext {
    static String appKey = "";

    public static String getAppKey() {
        return appKey;
    }
}
