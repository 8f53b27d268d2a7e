/*
 * Sends handout download progress, completion and error events to JavaScript through React
 * Native's device event emitter, naming them from EventTypes.
 */
package cn.miteren.videoplayer.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class SimpleEventEmitter (private val reactContext: ReactApplicationContext){

    // 下载讲义进度
    fun onDownloadHandoutsProgress(progress: Int) {
        sendEvent(EventTypes.EVENT_DOWNLOAD_HANDOUTS_PROGRESS.eventName, progress)
    }

    // 下载讲义完成
    fun onDownloadHandoutsComplete() {
        // Completion carries no payload, so null is emitted as the data.
        sendEvent(EventTypes.EVENT_DOWNLOAD_HANDOUTS_COMPLETE.eventName,null)
    }
    // 下载讲义错误
    fun onDownloadHandoutsError(message: String?) {
        sendEvent(EventTypes.EVENT_DOWNLOAD_HANDOUTS_ERROR.eventName, message)
    }
    /**
     * Public, so callers can send any event name with any payload, including null.
     */
    fun sendEvent(eventName: String, data: Any?) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, data)
    }
}
