/*
 * Builds, under Robolectric, what a React Native host gives the player view, and offers the small
 * actions the tests repeat. The constructor's order matters: the SDK and network are set up first,
 * and the React context is resumed on the activity before any view is made. The event listener is
 * added before the view exists, so no early event is missed. The helpers reach into the control
 * view, which is the player view's first child.
 */
package cn.miteren.videoplayer.videoView

import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.miteren.app
import cn.miteren.idle
import cn.miteren.idleFor
import cn.miteren.setNetwork
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.telmezo.VideoPlayerPackage
import org.robolectric.Robolectric

/**
 * What React Native and the host app do around the player view: the application's start, an
 * activity, the contexts, a "CustomView" created for a tag by the package's view manager, and the
 * events JS would receive.
 */
class PlayerHost(network: Int? = ConnectivityManager.TYPE_WIFI) {
    val activity: AppCompatActivity
    val reactContext: ReactApplicationContext
    val themed: ThemedReactContext
    val manager: ViewManager<*>
    val view: VideoPlayerView
    val control: PlayerControlView
    /** Event name and data, as JS receives them. */
    val events = mutableListOf<Pair<String, String>>()

    init {
        app().initThirdSdk()
        // A null network is passed through as it stands. The Wi-Fi default lets a started video
        // play without the mobile-data warning.
        setNetwork(network)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        reactContext = ReactApplicationContext(activity.application)
        reactContext.onHostResume(activity)
        themed = ThemedReactContext(reactContext, activity)
        // Each dispatched event is stored as its name and the string form of its data, such as
        // "{action=play}", and tests compare it as text.
        reactContext.eventDispatcher.addListener { events += it.eventName to it.eventData.toString() }
        manager = VideoPlayerPackage().createViewManagers(reactContext).single()
        // The view is created through the UI manager under TAG, so commands and prop updates
        // addressed to that tag reach it.
        view = reactContext.uiManager.createView(TAG, manager, themed) as VideoPlayerView
        control = view.getChildAt(0) as PlayerControlView
        // The fixed 1000 by 600 size gives gestures and lists a real area to work in. The short
        // idle lets layout finish.
        activity.setContentView(view, FrameLayout.LayoutParams(1000, 600))
        idleFor(20)
    }

    fun <T : View> find(id: Int): T = control.findViewById(id)

    fun click(id: Int) {
        find<View>(id).performClick()
        // Idles after the click so that work the click posted has run before anything is asserted.
        idle()
    }

    fun names() = events.map { it.first }

    /** The position the view resolves for JS, in seconds. */
    fun position(): Float {
        // Stays -1 if the promise is rejected or is not settled during the call, so a failed
        // lookup reads as -1.
        var seconds = -1f
        view.getCurrentPosition(object : Promise {
            override fun resolve(value: Any?) { seconds = value as Float }
            override fun reject(code: String?, message: String?) {}
        })
        return seconds
    }

    fun play(videoId: String, from: Long = 0) {
        view.startVideo(videoId, null, from)
        // Idling 20 ms lets the prepare step and the first events arrive before tests assert on
        // them.
        idleFor(20)
    }

    companion object {
        const val TAG = 11
    }
}
