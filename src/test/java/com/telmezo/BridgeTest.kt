/*
 * Tests the package's React Native surface: its registered modules, the view manager, commands,
 * props, module methods and the download module. Everything acts on the view that PlayerHost makes
 * under TAG. Props reach the view through the UI manager's updateProperties, as they would from
 * JS, and module calls are addressed by the same tag. Each test has two cloud videos and an
 * accelerometer that sensor events can be sent to. It ends by dropping the view and clearing
 * downloads.
 */
@file:Suppress("DEPRECATION")

package com.telmezo

import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.VIDEO
import cn.miteren.await
import cn.miteren.cloud
import cn.miteren.idle
import cn.miteren.idleFor
import cn.miteren.setNetwork
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.download.VideoDownLoadUtils
import cn.miteren.videoplayer.download.clearDownloads
import cn.miteren.videoplayer.download.database.DLDBTools
import cn.miteren.videoplayer.react.EventTypes
import cn.miteren.videoplayer.receiver.PIPReceiver
import cn.miteren.videoplayer.videoView.PlayerHost
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.CopyOnWriteArrayList

/** What JS gets from a promise. */
class Result : Promise {
    /**
     * The fields are volatile because a promise may be settled on a thread other than the one
     * polling it.
     */
    @Volatile var value: Any? = null
    @Volatile var settled = false
    override fun resolve(value: Any?) { this.value = value; settled = true }
    /**
     * A rejection is stored as the code and message joined by a space, and tests compare it as one
     * string.
     */
    override fun reject(code: String?, message: String?) { value = "$code $message"; settled = true }
}

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private lateinit var host: PlayerHost
    private val tag = PlayerHost.TAG
    private val ui get() = host.reactContext.uiManager
    /**
     * Lazy because the modules need the host's React context, which exists only after setUp. They
     * are keyed by their JS name.
     */
    private val modules by lazy { VideoPlayerPackage().createNativeModules(host.reactContext).associateBy { it.name } }
    private val videoManager get() = modules["VideoManager"] as VideoManagerModule
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun setUp() {
        cloud("v1" to VIDEO, "v2" to VIDEO)
        // The sensor is added before the host is built, so the view can find it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(accelerometer)
        host = PlayerHost()
    }

    @After
    fun tearDown() {
        // Dropping the view by tag mirrors JS unmounting it.
        ui.dropView(tag)
        clearDownloads()
    }

    private fun props(vararg keysAndValues: Any?) {
        // JavaOnlyMap.of takes keys and values in turn.
        ui.updateProperties(tag, JavaOnlyMap.of(*keysAndValues))
        idleFor(20)
    }

    private fun config(videoId: String, lastPosition: Int = 0) =
        props("videoConfig", JavaOnlyMap.of("videoId", videoId, "videoCode", "", "lastPosition", lastPosition))

    @Test
    fun packageRegistersItsModulesAndTheView() {
        assertEquals(setOf("VideoManager", "VideoDownload"), modules.keys)
        assertEquals("CustomView", host.manager.name)
        assertEquals(EventTypes.toMap(), host.manager.exportedCustomDirectEventTypeConstants)
        assertEquals(mapOf("startVideo" to 1), host.manager.commandsMap)
    }

    @Test
    fun videoConfigPlaysTheLocalCopyFirst() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("v1", "", "课")
        // Waits for the v1 download to reach status 400 before switching to mobile data.
        await { DLDBTools.checkDownloadStatus("v1") == 400 }
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        // With a local copy, v1 plays on mobile data without the warning. v2, which is not
        // downloaded, stops at the warning.
        config("v1")
        await { host.view.isVideoPlaying }
        assertEquals(View.GONE, host.find<View>(R.id.cc_video_view_network_state_layout).visibility)
        config("v2")
        await { host.find<View>(R.id.cc_video_view_network_state_layout).visibility == View.VISIBLE }
        assertFalse(host.view.isVideoPlaying)
    }

    @Test
    fun startVideoCommandAndModuleMethodsSeekAndReportThePosition() {
        // The command's arguments are an empty first value, the video id and a start position in
        // milliseconds; 2000 gives 2 s.
        ui.dispatchCommand(tag, "startVideo", JavaOnlyArray.of("", "v1", 2000))
        await { host.view.isVideoPlaying }
        assertEquals(2f, host.position(), 0.1f)
        // The module's startVideo replaces v1 with v2, starting from 0.
        videoManager.startVideo(tag, "", "v2", 0.0)
        idleFor(20)
        assertEquals(0f, host.position(), 0.1f)
        // seekTo takes seconds, so 4f moves to 4 s.
        videoManager.seekTo(tag, 4f, 0f)
        idle()
        val position = Result()
        videoManager.getCurrentPosition(tag, position)
        idle()
        assertEquals(4f, position.value as Float, 0.1f)
        // An unknown tag, 99, is rejected. settled is cleared so the reused Result starts fresh.
        videoManager.getCurrentPosition(99, position.apply { settled = false })
        idle()
        assertEquals("PLAYER_NOT_AVAILABLE No player view for this tag.", position.value)
    }

    @Test
    fun fullscreenCommandAndPropUseTheNativeFullscreenWhenAllowed() {
        config("v1")
        await { host.view.isVideoPlaying }
        // While native full screen is disabled, the command leaves the controls where they are.
        videoManager.setFullScreenCmd(tag, true)
        idle()
        assertFalse(host.control.fullScreenStatus)
        props("disableNativeFullScreen", false)
        videoManager.setFullScreenCmd(tag, true)
        idle()
        // Once native full screen is allowed, the command moves the controls out of the view.
        assertTrue(host.control.fullScreenStatus && host.control.parent !== host.view)
        // Setting the fullscreen prop to false returns the controls to the view.
        props("fullscreen", false)
        assertTrue(host.control.parent === host.view)
    }

    @Test
    fun propsChangeWhatTheyName() {
        // A null button gives an empty text in its click event. rate 3.0 shows as 2.0X, the
        // highest listed speed.
        props("videoTitle", "第一课", "topBarButtons", JavaOnlyArray.of(null, "讲义", "分享"), "disableBackButton", true,
            "definitionButtons", true, "preventsDisplaySleepDuringVideoPlayback", true, "rate", 3.0)
        config("v1")
        await { host.view.isVideoPlaying }
        idleFor(50)
        assertEquals("第一课", host.find<TextView>(R.id.video_view_title).text.toString())
        // With these props the back and definition buttons are hidden and the screen is kept on.
        assertEquals(View.GONE, host.find<View>(R.id.video_view_back_image).visibility)
        assertEquals(View.GONE, host.find<View>(R.id.video_view_definition_text).visibility)
        assertEquals("2.0X", host.find<TextView>(R.id.video_view_speed_text).text.toString())
        assertTrue(host.view.keepScreenOn)

        val buttons = host.find<RecyclerView>(R.id.title_recycler_view)
        val items = (0..2).map { buttons.findViewHolderForAdapterPosition(it)!!.itemView }
        // The three buttons sit edge to edge and the last one ends within the list, so none is cut
        // off.
        assertTrue(items.zipWithNext().all { (a, b) -> a.right == b.left } && items[2].right <= buttons.width)
        assertTrue(host.find<View>(R.id.video_view_speed_text).width > 0)
        items[0].performClick()
        assertEquals("topTopBarButtonClick" to "{index=0, text=}", host.events.last())
        items[2].performClick()
        assertEquals("topTopBarButtonClick" to "{index=2, text=分享}", host.events.last())

        // pauseVideo true pauses; a null value clears it and playback resumes.
        props("pauseVideo", true)
        assertFalse(host.view.isVideoPlaying)
        props("pauseVideo", null)
        assertTrue(host.view.isVideoPlaying)
        props("videoTitle", null)

        // At 0.5X the repeat is still expected within 15 s of idling, and the video keeps playing
        // afterwards.
        props("repeat", true, "rate", 0.5)
        idleFor(15_000)
        assertTrue(host.names().contains("topRepeatVideo"))
        assertTrue(host.view.isVideoPlaying)
    }

    @Test
    fun droppingTheViewDestroysThePlayer() {
        config("v1")
        await { host.view.isVideoPlaying }
        // Dropping the view stops playback and unregisters the picture-in-picture receiver.
        ui.dropView(tag)
        assertFalse(host.view.isVideoPlaying)
        assertTrue(shadowOf(host.activity.application).registeredReceivers.none { it.broadcastReceiver is PIPReceiver })
        // Neither a device turn nor an auto-rotate toggle reaches the activity any more.
        host.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Auto-rotate is switched on and a sideways accelerometer reading is sent, yet the
        // requested orientation must stay portrait.
        Settings.System.putInt(host.activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        shadowOf(host.activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(9f, 0f, 0f)).build())
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.requestedOrientation)
        val before = host.events.size
        // Both idled time and real time pass here, and no event may arrive during either.
        idleFor(2000)
        Thread.sleep(1100)
        idle()
        assertEquals(before, host.events.size)
    }

    @Test
    fun downloadsModuleStartsADownloadThatJsHearsAndLists() {
        val events = CopyOnWriteArrayList<String>()
        // The registered emitter records the name of each device event the module sends.
        host.reactContext.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, _ -> events += name })
        val downloads = modules["VideoDownload"] as VideoDownloadModule
        val started = Result()
        // The promise resolves true, and the module sends start and success events.
        downloads.startDownload("v2", "", "第二课", started)
        await { events.contains("onDownloadSuccess") }
        assertEquals(true, started.value)
        assertTrue(events.contains("onDownloadStart"))
        val list = Result()
        // The downloaded list is an array of maps, and its first entry is v2.
        downloads.getDownloadedData(list)
        await { list.settled }
        assertEquals("v2", (list.value as JavaOnlyArray).let { (it.get(0) as JavaOnlyMap).getString("videoId") })
    }
}
