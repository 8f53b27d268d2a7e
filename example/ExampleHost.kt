/*
 * Drives the video player package the way a React Native host would, printing every event, promise
 * result and device event it receives. It starts the host app on Wi-Fi and builds a
 * ReactApplicationContext around a real activity. It then creates the package's modules and its
 * single view manager, and mounts one view under a fixed tag. After that it sets props, seeks,
 * reads the position, downloads the same video, waits for a finishing event and drops the view.
 * Each call is followed by run() so the main looper processes the posted work before the next
 * step.
 */
package cn.miteren.example

import android.net.ConnectivityManager
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.miteren.app
import cn.miteren.idleFor
import cn.miteren.setNetwork
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.ThemedReactContext
import com.telmezo.VideoDownloadModule
import com.telmezo.VideoManagerModule
import com.telmezo.VideoPlayerPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The example host: it does React Native's and the host app's part, under Robolectric, and prints
 * what JS would receive. Not a test: it asserts nothing. Run it with
 *   mvn -B -q -Pexample test -Dvideo=lesson1
 * (the video is one of example/cloud).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * The React view tag passed to createView, updateProperties, the VideoManager calls and
     * dropView; they address the same view only because they all use this one value.
     */
    private val tag = 1

    private fun say(line: String) = println("[example] $line")

    /**
     * Prints a promise's outcome, labelled with the method name, instead of handing it back to JS.
     */
    private fun promise(method: String) = object : Promise {
        override fun resolve(value: Any?) = say("promise $method resolved: $value")
        override fun reject(code: String?, message: String?) = say("promise $method rejected: $code $message")
    }

    /** Lets the main looper run for this long, in step with the clock. */
    private fun run(ms: Long) {
        // The loop ends by SystemClock.uptimeMillis, so it stops once that clock is ms past the
        // start; each pass gives the looper a 16 ms slice and also sleeps 16 ms of real time.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            idleFor(16)
            Thread.sleep(16)
        }
    }

    @Test
    fun run() {
        val videoId = System.getProperty("video", "lesson1")
        // Set before anything starts, so code that reads cc.cloud.dir later sees it; absolutePath
        // resolves example/cloud against the current working directory, so the run has to start
        // from the project root.
        System.setProperty("cc.cloud.dir", File("example/cloud").absolutePath)
        say("video $videoId of ${System.getProperty("cc.cloud.dir")}")

        // The host app: its application starts the third-party parts, on Wi-Fi.
        val app = app()
        app.initThirdSdk()
        setNetwork(ConnectivityManager.TYPE_WIFI)
        // Robolectric's setup() takes the activity through create, start and resume, so it is live
        // before React is pointed at it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // React Native: the contexts, the package, JS's side of events.
        val reactContext = ReactApplicationContext(app)
        // Marks this activity as the resumed host, so the context has a current activity when the
        // view and modules are created.
        reactContext.onHostResume(activity)
        reactContext.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, data ->
            say("device event $name $data")
        })
        // View events take this separate path and carry the tag of the view they came from.
        reactContext.eventDispatcher.addListener { say("event ${it.eventName} of view ${it.viewTag} ${it.eventData}") }
        val themed = ThemedReactContext(reactContext, activity)
        val ui = reactContext.uiManager
        val pkg = VideoPlayerPackage()
        // Keyed by the name each module reports, so the lookups below must use exactly those
        // names.
        val modules = pkg.createNativeModules(reactContext).associateBy { it.name }
        // single() throws unless the package creates exactly one view manager.
        val manager = pkg.createViewManagers(reactContext).single()
        say("modules ${modules.keys}, view manager ${manager.name}")

        val view = ui.createView(tag, manager, themed)
        // A full-width, 600 px high frame gives the view a real size to lay out at.
        activity.setContentView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 600))
        ui.updateProperties(tag, JavaOnlyMap.of("videoTitle", "示例课程", "topBarButtons", JavaOnlyArray.of("讲义", "分享")))
        ui.updateProperties(tag, JavaOnlyMap.of("videoConfig", JavaOnlyMap.of("videoId", videoId, "videoCode", "", "lastPosition", 0)))
        run(3000)

        // A missing or differently named module makes this cast fail at once.
        val videoManager = modules["VideoManager"] as VideoManagerModule
        say("VideoManager.seekTo 5 s")
        // The log names 5 s as the target; run(1500) gives the seek time to take effect before the
        // position is read.
        videoManager.seekTo(tag, 5f, 0f)
        run(1500)
        videoManager.getCurrentPosition(tag, promise("getCurrentPosition"))
        run(100)

        val downloads = modules["VideoDownload"] as VideoDownloadModule
        var done = false
        // A second emitter for the download phase prints as before and also latches done on
        // onDownloadSuccess or onDownloadFailed; the || keeps done true through later events.
        reactContext.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, data ->
            say("device event $name $data")
            done = done || name == "onDownloadSuccess" || name == "onDownloadFailed"
        })
        downloads.startDownload(videoId, "", "示例课程", promise("startDownload"))
        // Waits in 100 ms looper slices until one of the two finishing events arrives; there is no
        // other way out.
        while (!done) run(100)
        downloads.getDownloadedData(promise("getDownloadedData"))
        run(200)

        say("dropping the view")
        // The final run(100) lets whatever the view's teardown posts run before the test ends.
        ui.dropView(tag)
        run(100)
    }
}
