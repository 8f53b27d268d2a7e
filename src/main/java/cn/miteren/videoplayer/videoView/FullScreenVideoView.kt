/*
 * A fullscreen dialog that borrows the player's control view, which carries the picture. show
 * moves the view into this window, dismiss hands it back to VideoPlayerView, and fullScreenStatus
 * follows each move.
 */
package cn.miteren.videoplayer.videoView

import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import cn.miteren.videoplayer.utils.ControlConfigs
import com.facebook.react.uimanager.ThemedReactContext

/**
 * 原生全屏：显示时把控制视图（含画面）放进全屏窗口，关闭时还给 VideoPlayerView
 */
class FullScreenVideoView(
    context: ThemedReactContext,
    videoView: CCVideoView,
    private val controlView: PlayerControlView,
    private val playerView: VideoPlayerView,
    backCallback: OnBackPressedCallback,
    controlsConfig: ControlConfigs
) : ComponentDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    private val container = FrameLayout(context)

    init {
        setContentView(container)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Back presses in this dialog go to the player's callback instead of just closing the
        // window.
        onBackPressedDispatcher.addCallback(backCallback)
    }

    override fun show() {
        (controlView.parent as? ViewGroup)?.removeView(controlView)
        container.addView(controlView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        controlView.fullScreenStatus = true
        super.show()
    }

    override fun dismiss() {
        container.removeView(controlView)
        // Skips reattaching when something has already given it a new parent.
        if (controlView.parent == null) {
            playerView.addView(controlView)
        }
        controlView.fullScreenStatus = false
        super.dismiss()
    }

    /**
     * 画中画时只留下画面
     */
    fun hideWithoutPlayer() {
        controlView.hideControlLayout()
    }
}
