/*
 * Delivers network changes to any object with a public onNetWorkStateChange(NetWorkState) method,
 * found by reflection. init registers one connectivity receiver with the Application. Each
 * CONNECTIVITY_ACTION broadcast then reads the current state through NetStateUtils and calls every
 * registered object's method with it. Objects stay in a concurrent map from object to Method until
 * unregister. Nothing is delivered until init has run, while register and unregister may come
 * before or after it.
 */
package cn.miteren.common.networkUtil;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.miteren.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络变化监听：注册的对象在网络变化时，其公开方法 onNetWorkStateChange(NetWorkState) 被调用
 */
public class NetWorkMonitorManager {
    private static final String METHOD_NAME = "onNetWorkStateChange";
    /**
     * volatile is what makes the double-checked locking in getInstance hand every thread a fully
     * built instance.
     */
    private static volatile NetWorkMonitorManager instance;
    /**
     * ConcurrentHashMap lets post iterate while other threads register or unregister without a
     * ConcurrentModificationException; registering the same object twice keeps one entry.
     */
    private final Map<Object, Method> receivers = new ConcurrentHashMap<>();
    private Application application;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                post(NetStateUtils.getNetWorkState());
            }
        }
    };

    public static NetWorkMonitorManager getInstance() {
        if (instance == null) {
            synchronized (NetWorkMonitorManager.class) {
                if (instance == null) {
                    instance = new NetWorkMonitorManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Application application) {
        // Only a different Application leads to a registration; repeated calls with the same one
        // do nothing.
        if (this.application != application) {
            this.application = application;
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void register(Object object) {
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly NetWorkState.
            receivers.put(object, object.getClass().getMethod(METHOD_NAME, NetWorkState.class));
        } catch (NoSuchMethodException e) {
            // A missing method fails at registration rather than at the first broadcast.
            throw new IllegalArgumentException(object.getClass().getName() + " has no public " + METHOD_NAME + "(NetWorkState)");
        }
    }

    public void unregister(Object object) {
        receivers.remove(object);
    }

    private void post(NetWorkState state) {
        // Runs on the receiver's thread, the main thread here, since registerReceiver is given no
        // Handler.
        for (Map.Entry<Object, Method> entry : receivers.entrySet()) {
            try {
                entry.getValue().invoke(entry.getKey(), state);
            } catch (Exception e) {
                LogUtils.e("onNetWorkStateChange failed: " + e);
            }
        }
    }
}
