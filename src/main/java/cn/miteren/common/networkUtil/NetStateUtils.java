/*
 * Reads the active network from ConnectivityManager and reduces it to three states, first as int
 * codes and then as the NetWorkState enum.
 */
package cn.miteren.common.networkUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.miteren.common.base.MyApplication;

public class NetStateUtils {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    /**
     * @return 0 没有网络，1 WIFI，2 移动网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that is not connected all count as
        // NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Every connected type other than Wi-Fi, such as mobile or ethernet, is reported as
        // MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }

    public static NetWorkState getNetWorkState() {
        // Uses the application context, so callers need no Context of their own; MOBILE falls to
        // the default branch and becomes GPRS.
        switch (getAPNType(MyApplication.getContext())) {
            case NONE:
                return NetWorkState.NONE;
            case WIFI:
                return NetWorkState.WIFI;
            default:
                return NetWorkState.GPRS;
        }
    }
}
