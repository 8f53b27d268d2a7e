/*
 * Relays download lifecycle callbacks to JavaScript: each on* method turns a non-null DownloadInfo
 * into a WritableMap via toWritableMap and emits it under an event name matching the method. A
 * null info sends nothing.
 */
package cn.miteren.videoplayer.react

import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.bean.toWritableMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class VideoDownloadEventEmitter(
    private val reactContext: ReactApplicationContext
) {

    /**
     * Event names here are string literals rather than EventTypes entries, so JavaScript listeners
     * must use these exact strings.
     */
    fun onDownloadStart(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadStart", it.toWritableMap())
        }
    }

    fun onDownloadProgress(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadProgress", it.toWritableMap())
        }
    }

    fun onDownloadStop(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadStop", it.toWritableMap())
        }
    }

    fun onDownloadSuccess(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadSuccess", it.toWritableMap())
        }
    }

    fun onDownloadFailed(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadFailed", it.toWritableMap())
        }
    }

    // 下载取消
    fun onDownloadCancel(info: DownloadInfo?) {
        // Same pattern as the other callbacks: a null info is dropped silently.
        info?.let {
            sendDownloadEvent("onDownloadCancel", it.toWritableMap())
        }
    }

    fun onDownloadInit(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadInit", it.toWritableMap())
        }
    }

    fun onDownloadWait(info: DownloadInfo?) {
        info?.let {
            sendDownloadEvent("onDownloadWait", it.toWritableMap())
        }
    }

    /**
     * The safe call skips emit if getJSModule yields null, so the event is silently dropped
     * instead of throwing.
     */
    private fun sendDownloadEvent(eventName: String, params: WritableMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, params)
    }
}
