/*
 * Builds picture-in-picture parameters and pushes them to whatever Activity is current in the
 * React context. Each apply method edits one shared Builder (auto-enter, source rectangle or
 * play/pause action) and then pushes the whole build, so earlier settings carry over. A null
 * builder or an older Android version makes those methods do nothing. Mode changes flow back to
 * the player through a listener, and the caller keeps the Runnable that removes it.
 */
package cn.miteren.videoplayer.utils

import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Rational
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.receiver.PIPReceiver
import cn.miteren.videoplayer.videoView.VideoPlayerView
import com.facebook.react.uimanager.ThemedReactContext

/**
 * 画中画：参数（自动进入、来源区域、播放/暂停按钮、宽高比）交给当前Activity
 */
object PictureInPictureUtils {
    /** 系统允许的画中画宽高比范围 */
    private val MIN_ASPECT_RATIO = Rational(100, 239)
    private val MAX_ASPECT_RATIO = Rational(239, 100)

    fun applyAutoEnterEnabled(context: ThemedReactContext, builder: PictureInPictureParams.Builder?, autoEnterEnabled: Boolean) {
        // setAutoEnterEnabled exists only from Android 12 (API 31), so older devices skip the
        // whole update.
        if (builder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        builder.setAutoEnterEnabled(autoEnterEnabled)
        apply(context, builder)
    }

    /**
     * 把当前Activity画中画状态的变化报给播放器
     * @return 取消监听
     */
    fun addLifecycleEventListener(context: ThemedReactContext, playerView: VideoPlayerView): Runnable {
        // Without a ComponentActivity there is nothing to listen on; the returned Runnable is then
        // a no-op, so callers can always run it.
        val activity = context.currentActivity as? ComponentActivity ?: return Runnable { }
        val listener = Consumer<PictureInPictureModeChangedInfo> { info ->
            playerView.setIsInPictureInPicture(info.isInPictureInPictureMode)
        }
        activity.addOnPictureInPictureModeChangedListener(listener)
        // Run this when the player goes away, or the Activity keeps a listener that holds the
        // player view.
        return Runnable { activity.removeOnPictureInPictureModeChangedListener(listener) }
    }

    fun applySourceRectHint(context: ThemedReactContext, builder: PictureInPictureParams.Builder?, view: View) {
        if (builder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val rect = Rect()
        // Uses the view's visible part as it is laid out now; call again after layout changes to
        // keep the hint current.
        view.getGlobalVisibleRect(rect)
        builder.setSourceRectHint(rect)
        apply(context, builder)
    }

    fun applyPlayingStatus(context: ThemedReactContext, builder: PictureInPictureParams.Builder?, receiver: PIPReceiver, isPause: Boolean) {
        if (builder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        builder.setActions(getPictureInPictureActions(context, isPause, receiver))
        apply(context, builder)
    }

    /**
     * 暂停时给“播放”按钮，播放时给“暂停”按钮
     */
    fun getPictureInPictureActions(context: ThemedReactContext, shouldBePaused: Boolean, receiver: PIPReceiver): ArrayList<RemoteAction> {
        val actions = ArrayList<RemoteAction>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return actions
        // The title doubles as the content description, and only one action is ever added, so the
        // window shows a single toggle button.
        val (icon, title, control) = if (shouldBePaused) {
            Triple(R.mipmap.player_module_start_video_icon, "播放", PIPReceiver.CONTROL_PLAY)
        } else {
            Triple(R.mipmap.player_module_pause_video_icon, "暂停", PIPReceiver.CONTROL_PAUSE)
        }
        actions.add(RemoteAction(Icon.createWithResource(context, icon), title, title, receiver.pendingIntent(control)))
        return actions
    }

    fun calcPictureInPictureAspectRatio(playerView: VideoPlayerView): Rational {
        // An unknown or zero size falls back to 16:9, so the params stay valid before the video
        // reports its size.
        if (playerView.videoWidth <= 0 || playerView.videoHeight <= 0) return Rational(16, 9)
        val ratio = Rational(playerView.videoWidth, playerView.videoHeight)
        return when {
            // Example: a 3000x1000 video gives 3/1, which is above 239/100, so 239/100 is used; a
            // 1000x1000 video stays 1/1.
            ratio < MIN_ASPECT_RATIO -> MIN_ASPECT_RATIO
            ratio > MAX_ASPECT_RATIO -> MAX_ASPECT_RATIO
            else -> ratio
        }
    }

    fun enterPictureInPictureMode(context: ThemedReactContext, params: PictureInPictureParams?) {
        val activity = context.currentActivity ?: return
        // From Android 8 the params are passed in; on Android 7 only the parameterless call
        // exists, and below that nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && params != null) {
            activity.enterPictureInPictureMode(params)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            activity.enterPictureInPictureMode()
        }
    }

    private fun apply(context: ThemedReactContext, builder: PictureInPictureParams.Builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Skipped silently when no Activity is current.
            context.currentActivity?.setPictureInPictureParams(builder.build())
        }
    }
}
