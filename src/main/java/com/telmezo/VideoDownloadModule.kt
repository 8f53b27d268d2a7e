/*
 * A React Native module that forwards each JS call to VideoDownLoadUtils on a coroutine scope
 * backed by the IO dispatcher. It resolves the call's promise with the returned value, or rejects
 * it with DOWNLOAD_ERROR. Constructing the module sets up downloading in order: it installs an
 * event emitter on VideoDownloadController, initialises the controller, then starts
 * VideoDownloadService. Handouts go through a separate presenter that reports only by events.
 */
package com.telmezo

import android.content.Intent
import cn.miteren.videoplayer.bean.toWritableArray
import cn.miteren.videoplayer.download.VideoDownLoadUtils
import cn.miteren.videoplayer.download.VideoDownloadController
import cn.miteren.videoplayer.download.VideoDownloadService
import cn.miteren.videoplayer.persenter.DownloadHandoutPresenter
import cn.miteren.videoplayer.react.SimpleEventEmitter
import cn.miteren.videoplayer.react.VideoDownloadEventEmitter
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * VideoDownload 桥接模块
 *
 * 离线下载：下载状态通过设备事件（onDownloadStart、onDownloadProgress…）发给 JS，每个方法的结果通过 Promise 返回
 */
class VideoDownloadModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * JS reaches this module under this name.
     */
    private const val REACT_CLASS = "VideoDownload"
  }

  /**
   * With a SupervisorJob, one failed launch doesn't cancel the scope, so later calls still run.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val handoutPresenter = DownloadHandoutPresenter(SimpleEventEmitter(reactContext))

  init {
    VideoDownloadController.eventEmitter = VideoDownloadEventEmitter(reactContext)
    VideoDownloadController.init()
    reactContext.startService(Intent(reactContext, VideoDownloadService::class.java))
  }

  override fun getName(): String = REACT_CLASS

  /**
   * 在后台执行，结果或错误交给 Promise
   */
  private fun settle(promise: Promise, block: suspend () -> Any?) {
    scope.launch {
      try {
        // block runs on an IO dispatcher thread, so VideoDownLoadUtils work never blocks the JS or
        // main thread. resolve gets whatever block returns, null included.
        promise.resolve(block())
      } catch (e: Exception) {
        // The rejection message is the exception's message, which may be null.
        promise.reject("DOWNLOAD_ERROR", e.message)
      }
    }
  }

  @ReactMethod
  fun startDownload(videoId: String, verificationCode: String, videoTitle: String, promise: Promise) =
    settle(promise) { VideoDownLoadUtils.startDownload(videoId, verificationCode, videoTitle) }

  @ReactMethod
  fun resumeDownload(videoId: String, promise: Promise) = settle(promise) { VideoDownLoadUtils.resumeDownload(videoId) }

  @ReactMethod
  fun pauseDownload(videoId: String, promise: Promise) = settle(promise) { VideoDownLoadUtils.pauseDownload(videoId) }

  @ReactMethod
  fun pauseOrStartDownload(videoId: String, promise: Promise) =
    settle(promise) { VideoDownLoadUtils.pauseOrStartDownload(videoId) }

  /**
   * The trailing null makes the block return null rather than Unit, so JS receives null.
   */
  @ReactMethod
  fun startAllDownload(promise: Promise) = settle(promise) { VideoDownLoadUtils.startAllDownload(); null }

  @ReactMethod
  fun stopAllDownload(promise: Promise) = settle(promise) { VideoDownLoadUtils.stopAllDownload(); null }

  /**
   * videoId may be null and is passed on as it is; VideoDownLoadUtils decides what null means.
   */
  @ReactMethod
  fun deleteDownLoading(videoId: String?, promise: Promise) = settle(promise) { VideoDownLoadUtils.deleteDownLoading(videoId); null }

  @ReactMethod
  fun deleteDownloaded(videoId: String?, promise: Promise) = settle(promise) { VideoDownLoadUtils.deleteDownloaded(videoId); null }

  @ReactMethod
  fun getDownloadingData(promise: Promise) =
    settle(promise) { VideoDownLoadUtils.getDownloadingData().orEmpty().toWritableArray() }

  @ReactMethod
  fun getDownloadedData(promise: Promise) =
    settle(promise) { VideoDownLoadUtils.getDownloadedData().orEmpty().toWritableArray() }

  @ReactMethod
  fun checkDownloaded(videoId: String, promise: Promise) = settle(promise) { VideoDownLoadUtils.checkDownloaded(videoId) }

  @ReactMethod
  fun canDownload(promise: Promise) = settle(promise) { VideoDownLoadUtils.canDownload() }

  /**
   * 下载讲义，进度、完成和错误通过 SimpleEventEmitter 的设备事件发给 JS
   */
  @ReactMethod
  fun downloadHandout(url: String, name: String) {
    // There is no promise: the call returns to JS at once, and its outcome arrives only as events.
    handoutPresenter.downloadHandout(url, name)
  }
}
