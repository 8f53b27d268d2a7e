/*
 * Keeps downloads moving in the background. Once created, the service calls
 * VideoDownloadController.update every second on a timer thread. It also listens for connectivity
 * broadcasts and resumes downloads on Wi-Fi, or on mobile data unless a PlayerUtils check says to
 * hold off. When the service is destroyed, it stops the ticks, pauses each entry in the
 * controller's downloading list and unregisters the receiver.
 */
package cn.miteren.videoplayer.download

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import cn.miteren.videoplayer.utils.PlayerUtils
import java.util.Timer
import java.util.TimerTask

class VideoDownloadService : Service() {

    /**
     * One Timer serves the whole life of the service; once cancelled in onDestroy it cannot
     * schedule again, so only a new service instance restarts the ticking.
     */
    var timer = Timer()
    private var netReceiver: NetChangedReceiver? = null

    inner class NetChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Each network adds a weight: mobile disconnected 1, mobile connected 2, any Wi-Fi 4.
            // Wi-Fi alone gives 4, connected mobile alone gives 2, and Wi-Fi plus a disconnected or
            // connected mobile network gives 5 or 6. Any other total matches no branch and leaves
            // downloads as they are.
            var countValue = 0   // 2 移动网络 4 WIFI 网络
            val networks = connectivityManager.allNetworks
            for (item in networks) {
                val networkInfo = connectivityManager.getNetworkInfo(item)!!
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected) countValue += 1
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected) countValue += 2
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) countValue += 4
            }

            when (countValue) {
                4 -> {   //4 WIFI 已连接或者禁用移动网络
                    VideoDownloadController.recoverDownload()
                }
                2 -> {  //移动网络
                    // On mobile data alone, the method returns before resuming whenever the
                    // warning check is true, so downloads stay in their current state.
                    if (PlayerUtils.isNeedWarnUserDownloadStatus()) return
                    VideoDownloadController.recoverDownload()
                }
                5, 6 -> { //5 WIFI 已连接和移动网络
                    VideoDownloadController.recoverDownload()
                }
            }
        }

    }

    /**
     * 暂停所有下载任务
     */
    private fun pauseAllDownloader() {
        for (item in VideoDownloadController.downloadingList) {
            item.pause()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // An existing receiver is reused, so the same instance that is registered here is the one
        // later passed to unregisterReceiver.
        if (netReceiver == null) {
            netReceiver = NetChangedReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netReceiver, filter)

        // Ticks run on the Timer's own background thread, first after 1000 ms and then every 1000
        // ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                VideoDownloadController.update()
            }
        }, 1000, 1000)
    }

    override fun onDestroy() {
        timer.cancel()
        // Cancelling the timer first stops any further update ticks from being scheduled before
        // each downloader is paused.
        pauseAllDownloader()
        if (netReceiver != null) {
            unregisterReceiver(netReceiver)
        }
        super.onDestroy()
    }

}
