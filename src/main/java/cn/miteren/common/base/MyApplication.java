/*
 * Application class that keeps the application context in a static field, for code that has no
 * context of its own. It offers initThirdSdk to start network monitoring, QbSdk, the DW storage
 * bridge, the DRM server, InitializeManager and DWLiveEngine. onCreate itself only stores the
 * context and syncs the log switch; initThirdSdk is public and not called here, so the caller
 * decides when it runs. The DRM server and its port are static, started by startDRMServer and
 * stopped in onTerminate.
 */
package cn.miteren.common.base;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.miteren.common.networkUtil.NetWorkMonitorManager;
import cn.miteren.common.utils.LogUtils;
import cn.miteren.common.utils.SharedPreferencesUtil;

import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.play.InitializeManager;
import com.bokecc.sdk.mobile.util.DWSdkStorage;
import com.bokecc.sdk.mobile.util.DWStorageUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class MyApplication extends MultiDexApplication {
    private static Context mContext;
    // drm的端口
    private static int drmServerPort;
    private static DRMServer drmServer;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        //打印開關
        LogUtils.syncIsDebug(mContext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate.
        MultiDex.install(base);
    }

    public static Context getContext() {
        return mContext;
    }
    /**
     * 初始化第三方的SDK
     */
    public void initThirdSdk() {
        LogUtils.i("RN初始化第三方SDK-------initThirdSdk");
        //网络状态监听
        NetWorkMonitorManager.getInstance().init(this);
        //腾讯x加载库
        QbSdk.initX5Environment(getContext(), null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("no_sensitive_api", false);
        QbSdk.initTbsSettings(map);
        //DW_SDK
        initDWStorage();
        startDRMServer();
        InitializeManager.getInstance(getContext()).initialize();
        // The live engine is initialised only if no instance exists yet, so repeated calls do not
        // re-init it.
        if(DWLiveEngine.getInstance() == null)
            DWLiveEngine.init(this, true);
    }
    public static void startDRMServer() {
        // The server object is created once and reused; each call starts it and records the port
        // it reports, and a failed start is only logged.
        if(drmServer == null) {
            drmServer = new DRMServer();
            drmServer.setRequestRetryCount(20);
        }
        try {
            drmServer.start();
            setDrmServerPort(drmServer.getPort());
        } catch (Exception e) {
            Log.e("",""+e.getMessage());
        }
    }
    /**
     * 初始化DWSDK保存用户信息的方法
     */
    public static void initDWStorage(){
        DWStorageUtil.setDWSdkStorage(new DWSdkStorage() {
            // DW SDK storage is routed to SharedPreferencesUtil, with an empty string passed as
            // the default when reading a key.
            @Override
            public void put(String key, String value) {
                SharedPreferencesUtil.saveData(key,value);
            }
            @Override
            public String get(String key) {
                return (String) SharedPreferencesUtil.getData(key,"");
            }
        });
    }

    public static int getDrmServerPort() {
        return drmServerPort;
    }

    public static void setDrmServerPort(int drmServerPort) {
        MyApplication.drmServerPort = drmServerPort;
    }

    public static DRMServer getDRMServer() {
        return drmServer;
    }

    @Override
    public void onTerminate() {
        if (drmServer != null) {
            drmServer.stop();
        }
        super.onTerminate();
    }


}
