/*
 * Static login state and the last clock sync, read through plain getters. The fields are
 * package-private, so only code in cn.zensaro.biz sets them. getUid and getUserId return the same
 * field, and getContext is null until ClientHolder.appContext is set.
 */
package cn.zensaro.biz;

import android.content.Context;

/**
 * The signed-in user and the clocks, as the IM client last learnt them.
 */
public final class AppConfig {
    static long uid;
    static boolean loggedIn;
    static long idSeed;
    static long serverTime;
    static long localTime;

    public static Context getContext() {
        return ClientHolder.appContext;
    }

    public static long getUid() {
        return uid;
    }

    public static long getUserId() {
        return uid;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static long getIdSeed() {
        return idSeed;
    }

    /** The server's time at the last sync. */
    public static long getServerTime() {
        return serverTime;
    }

    /** This device's time at the last sync. */
    public static long getLocalTime() {
        return localTime;
    }
}
