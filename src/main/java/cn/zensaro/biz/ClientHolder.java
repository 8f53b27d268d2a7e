/*
 * Public static fields that other code sets and reads directly, with no guard or synchronisation;
 * AppConfig and DatabaseHelper read appContext. notifyNoDisturbChanged posts a new
 * NoDisturbChanged each time, which only subscribers registered for exactly that class receive.
 */
package cn.zensaro.biz;

import android.content.Context;

import cn.zensaro.base.event.EventCenter;

import java.net.Socket;

/**
 * What the IM client holds while it runs: the application, its connection to the IM server and the screen.
 */
public final class ClientHolder {
    /** Posted when a group's no-disturb setting changes. */
    public static final class NoDisturbChanged {
    }

    public static Context appContext;
    public static Socket client;
    public static String host;
    public static int port;
    public static float density;
    public static int screenWidth;

    public static void notifyNoDisturbChanged() {
        EventCenter.getInstance().post(new NoDisturbChanged());
    }
}
