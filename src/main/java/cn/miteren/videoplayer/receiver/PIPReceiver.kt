/*
 * Carries play and pause taps from the picture-in-picture buttons to the player. pendingIntent
 * builds the broadcast each button fires, and while registered, onReceive maps its control extra
 * to onResume or onPause. setListener and removeListener pair up around the receiver's lifetime.
 */
package cn.miteren.videoplayer.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import cn.miteren.videoplayer.videoView.VideoPlayerView
import com.facebook.react.uimanager.ThemedReactContext

/**
 * 画中画窗口的播放/暂停按钮发来的广播，交给播放器播放或暂停
 */
class PIPReceiver(private val playerView: VideoPlayerView, private val context: ThemedReactContext) : BroadcastReceiver() {
    private var registered = false

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0, which matches neither control and is ignored.
        when (intent.getIntExtra(EXTRA_CONTROL, 0)) {
            CONTROL_PLAY -> playerView.onResume()
            CONTROL_PAUSE -> playerView.onPause()
        }
    }

    fun setListener() {
        // The flag keeps registration and unregistration paired; Android throws when asked to
        // unregister a receiver that is not registered.
        if (!registered) {
            ContextCompat.registerReceiver(context, this, IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
            registered = true
        }
    }

    fun removeListener() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    /**
     * 画中画按钮点击时发出的广播
     */
    fun pendingIntent(control: Int): PendingIntent {
        val intent = Intent(ACTION).setPackage(context.packageName).putExtra(EXTRA_CONTROL, control)
        // The control value is the request code, so play and pause get separate PendingIntents
        // instead of one overwriting the other's extra.
        return PendingIntent.getBroadcast(context, control, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val ACTION = "cn.miteren.videoplayer.PIP_CONTROL"
        const val EXTRA_CONTROL = "control"
        const val CONTROL_PLAY = 1
        const val CONTROL_PAUSE = 2
    }
}
