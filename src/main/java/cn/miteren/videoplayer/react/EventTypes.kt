/*
 * Declares the event names the player reports to JavaScript and builds a registration map from
 * them for React Native.
 */
package cn.miteren.videoplayer.react

/**
 * Each constant carries its JavaScript-side name in eventName, and any constant added here also
 * appears in toMap's output.
 */
enum class EventTypes(val eventName: String) {
    //准备事件
    EVENT_VIDEO_PREPARED("onPrepared"),
    //影片信息
    EVENT_VIDEO_LOAD_INFO("onVideoLoadInfo"),
    //播放完成事件
    EVENT_COMPLETE_VIDEO_PLAY("onCompleteVideo"),
    //播放错误
    EVENT_ERROR("onVideoError"),
    //重复播放
    EVENT_REPEAT_VIDEO_PLAY("onRepeatVideo"),
    //定时更新播放进度
    EVENT_VIDEO_UPDATE_PROGRESS("onUpdateProgress"),
    //全屏
    EVENT_FULLSCREEN_DID_PRESENT("onVideoFullscreenPlayerDidPresent"),
    //退出全屏
    EVENT_FULLSCREEN_DID_DISMISS("onVideoFullscreenPlayerDidDismiss"),
    // 应用内画中画
    EVENT_PICTURE_IN_PICTURE_STATUS_CHANGED("onPictureInPictureStatusChanged"),
    //播放或暂停事件
    EVENT_PLAY_STATE_CHANGE("onPlayStateChange"),
    //返回按钮点击
    EVENT_BACK_BTN_CLICK("onBackBtnClick"),
    //顶部bar按钮点击
    EVENT_TOP_BAR_BUTTON_CLICK("onTopBarButtonClick"),
    //全屏按钮点击
    EVENT_FULL_SCREEN_ICON_CLICK("onFullScreenBtnClick"),

    // 讲义下载进度
    EVENT_DOWNLOAD_HANDOUTS_PROGRESS("onDownloadHandoutsProgress"),
    // 讲义下载完成
    EVENT_DOWNLOAD_HANDOUTS_COMPLETE("onDownloadHandoutsComplete"),
    // 讲义下载错误
    EVENT_DOWNLOAD_HANDOUTS_ERROR("onDownloadHandoutsError");
    companion object {
        /**
         * Returns a new map on every call, with one entry per constant, so callers may modify it
         * freely.
         */
        fun toMap(): MutableMap<String, Any> {
            val map = mutableMapOf<String, Any>()
            values().toList().forEach {
                // Example: "onPrepared" becomes key "topPrepared" mapped to {registrationName:
                // "onPrepared"}; removePrefix would leave a name without the "on" prefix
                // unchanged.
                map["top" + it.eventName.removePrefix("on")] = hashMapOf("registrationName" to it.eventName)
            }
            return map
        }
    }
}
