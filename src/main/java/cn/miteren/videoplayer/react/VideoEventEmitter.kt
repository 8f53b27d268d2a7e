/*
 * Turns native player callbacks into React Native events for one VideoPlayerView. addEventEmitters
 * looks up the view's event dispatcher and surface id, then gives every lateinit callback a
 * closure that dispatches a named event. When player code later calls one of these callback
 * properties, the shared EventBuilder creates a fresh Event. That event's name comes from an
 * EventTypes entry, and a lambda may fill its data map. If no dispatcher is found, the callbacks
 * stay unassigned, and reading any of them throws UninitializedPropertyAccessException.
 */
package cn.miteren.videoplayer.react

import cn.miteren.videoplayer.videoView.VideoPlayerView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher

class VideoEventEmitter {
    /**
     * Each callback below is assigned only inside addEventEmitters, so that method must run before
     * the player reads any of them.
     */
    lateinit var onPrepared : ()-> Unit
    lateinit var onVideoLoadInfo : (Int)-> Unit
    lateinit var onCompleteVideo : ()-> Unit
    lateinit var onVideoError : (String)-> Unit
    lateinit var onRepeatVideo : ()-> Unit
    lateinit var onUpdateProgress : (Int)-> Unit
    lateinit var onVideoFullscreenPlayerDidPresent: () -> Unit
    lateinit var onVideoFullscreenPlayerDidDismiss: () -> Unit
    lateinit var onPictureInPictureStatusChanged : (Boolean)-> Unit
    lateinit var onPlayStateChange : (String)-> Unit
    lateinit var onBackBtnClick: () -> Unit
    lateinit var onTopBarButtonClick : (Int, String) -> Unit
    lateinit var onFullScreenBtnClick : (Boolean) -> Unit

    /* ************************* 自定义事件 ************************* */
    lateinit var onDownloadHandoutsProgress : (Int) -> Unit
    lateinit var onDownloadHandoutsComplete : () -> Unit
    lateinit var onDownloadHandoutsError : (String) -> Unit


    /**
     * Each call reassigns every callback, so a second call retargets all of them to the dispatcher
     * and view id found at that time.
     */
    fun addEventEmitters(reactContext: ThemedReactContext, view: VideoPlayerView) {
        val dispatcher =
            UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.id)
        // The surface id and view.id are captured once here and sent with every event these
        // closures dispatch.
        val surfaceId = UIManagerHelper.getSurfaceId(reactContext)
        if (dispatcher != null) {
            // A single EventBuilder is shared by all closures, so they all target the same
            // surface, view id and dispatcher.
            val event = EventBuilder(surfaceId,view.id, dispatcher)
            this.onPrepared = {
                event.dispatch(EventTypes.EVENT_VIDEO_PREPARED)
            }
            // The Int passed by the player is sent unchanged under the key "infoStatus".
            this.onVideoLoadInfo = {
                event.dispatch(EventTypes.EVENT_VIDEO_LOAD_INFO) { eventData ->
                    eventData.putInt("infoStatus", it)
                }
            }
            this.onCompleteVideo = {
                event.dispatch(EventTypes.EVENT_COMPLETE_VIDEO_PLAY)
            }

            this.onVideoError = {
                event.dispatch(EventTypes.EVENT_ERROR) { eventData ->
                    eventData.putString("errorString", it)
                }
            }
            this.onRepeatVideo = {
                event.dispatch(EventTypes.EVENT_REPEAT_VIDEO_PLAY)
            }
            this.onUpdateProgress = {
                event.dispatch(EventTypes.EVENT_VIDEO_UPDATE_PROGRESS) { eventData ->
                    eventData.putInt("progress", it)
                }
            }
            this.onVideoFullscreenPlayerDidPresent = {
                event.dispatch(EventTypes.EVENT_FULLSCREEN_DID_PRESENT)
            }
            this.onVideoFullscreenPlayerDidDismiss = {
                event.dispatch(EventTypes.EVENT_FULLSCREEN_DID_DISMISS)
            }
            this.onPictureInPictureStatusChanged = {
                event.dispatch(EventTypes.EVENT_PICTURE_IN_PICTURE_STATUS_CHANGED) { eventData ->
                    eventData.putBoolean("isActive", it)
                }
            }
            this.onPlayStateChange = {
                event.dispatch(EventTypes.EVENT_PLAY_STATE_CHANGE) { eventData ->
                    eventData.putString("action", it)
                }
            }
            this.onBackBtnClick = {
                event.dispatch(EventTypes.EVENT_BACK_BTN_CLICK)
            }
            // This callback takes two arguments, so both are named, because the implicit it
            // parameter exists only for single-argument lambdas.
            this.onTopBarButtonClick = { index, text ->
                event.dispatch(EventTypes.EVENT_TOP_BAR_BUTTON_CLICK) { eventData ->
                    eventData.putInt("index", index)
                    // The event carries both the button index and its text, so JavaScript gets
                    // both in one payload.
                    eventData.putString("text", text)
                }
            }
            this.onFullScreenBtnClick = {
                event.dispatch(EventTypes.EVENT_FULL_SCREEN_ICON_CLICK) { eventData ->
                    eventData.putBoolean("fullScreenStatus", it)
                }
            }
            this.onDownloadHandoutsProgress = {
                event.dispatch(EventTypes.EVENT_DOWNLOAD_HANDOUTS_PROGRESS) { eventData ->
                    eventData.putInt("progress", it)
                }
            }
            this.onDownloadHandoutsComplete = {
                event.dispatch(EventTypes.EVENT_DOWNLOAD_HANDOUTS_COMPLETE)
            }
            this.onDownloadHandoutsError = {
                event.dispatch(EventTypes.EVENT_DOWNLOAD_HANDOUTS_ERROR) { eventData ->
                    eventData.putString("message", it)
                }
            }
        }
    }

    /**
     * Wraps one dispatcher so each callback needs only an EventTypes entry and an optional payload
     * lambda.
     */
    private class EventBuilder(private val surfaceId: Int, private val viewId: Int, private val dispatcher: EventDispatcher) {
        /**
         * When paramsSetter is null, the event carries an empty map rather than no data.
         */
        fun dispatch(event: EventTypes, paramsSetter: ((WritableMap) -> Unit)? = null) {
            dispatcher.dispatchEvent(object : Event<Event<*>?>(surfaceId, viewId) {
                override fun getEventName(): String {
                    // For example, an eventName of "onVideoPrepared" becomes "topVideoPrepared". A
                    // name without the "on" prefix is kept whole, so "foo" becomes "topfoo".
                    return "top" + event.eventName.removePrefix("on")
                }

                override fun getEventData(): WritableMap {
                    // A new map is created and filled on each call, so repeated reads of the event
                    // data never share one map.
                    val eventData = Arguments.createMap()
                    paramsSetter?.invoke(eventData)
                    return eventData
                }
            })
        }
    }
}
