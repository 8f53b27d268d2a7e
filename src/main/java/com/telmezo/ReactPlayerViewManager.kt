/*
 * Exposes a native video player view to React Native under the JS name "CustomView": it builds the
 * view, maps each JS prop to a setter on it, and forwards clicks and player events back to JS
 * through the view's event emitter. Two inputs start playback, the "startVideo" command
 * (receiveCommand) and the videoConfig prop. Both go to the private startVideo, which looks for a
 * downloaded copy off the main thread and then plays either the local file or the video by id.
 * addEventEmitters needs the view's eventEmitter to be set by the time React attaches emitters.
 */
package com.telmezo

import android.view.ViewGroup

import cn.miteren.common.utils.LogUtils
import cn.miteren.videoplayer.download.VideoDownLoadUtils
import cn.miteren.videoplayer.react.EventTypes
import cn.miteren.videoplayer.videoView.VideoPlayerView

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReactPlayerViewManager(val reactContext: ReactApplicationContext) :
    ViewGroupManager<VideoPlayerView>() {
    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * The view fills its parent and is made neither clickable nor focusable; focus can be turned
     * back on later through the focusable prop.
     */
    override fun createViewInstance(themedReactContext: ThemedReactContext): VideoPlayerView {

        val videoView = VideoPlayerView(themedReactContext)
        videoView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        videoView.isClickable = false
        videoView.isFocusable = false
        return videoView
    }

    /**
     * The view is destroyed first and then told to leave picture-in-picture.
     */
    override fun onDropViewInstance(view: VideoPlayerView) {
        view.onDestroy()
        view.exitPictureInPictureMode()
    }

    /**
     * Registers the direct event names that JS can subscribe to on this view, taken from
     * EventTypes.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        return EventTypes.toMap().toMutableMap()
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: VideoPlayerView) {
        super.addEventEmitters(reactContext, view)
        // The !! throws if the view has no eventEmitter, so the view must create it before React
        // calls this.
        view.eventEmitter!!.addEventEmitters(reactContext, view)
    }

    companion object {
        private const val TAG = "ReactPlayerViewManager"
        private const val REACT_CLASS = "CustomView"
        private const val COMMAND_START_VIDEO = "startVideo"

        private const val PROP_VIDEO_TITLE = "videoTitle"
        private const val PROP_REPEAT = "repeat"
        private const val PROP_PAUSE = "pauseVideo"
        private const val PROP_SHOW_DEFINITION = "definitionButtons"

        private const val PROP_PREVENTS_DISPLAY_SLEEP_DURING_VIDEO_PLAYBACK =
            "preventsDisplaySleepDuringVideoPlayback"

        private const val PROP_ENTER_PICTURE_IN_PICTURE_ON_LEAVE =
            "enterPictureInPictureOnLeave"
        private const val PROP_FULLSCREEN = "fullscreen"
        private const val PROP_FOCUSABLE = "focusable"
        private const val PROP_RATE = "rate"


        private const val PROP_VIDEO_CONFIG = "videoConfig"

        private const val PROP_DISABLE_BACK_BUTTON = "disableBackButton"

        private const val PROP_TOP_BAR_BUTTONS = "topBarButtons"

        private const val PROP_DISABLE_NATIVE_FULLSCREEN_BTN = "disableNativeFullScreen"

        private const val COMMAND_START_VIDEO_ID = 1
    }

    /**
     * The command name maps to id 1, but receiveCommand below matches on the string name, not on
     * this id.
     */
    override fun getCommandsMap(): MutableMap<String, Int> {
        return HashMap<String, Int>().also {
            it[COMMAND_START_VIDEO] = COMMAND_START_VIDEO_ID
        }
    }

    override fun receiveCommand(root: VideoPlayerView, commandId: String, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        LogUtils.e("收到参数 - commandId:" + commandId)
        // Args are read by position as verifyCode, videoId and position. For example, ["c1",
        // "abc", 30] starts video "abc" at 30 with code "c1". Other command names and a null args
        // array are ignored.
        if (commandId.isNotEmpty() && COMMAND_START_VIDEO ==commandId && args != null) {
            val verifyCode = args.getString(0)
            val videoId = args.getString(1)
            val position = args.getInt(2)
            // The verify code is masked in the log, and only the id and position are written.
            LogUtils.e("verifyCode=***; videoId=" + videoId+ "; position=" + position)
            startVideo(root, videoId, verifyCode, position.toLong())
        }
    }

    @ReactProp(name = PROP_VIDEO_TITLE)
    fun setTitle(videoView: VideoPlayerView, title: String?) {
        // A null title, for example when the prop is removed, is shown as an empty string.
        videoView.setTitle(title ?: "")
    }

    @ReactProp(name = PROP_REPEAT, defaultBoolean = false)
    fun setRepeat(videoView: VideoPlayerView, repeat: Boolean) {
        videoView.repeatPlay = repeat
    }

    @ReactProp(name = PROP_PAUSE, defaultBoolean = false)
    fun pauseVideo(videoView: VideoPlayerView, pause: Boolean) {
        // Any false value, including the default after the prop is removed, calls onResume, not
        // only an explicit unpause.
        if(pause){
            videoView.onPause()
        }else{
            videoView.onResume()
        }
    }

    @ReactProp(name = PROP_SHOW_DEFINITION, defaultBoolean = false)
    fun definitionButtons(videoView: VideoPlayerView, definition: Boolean) {
        videoView.hideOrShowDefinitionBtn(definition)
    }

    @ReactProp(
        name = PROP_PREVENTS_DISPLAY_SLEEP_DURING_VIDEO_PLAYBACK,
        defaultBoolean = false
    )
    fun setPreventsDisplaySleepDuringVideoPlayback(
        videoView: VideoPlayerView,
        preventsSleep: Boolean
    ) {
        videoView.preventsDisplaySleepDuringVideoPlayback = preventsSleep
    }

    @ReactProp(name = PROP_ENTER_PICTURE_IN_PICTURE_ON_LEAVE, defaultBoolean = false)
    fun setEnterPictureInPictureOnLeave(
        videoView: VideoPlayerView,
        enterPictureInPictureOnLeave: Boolean
    ) {
        videoView.enterPictureInPictureOnLeave = enterPictureInPictureOnLeave
    }

    /**
     * With no default given, React passes 0f when this prop is removed from JS.
     */
    @ReactProp(name = PROP_RATE)
    fun setRate(videoView: VideoPlayerView, rate: Float) {
        videoView.setRateModifier(rate)
    }

    @ReactProp(name = PROP_FULLSCREEN, defaultBoolean = false)
    fun setFullscreen(videoView: VideoPlayerView, fullscreen: Boolean) {
        videoView.setFullscreen(fullscreen)
    }

    /**
     * The default here is true, while the view starts unfocusable in createViewInstance.
     */
    @ReactProp(name = PROP_FOCUSABLE, defaultBoolean = true)
    fun setFocusable(videoView: VideoPlayerView, focusable: Boolean) {
        videoView.setFocusable(focusable)
    }

    @ReactProp(name = PROP_DISABLE_BACK_BUTTON, defaultBoolean = false)
    fun setDisableBackButton(videoView: VideoPlayerView, disable: Boolean) {
        videoView.setDisableBackButton(disable)
    }

    @ReactProp(name = PROP_VIDEO_CONFIG)
    fun setVideoConfig(videoView: VideoPlayerView, videoConfig: ReadableMap?) {
        // A null map is ignored, so clearing the prop leaves the current video playing.
        if(videoConfig == null) return

        // The code is read from the "videoCode" key, not "verifyCode". lastPosition is read as an
        // int and widened to Long.
        val videoId = videoConfig.getString("videoId")
        val verifyCode = videoConfig.getString("videoCode")
        val lastPosition = videoConfig.getInt("lastPosition")

        LogUtils.e("收到视频配置 - videoId: ${videoId}, videoCode: ***, lastPosition: ${lastPosition}")

        // Playback starts only when videoId is present. Every new non-null config with an id
        // starts playback again.
        if(videoId!=null)
        startVideo(videoView, videoId,verifyCode,lastPosition.toLong())

    }

    @ReactProp(name = PROP_TOP_BAR_BUTTONS)
    fun setTopBarButtons(videoView: VideoPlayerView,buttons: ReadableArray?) {

        // A null array clears the buttons and returns before any click listener is set.
        if(buttons==null) {
            videoView.setTopBarButtons(mutableListOf())
            return
        }

        val buttonList = mutableListOf<String>()

        for (i in 0 until buttons.size()) {
            // Null entries become empty strings, so button indexes stay in step with the JS array.
            buttonList.add(buttons.getString(i) ?: "") // 获取原生 ReadableArray 中的值
        }



        videoView.setTopBarButtons(buttonList)

        // The listener is set again on each update. Clicks are dropped quietly if the emitter or
        // its onTopBarButtonClick callback is null.
        videoView.setOnTopBarButtonClickListener { index, title ->
            videoView.eventEmitter?.onTopBarButtonClick?.invoke(index, title)
        }
    }


    /**
     * With no defaultBoolean, removing the prop sets this to false.
     */
    @ReactProp(name = PROP_DISABLE_NATIVE_FULLSCREEN_BTN)
    fun setNativeFullScreenBtnStatus(videoView: VideoPlayerView, disableBtn: Boolean) {
        videoView.disableNativeFullScreen = disableBtn
    }


    private fun startVideo(
        videoView: VideoPlayerView,
        videoId: String,
        verifyCode: String?,
        lastPlayPosition: Long
    ) {
        // The launch runs on the main thread, so the view calls after the IO lookup also run on
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // 在IO调度器上执行耗时操作
            val localPath = withContext(Dispatchers.IO) {
                VideoDownLoadUtils.checkDataForLocal(videoId)
            }
            LogUtils.e("localPath:" + localPath)
            // A non-empty path plays the downloaded file. For example, if checkDataForLocal("abc")
            // returns "", "abc" is started by id with the same code and position.
            if (localPath.isNotEmpty()) {
                videoView.startLocalVideo(localPath, verifyCode, lastPlayPosition)
            } else {
                videoView.startVideo(videoId, verifyCode, lastPlayPosition)
            }
        }
    }
}
