/*
 * Checks that initThirdSdk starts a local DRM server on a real port and a network monitor that
 * passes each connectivity change to registered objects. StateRecorder collects the states its
 * onNetWorkStateChange receives.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.common

import android.content.Intent
import android.net.ConnectivityManager
import cn.miteren.app
import cn.miteren.common.base.MyApplication
import cn.miteren.common.networkUtil.NetWorkMonitorManager
import cn.miteren.common.networkUtil.NetWorkState
import cn.miteren.idle
import cn.miteren.setNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.Socket

class StateRecorder {
    val states = mutableListOf<NetWorkState>()
    fun onNetWorkStateChange(state: NetWorkState) {
        states += state
    }
}

@RunWith(RobolectricTestRunner::class)
class StartAndNetworkTest {
    @Test
    fun initThirdSdkStartsTheDrmServerAndTheNetworkMonitor() {
        val app = app()
        app.initThirdSdk()
        assertTrue(MyApplication.getDRMServer().port > 0)
        assertEquals(MyApplication.getDRMServer().port, MyApplication.getDrmServerPort())
        // Connecting proves the server listens on that port.
        Socket("127.0.0.1", MyApplication.getDrmServerPort()).close()

        val recorder = StateRecorder()
        NetWorkMonitorManager.getInstance().register(recorder)
        setNetwork(ConnectivityManager.TYPE_WIFI)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // idle lets the broadcast receiver run before the network changes again.
        idle()
        setNetwork(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        NetWorkMonitorManager.getInstance().unregister(recorder)
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        // The MOBILE change came after unregister, so only WIFI and NONE were recorded.
        assertEquals(listOf(NetWorkState.WIFI, NetWorkState.NONE), recorder.states)
        app.onTerminate()
    }
}
