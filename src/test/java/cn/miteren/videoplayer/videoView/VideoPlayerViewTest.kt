/*
 * Drives the player view through PlayerHost, both as a user would and as React Native would, and
 * checks what it shows and which events JS receives. Each test starts from a fresh host with two
 * cloud videos: "v1", which most tests play, and "trial", whose extra settings cap free viewing at
 * 2 seconds. The video lasts 10 seconds, so idling a number of milliseconds at 1X moves the
 * position by that many thousandths of a second. Gesture callbacks are called directly with built
 * events instead of real touch streams. The view is destroyed after each test.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.videoplayer.videoView

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.VIDEO
import cn.miteren.await
import cn.miteren.cloud
import cn.miteren.idle
import cn.miteren.idleFor
import cn.miteren.setNetwork
import cn.miteren.videoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {
    private lateinit var host: PlayerHost

    @Before
    fun setUp() {
        // The trial entry adds lines to the same video description: no whole video, a 2-second
        // allowance and a message for when it runs out.
        cloud("v1" to VIDEO, "trial" to VIDEO + "allowWholeVideo=0\nfreeWatchSeconds=2\nfreeWatchMessage=试看结束\n")
        host = PlayerHost()
    }

    @After
    fun tearDown() = host.view.onDestroy()

    /**
     * Builds a one-pointer event at the given point, with equal down and event times.
     */
    private fun event(x: Float, y: Float, action: Int = MotionEvent.ACTION_MOVE): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, x, y, 0)
    }

    private fun text(id: Int) = host.find<TextView>(id).text.toString()

    private fun row(listId: Int, position: Int): View {
        // Idles 300 ms so the list opened just before can lay out its rows.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !!
        // turns that into a failure.
        idleFor(300)
        return host.find<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun startedVideoIsPreparedThenPlaysAndReportsProgress() {
        host.play("v1")
        // The first three events arrive in this order: a play state change, prepared, then load
        // info.
        assertEquals(listOf("topPlayStateChange", "topPrepared", "topVideoLoadInfo"), host.names().take(3))
        assertEquals("{action=play}", host.events[0].second)
        assertEquals("{infoStatus=3}", host.events[2].second)
        assertTrue(host.view.isVideoPlaying)
        assertEquals("00:00:10", text(R.id.video_view_duration_time))
        val bar = host.find<SeekBar>(R.id.video_view_seek_bar)
        // The bar's range is 10000 for a 10-second video, one unit per millisecond, and the
        // secondary progress is already at the end.
        assertEquals(10000 to 10000, bar.max to bar.secondaryProgress)
        idleFor(3000)
        // Waits until a progress event with a non-zero value has reached JS; by then about 3
        // seconds have played.
        await { host.events.any { it.first == "topUpdateProgress" && it.second != "{progress=0}" } }
        assertEquals(3f, host.position(), 0.1f)
    }

    @Test
    fun playButtonAndDoubleTapPauseAndResume() {
        host.play("v1")
        host.click(R.id.video_view_play_image)
        assertFalse(host.view.isVideoPlaying)
        assertEquals("{action=pause}", host.events.last().second)
        // A double tap on the controls turns playback back on.
        host.control.onDoubleTapGesture(event(500f, 300f))
        assertTrue(host.view.isVideoPlaying)
        assertEquals("{action=play}", host.events.last().second)
    }

    @Test
    fun seekBarReleaseAndSwipeSeek() {
        host.play("v1")
        val bar = host.find<SeekBar>(R.id.video_view_seek_bar)
        bar.progress = 5000
        // Setting the progress does not seek by itself; the seek happens when the listener is told
        // the touch stopped. Here 5000 of 10000 units gives 5 s.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(5f, host.position(), 0.01f)
        bar.progress = bar.max
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // Releasing at the very end is expected to land at 8 s, not at the full 10.
        assertEquals(8f, host.position(), 0.01f)

        // onDown records where the swipe starts before the seek gesture moves away from it.
        host.control.onDown(event(100f, 300f, MotionEvent.ACTION_DOWN))
        val width = host.activity.resources.displayMetrics.widthPixels
        // The finger moves left by 0.7 × 0.051 of the screen width, about 3.6 % of it. From 8 s
        // the test expects this to land 5 s back, at 3 s.
        host.control.onFF_REWGesture(event(100f, 300f), event(100f - width * 0.7f * 0.051f, 300f), 0f, 0f)
        idle()
        // While the finger moves, only the overlay changes, showing target/duration.
        assertEquals("00:00:03/00:00:10", text(R.id.video_view_scroll_chang_text))
        // The seek takes effect when the swipe ends, and the overlay is hidden again.
        host.control.onEndFF_REW(event(0f, 300f, MotionEvent.ACTION_UP))
        idle()
        assertEquals(3f, host.position(), 0.01f)
        assertEquals(View.GONE, host.find<View>(R.id.video_view_scroll_chang_text).visibility)
    }

    @Test
    fun speedPanelChoiceAndLongPressSpeedUp() {
        host.play("v1")
        host.click(R.id.video_view_speed_text)
        assertEquals(View.VISIBLE, host.find<View>(R.id.video_view_speed_layout).visibility)
        // Row 1 holds 1.5X, since the list runs 2.0X, 1.5X, 1.25X, 1.0X, 0.75X.
        row(R.id.video_view_speed_recycler_view, 1).performClick()
        idle()
        assertEquals("1.5X", text(R.id.video_view_speed_text))
        var before = host.position()
        idleFor(2000)
        // At 1.5X, 2000 ms of idling moves the position by 3 s.
        assertEquals(3f, host.position() - before, 0.1f)

        // A long press doubles the chosen speed: 1000 ms now gives 3 s, which is 3X.
        host.control.onLongPress(event(500f, 300f, MotionEvent.ACTION_DOWN))
        before = host.position()
        idleFor(1000)
        assertEquals(3f, host.position() - before, 0.1f)
        // Releasing returns to the chosen 1.5X, not to 1X.
        host.control.onLongPressUp(event(500f, 300f, MotionEvent.ACTION_UP))
        before = host.position()
        idleFor(1000)
        assertEquals(1.5f, host.position() - before, 0.1f)
    }

    @Test
    fun definitionChoiceReloadsAtThePosition() {
        host.play("v1")
        // Two seconds are played first so that the kept position is not zero.
        idleFor(2000)
        host.click(R.id.video_view_definition_text)
        val row = row(R.id.video_view_definitions_recycler_view, 1)
        assertEquals("高清", (row as TextView).text.toString())
        val before = host.position()
        row.performClick()
        idle()
        // Choosing a definition prepares the video again, which gives a second prepared event.
        // Playback resumes at the old position or up to a second after it.
        assertEquals(2, host.names().count { it == "topPrepared" })
        assertTrue(host.position() in before..before + 1f)
        host.click(R.id.video_view_definition_text)
        // Reopening the panel shows the chosen row in the primary color.
        assertEquals(host.activity.getColor(R.color.video_primary_color), (row(R.id.video_view_definitions_recycler_view, 1) as TextView).currentTextColor)
        // The kept position serves that one prepare only: the next video starts at 0.
        host.play("v1")
        assertEquals(0f, host.position(), 0.1f)
    }

    @Test
    fun lockHidesTheBarsAndIgnoresSeekAndDoubleTap() {
        host.play("v1")
        // Full-screen state and visible controls are set by hand before locking.
        host.control.fullScreenStatus = true
        host.control.showControlLayout()
        host.click(R.id.video_view_lock_image)
        idle()
        // While locked, the bottom bar hides but the lock button stays, so the user can unlock.
        assertEquals(View.GONE, host.find<View>(R.id.video_view_bottom_bar).visibility)
        assertEquals(View.VISIBLE, host.find<View>(R.id.video_view_lock_image).visibility)
        // A double tap is ignored while locked, so playback does not pause.
        host.control.onDoubleTapGesture(event(500f, 300f))
        assertTrue(host.view.isVideoPlaying)
        host.click(R.id.video_view_lock_image)
        idle()
        assertEquals(View.VISIBLE, host.find<View>(R.id.video_view_bottom_bar).visibility)
    }

    @Test
    fun nativeFullscreenOpensTheDialogAndTheBackButtonClosesIt() {
        // Allowing native full screen makes the fullscreen button move the controls out of the
        // view and turn the activity to landscape.
        host.view.disableNativeFullScreen = false
        host.play("v1")
        host.click(R.id.video_view_fullscreen_image)
        assertTrue(host.control.fullScreenStatus)
        assertTrue(host.control.parent !== host.view)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.requestedOrientation)
        assertTrue(host.names().contains("topVideoFullscreenPlayerDidPresent"))
        host.click(R.id.video_view_back_image)
        assertFalse(host.control.fullScreenStatus)
        assertTrue(host.control.parent === host.view)
        assertTrue(host.names().contains("topVideoFullscreenPlayerDidDismiss"))
        // In native full screen the back button only closes it; JS is not sent a back click.
        assertFalse(host.names().contains("topBackBtnClick"))
    }

    @Test
    fun customFullscreenOnlyTellsJsAndTheBackButtonIsForwarded() {
        host.play("v1")
        host.click(R.id.video_view_fullscreen_image)
        // In the custom mode only an event is sent, and the controls stay inside the view.
        assertEquals("topFullScreenBtnClick" to "{fullScreenStatus=true}", host.events.last())
        assertTrue(host.control.parent === host.view)
        host.click(R.id.video_view_back_image)
        assertEquals("topBackBtnClick", host.names().last())
        // The back click is forwarded to JS and also clears the full-screen flag.
        assertFalse(host.control.fullScreenStatus)
    }

    @Test
    fun unknownVideoShowsTheErrorAndRetryPlaysOnceItExists() {
        // "later" has no cloud entry yet, so preparing it fails and the error layout shows.
        host.play("later")
        idle()
        assertEquals("topVideoError" to "{errorString=视频播放错误!}", host.events.last())
        assertEquals(View.VISIBLE, host.find<View>(R.id.video_play_error_layout).visibility)
        // Registering the video afterwards lets the retry button prepare it again.
        cloud("later" to VIDEO)
        host.click(R.id.play_error_btn)
        idle()
        assertTrue(host.view.isVideoPlaying)
        assertEquals(View.GONE, host.find<View>(R.id.video_play_error_layout).visibility)
    }

    @Test
    fun mobileDataWarnsAndContinuePlays() {
        // On mobile data a started video waits behind the warning instead of playing.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        host.play("v1")
        assertEquals(View.VISIBLE, host.find<View>(R.id.cc_video_view_network_state_layout).visibility)
        assertFalse(host.view.isVideoPlaying)
        host.click(R.id.cc_video_view_continue_play)
        idle()
        assertTrue(host.view.isVideoPlaying)
        assertEquals(View.GONE, host.find<View>(R.id.cc_video_view_network_state_layout).visibility)
        // The back button on the warning layout is forwarded to JS as a back click.
        host.click(R.id.cc_video_view_network_back)
        assertEquals("topBackBtnClick", host.names().last())
    }

    @Test
    fun freeWatchStopsAtTheAllowance() {
        host.play("trial")
        // The allowance label shows minutes and seconds, here 0 and 2.
        assertEquals("可试看0分钟2秒", text(R.id.video_view_free_watch_text))
        // 2.5 s of idling passes the 2-second allowance. Playback then pauses and the label stays
        // visible.
        idleFor(2500)
        await { !host.view.isVideoPlaying }
        assertEquals(View.VISIBLE, host.find<View>(R.id.video_view_free_watch_text).visibility)
        assertEquals("{action=pause}", host.events.last { it.first == "topPlayStateChange" }.second)
    }

    @Test
    fun completionIsReportedAndRepeatPlaysAgain() {
        host.play("v1")
        // 10_100 ms covers the 10-second video plus a margin, so completion has been reported.
        idleFor(10_100)
        assertEquals("topCompleteVideo", host.names().last())
        assertFalse(host.view.isVideoPlaying)
        // Repeat is switched on after the end and onResume starts playback again; the next end
        // replays instead of completing.
        host.view.repeatPlay = true
        host.view.onResume()
        idleFor(10_100)
        assertTrue(host.names().contains("topRepeatVideo"))
        assertEquals("{action=replay}", host.events.last { it.first == "topPlayStateChange" }.second)
        assertTrue(host.view.isVideoPlaying)
    }

    @Test
    fun verticalSwipesSetBrightnessAndVolume() {
        host.play("v1")
        val gestures = host.find<View>(R.id.gesture_layout)
        // Brightness starts at 0.5 so that the change can be measured.
        host.activity.window.attributes = host.activity.window.attributes.apply { screenBrightness = 0.5f }
        host.control.onDown(event(100f, 500f, MotionEvent.ACTION_DOWN))
        // Swiping up by a quarter of the gesture layout's height raises brightness by a quarter of
        // its range: 0.5 + 0.25 = 0.75.
        host.control.onBrightnessGesture(event(100f, 500f), event(100f, 500f - gestures.height / 4f), 0f, 0f)
        idle()
        assertEquals(0.75f, host.activity.window.attributes.screenBrightness, 0.01f)

        val audio = host.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        host.control.onDown(event(900f, 500f, MotionEvent.ACTION_DOWN))
        // height / max is integer division and gives the pixels per volume step. Moving three
        // steps raises the volume by 3, from 2 to 5.
        host.control.onVolumeGesture(event(900f, 500f), event(900f, 500f - (gestures.height / max) * 3f), 0f, 0f)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun pictureInPictureMovesTheControlsAndBack() {
        host.play("v1")
        host.view.enterPictureInPictureMode()
        assertTrue(host.activity.isInPictureInPictureMode)
        // The mode change is delivered by hand through onPictureInPictureModeChanged.
        host.activity.onPictureInPictureModeChanged(true, Configuration())
        assertEquals("topPictureInPictureStatusChanged" to "{isActive=true}", host.events.last())
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)
        // In picture-in-picture the controls move into the activity's content, the content's first
        // child is hidden, and the video keeps playing.
        assertTrue(host.control.parent === content)
        assertEquals(View.GONE, content.getChildAt(0).visibility)
        assertTrue(host.view.isVideoPlaying)

        host.view.exitPictureInPictureMode()
        // Exiting shows that child again even before the mode change is reported.
        assertNotEquals(View.GONE, content.getChildAt(0).visibility)
        host.activity.onPictureInPictureModeChanged(false, Configuration())
        assertEquals("topPictureInPictureStatusChanged" to "{isActive=false}", host.events.last())
        assertTrue(host.control.parent === host.view)
    }

    @Test
    fun losingAudioFocusPausesAndRegainingResumes() {
        host.play("v1")
        // Pausing and resuming makes the view request audio focus again, so the shadow's last
        // focus request carries the view's listener.
        host.view.onPause()
        host.view.onResume()
        val audio = host.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focus = shadowOf(audio).lastAudioFocusRequest.listener
        // A transient loss pauses playback, and a later gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(host.view.isVideoPlaying)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(host.view.isVideoPlaying)
    }
}
