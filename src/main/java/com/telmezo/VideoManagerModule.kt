package com.telmezo

import cn.miteren.videoplayer.videoView.VideoPlayerView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.common.UIManagerType

/**
 * VideoManager 桥接模块
 *
 * 为 VideoPlayer 组件提供命令式控制能力，通过 `reactTag` 定位原生视图
 */
class VideoManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * JS reaches this module under this name.
     */
    private const val REACT_CLASS = "VideoManager"
  }

  override fun getName(): String = REACT_CLASS

  /**
   * 在 UI 线程执行视图操作
   */
  private fun performOnPlayerView(reactTag: Int, callback: (VideoPlayerView?) -> Unit) {
    // React methods are called off the main thread; view lookup and player calls must run on the
    // UI thread.
    UiThreadUtil.runOnUiThread {
      try {
        val uiManager =
          UIManagerHelper.getUIManager(reactApplicationContext, UIManagerType.DEFAULT)
        // A null UI manager also yields a null view.
        val view = uiManager?.resolveView(reactTag)
        if (view is VideoPlayerView) {
          callback(view)
        } else {
          callback(null)
        }
      } catch (e: Exception) {
        // Any lookup failure, such as an unknown tag, is turned into a null view, so the command
        // silently does nothing.
        callback(null)
      }
    }
  }

  /**
   * 开始播放视频
   *
   * @param reactTag 视图标识
   * @param verifyCode 播放凭证
   * @param videoId 视频 ID
   * @param lastPlayPosition 上次播放位置
   */
  @ReactMethod
  fun startVideo(reactTag: Int, verifyCode: String, videoId: String, lastPlayPosition: Double) {
    // The player takes videoId before verifyCode, the reverse of this method's parameter order.
    // A JS number reaches the bridge as a double.
    performOnPlayerView(reactTag) { playerView ->
      playerView?.startVideo(videoId, verifyCode, lastPlayPosition.toLong())
    }
  }

  /**
   * 跳转到指定时间
   *
   * @param reactTag 视图标识
   * @param time 目标时间（秒）
   * @param tolerance 暂未使用
   */
  @ReactMethod
  fun seekTo(reactTag: Int, time: Float, tolerance: Float) {
    performOnPlayerView(reactTag) { playerView ->
      playerView?.seekTo((time * 1000.0f).toLong())
    }
  }

  /**
   * 设置全屏
   *
   * @param reactTag 视图标识
   * @param fullScreen 是否全屏
   */
  @ReactMethod
  fun setFullScreenCmd(reactTag: Int, fullScreen: Boolean) {
    performOnPlayerView(reactTag) { playerView ->
      playerView?.setFullscreen(fullScreen)
    }
  }

  /**
   * 进入画中画
   *
   * @param reactTag 视图标识
   */
  @ReactMethod
  fun enterPictureInPictureCmd(reactTag: Int) {
    performOnPlayerView(reactTag) { playerView ->
      playerView?.enterPictureInPictureMode()
    }
  }

  /**
   * 退出画中画
   *
   * @param reactTag 视图标识
   */
  @ReactMethod
  fun exitPictureInPictureCmd(reactTag: Int) {
    performOnPlayerView(reactTag) { playerView ->
      playerView?.exitPictureInPictureMode()
    }
  }

  /**
   * 获取当前播放位置
   *
   * @param reactTag 视图标识
   * @param promise JS 侧 Promise
   */
  @ReactMethod
  fun getCurrentPosition(reactTag: Int, promise: Promise) {
    performOnPlayerView(reactTag) { playerView ->
      playerView?.getCurrentPosition(promise) ?: promise.reject("PLAYER_NOT_AVAILABLE", "No player view for this tag.")
    }
  }
}
