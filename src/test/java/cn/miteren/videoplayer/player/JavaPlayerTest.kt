/*
 * Tests CCVideoPlayer as a real view in a Robolectric activity, sized 1000 by 600, playing videos
 * served by cloud. Every VideoStateListener callback is logged as text in calls, and the tests
 * drive the player through clicks on its own views, direct method calls and looper time passed
 * with idleFor. Playback speed is measured by comparing how far the position moves with how far
 * SystemClock moves. Each test gets a new player, and tearDown destroys it.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.videoplayer.player

import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.miteren.VIDEO
import cn.miteren.app
import cn.miteren.await
import cn.miteren.cloud
import cn.miteren.idle
import cn.miteren.idleFor
import cn.miteren.setNetwork
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.adapter.ViewPagerAdapter
import cn.miteren.videoplayer.bean.VideoPointBean
import cn.miteren.videoplayer.download.VideoDownLoadUtils
import cn.miteren.videoplayer.download.clearDownloads
import cn.miteren.videoplayer.download.database.DLDBTools
import cn.miteren.videoplayer.inter.OnGetFragmentListener
import cn.miteren.videoplayer.inter.ShareListener
import cn.miteren.videoplayer.inter.VideoStateListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An empty fragment type, so the drawer's copy can be told apart from a plain Fragment by class.
 */
class CourseFragment : Fragment()

@RunWith(RobolectricTestRunner::class)
class JavaPlayerTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var player: CCVideoPlayer
    /**
     * Copy-on-write, so await can scan it while callbacks are being added.
     */
    private val calls = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        cloud("v1" to VIDEO, "next" to VIDEO)
        app().initThirdSdk()
        setNetwork(ConnectivityManager.TYPE_WIFI)
        // setup() takes the activity through its lifecycle to resumed, so the player is attached
        // to a live window.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        player = CCVideoPlayer(activity)
        activity.setContentView(player, FrameLayout.LayoutParams(1000, 600))
        player.setVideoStateListener(object : VideoStateListener {
            override fun onPrepare() { calls += "prepare" }
            override fun onPlaying(position: Long) { calls += "playing" }
            override fun onComplete(position: Long) { calls += "complete $position" }
            override fun onError() { calls += "error" }
            override fun onStart() { calls += "start" }
            override fun onInit() {}
            override fun onStartNextVideo() { calls += "next" }
            // Always claims a next video, so completion leads to the next-video countdown.
            override fun isHasNextVideo() = true
            override fun freeWathComplete(position: Long) { calls += "trial over $position" }
        })
        // Lets the player finish the setup work it posted to the looper before a test starts.
        idleFor(20)
    }

    @After
    fun tearDown() = player.onDestroy()

    private fun <T : View> find(id: Int): T = player.findViewById(id)

    private fun click(id: Int) {
        find<View>(id).performClick()
        // Runs the work the click posted, so the assertions see its effect.
        idle()
    }

    private fun row(listId: Int, position: Int): View {
        // Panels and their lists lay out over looper time; without the wait the holder lookup can
        // be null and the !! throws.
        idleFor(300)
        return find<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Allows 50 ms either way, which covers the position moving while the looper runs.
     */
    private fun near(expected: Long, actual: Long) = assertEquals(expected.toDouble(), actual.toDouble(), 50.0)

    /** Lets time pass: how fast the video's position moved against the clock. */
    private fun rate(ms: Long = 1000): Double {
        val (clock, position) = SystemClock.uptimeMillis() to player.getCurrentPosition()
        idleFor(ms)
        // Divides the position change by the clock change: 1000 ms of clock with 1000 ms of video
        // gives 1.0, double speed gives 2.0 and a paused player gives 0.
        return (player.getCurrentPosition() - position).toDouble() / (SystemClock.uptimeMillis() - clock)
    }

    /**
     * Any forward motion within 100 ms counts as playing.
     */
    private fun playing() = rate(100) > 0

    private fun play(from: Int = 0) {
        player.startVideo("v1", null, from)
        idleFor(20)
    }

    @Test
    fun startVideoPlaysFromThePositionWithProgress() {
        play(2000)
        // start comes before prepare, and those are the first two callbacks.
        assertEquals(listOf("start", "prepare"), calls.take(2))
        near(2000, player.getCurrentPosition())
        // The duration label shows the 10 s video as hours, minutes and seconds.
        assertEquals("00:00:10", find<TextView>(R.id.cc_video_view_duration_time).text.toString())
        assertEquals(1.0, rate(), 0.05)
        await { calls.contains("playing") }
    }

    @Test
    fun localPlayOfADownloadedCopy() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("v1", "", "课")
        await { DLDBTools.checkDownloadStatus("v1") == 400 }
        // Switching to mobile data before local play shows that a local file prepares without the
        // mobile-data prompt that mobileDataAsksAndContinuePlays expects.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        player.startLocalVideo(VideoDownLoadUtils.checkDataForLocal("v1"), 0)
        idleFor(20)
        assertTrue(calls.contains("prepare"))
        assertEquals(10_000L, player.getVideoDuration())
        // tearDown only destroys the player, so this test removes the download it made.
        clearDownloads()
    }

    @Test
    fun playButtonPausesAndResumes() {
        play()
        click(R.id.cc_video_view_play_image)
        assertEquals(0.0, rate(), 0.0)
        click(R.id.cc_video_view_play_image)
        assertEquals(1.0, rate(), 0.05)
    }

    @Test
    fun seekBarReleaseSeeks() {
        play()
        val bar = find<SeekBar>(R.id.cc_video_view_seek_bar)
        bar.progress = 7000
        // The listener is called by hand, because setting progress alone does not seek; the seek
        // happens on release.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        near(7000, player.getCurrentPosition())
    }

    @Test
    fun speedAndDefinitionPanels() {
        play()
        click(R.id.cc_video_view_speed_text)
        // Row 0 of the speed list is 2.0X, and the rate check confirms that the video really runs
        // twice as fast.
        row(R.id.cc_video_view_speed_recycler_view, 0).performClick()
        assertEquals("2.0X", find<TextView>(R.id.cc_video_view_speed_text).text.toString())
        assertEquals(2.0, rate(), 0.05)

        click(R.id.cc_video_view_definition_text)
        val row = row(R.id.cc_video_view_definitions_recycler_view, 1) as TextView
        assertEquals("高清", row.text.toString())
        val before = player.getCurrentPosition()
        row.performClick()
        idle()
        // Changing definition prepares the video a second time, and the position is kept to within
        // one second.
        assertEquals(2, calls.count { it == "prepare" })
        assertEquals(before.toDouble(), player.getCurrentPosition().toDouble(), 1000.0)
    }

    @Test
    @Config(qualifiers = "land")
    fun lockInLandscapeHidesTheBarsAndSwallowsBack() {
        play()
        val locks = mutableListOf<Boolean>()
        player.setOnLockScreenClickListener { locks += it }
        assertEquals(View.VISIBLE, find<View>(R.id.cc_video_view_lock_image).visibility)
        click(R.id.cc_video_view_lock_image)
        assertEquals(listOf(true), locks)
        assertEquals(View.GONE, find<View>(R.id.cc_video_view_bottom_bar).visibility)
        // While locked, back is swallowed: the requested orientation stays UNSPECIFIED instead of
        // turning to portrait.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    @Config(qualifiers = "land")
    fun rotationWithAPanelOpenStillLaysOutAndTellsItsListener() {
        play()
        var changes = 0
        click(R.id.cc_video_view_speed_text)
        // The speed panel is open and laid out before the configuration change, so relayout runs
        // with a panel showing.
        idleFor(300)
        player.setConfigurationListener { changes++ }
        player.dispatchConfigurationChanged(activity.resources.configuration)
        // The configuration listener is called exactly once for one change.
        assertEquals(1, changes)
    }

    @Test
    fun fullscreenButtonRequestsLandscape() {
        play()
        click(R.id.cc_video_view_fullscreen_image)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    @Config(qualifiers = "land")
    fun backInLandscapeReturnsToPortraitAndTheShareSheetCallsItsListener() {
        play()
        val shared = mutableListOf<String>()
        player.setShareListener(object : ShareListener {
            override fun shareFriend() { shared += "friend" }
            override fun sharePyq() { shared += "pyq" }
            override fun shareWechatGroup() { shared += "group" }
            override fun shareFind() { shared += "find" }
            override fun shareCopyLink() { shared += "link" }
        })
        click(R.id.cc_video_view_share_image)
        idleFor(300)
        assertEquals(View.VISIBLE, find<View>(R.id.video_share_layout).visibility)
        // Opening the share sheet pauses playback.
        assertFalse(playing())
        click(R.id.video_share_copy)
        idleFor(300)
        assertEquals(listOf("link"), shared)
        // Choosing an item calls the matching ShareListener method and closes the sheet.
        assertEquals(View.GONE, find<View>(R.id.video_share_layout).visibility)

        click(R.id.cc_video_view_back_image)
        // Without a lock, the back image in landscape asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun collectReportsTheCollectState() {
        val states = mutableListOf<Boolean>()
        player.setOnCollectClickListener { states += it }
        player.setShowCollectBtn(true)
        player.setCollect(true)
        click(R.id.cc_video_view_collect_image)
        // After setCollect(true), the click reports true to the listener once.
        assertEquals(listOf(true), states)
    }

    @Test
    @Config(qualifiers = "land")
    fun selectCourseOpensTheDrawerWithTheCoursePage() {
        val pages = listOf<Fragment>(CourseFragment(), Fragment())
        val pager = ViewPager2(activity)
        val root = FrameLayout(activity)
        (player.parent as FrameLayout).removeView(player)
        root.addView(player, FrameLayout.LayoutParams(1000, 600))
        root.addView(pager, FrameLayout.LayoutParams(1000, 600))
        activity.setContentView(root)
        pager.adapter = ViewPagerAdapter(activity, pages)
        idleFor(50)
        assertTrue(pages[0].isAdded)
        // Moving to page 1 makes sure both pages are added before the player is asked for the
        // course page.
        pager.currentItem = 1
        idleFor(50)
        assertTrue(pages[1].isAdded)

        player.setOnGetFragmentListener(object : OnGetFragmentListener {
            override fun getCourseFragment() = pages[0]
            override fun getHandoutFragment() = null
        })
        play()
        // Even after two clicks, single() shows the drawer holds exactly one course page, a new
        // CourseFragment that is not pages[0], placed in the drawer container.
        repeat(2) { click(R.id.cc_video_view_select_text) }
        idleFor(50)
        val drawerPage = activity.supportFragmentManager.fragments.single { it is CourseFragment && it !== pages[0] }
        assertEquals(R.id.cc_video_view_drawer_container, drawerPage.id)
    }

    @Test
    fun timePointsReachTheirListener() {
        val points = CopyOnWriteArrayList<String>()
        player.setOnVideoTimePointListener { position, data, _, _ -> points += "$position ${data.Name}" }
        // The point sits at Time 1, and the listener is expected to report position 1 with the
        // point's name.
        player.setPointData(listOf(VideoPointBean.Data().apply { Time = 1; Name = "题目"; Type = 1 }))
        play()
        // Moves past the one-second mark so the point can be reached.
        idleFor(1500)
        await { points.isNotEmpty() }
        assertEquals("1 题目", points.first())
    }

    @Test
    fun trialStopsAtItsLimit() {
        // The last two arguments turn on a trial that stops at 2000 ms; 2500 ms of looper time
        // goes past that limit.
        player.startVideo("v1", null, 0, true, 2000)
        idleFor(2500)
        await { calls.any { it.startsWith("trial over") } }
        assertEquals("trial over 2000", calls.first { it.startsWith("trial over") })
        // When the trial ends, it reports its limit and the video no longer moves.
        assertFalse(playing())
    }

    @Test
    fun completionCountsDownToTheNextVideo() {
        player.setShowPlayNextLayout(true)
        play()
        // 10_100 ms is just past the 10 s length, so completion fires with position 10000.
        idleFor(10_100)
        assertTrue(calls.contains("complete 10000"))
        assertEquals(View.VISIBLE, find<View>(R.id.video_complete_layout).visibility)
        // The countdown to the next video can take a few seconds, so the wait is raised to 6000.
        await(6000) { calls.contains("next") }
    }

    @Test
    fun aDestroyedPlayerCountsDownNoMore() {
        player.setShowPlayNextLayout(true)
        play()
        idleFor(10_100)
        assertEquals(View.VISIBLE, find<View>(R.id.video_complete_layout).visibility)
        player.onDestroy()
        // Sleeps on the real clock and then runs pending looper work, so a countdown kept on
        // either clock has had time to fire; calls must still have no "next".
        Thread.sleep(3500)
        idle()
        assertFalse(calls.contains("next"))
    }

    @Test
    fun errorShowsRetryWhichPlaysAgain() {
        // "later" is not served yet, so playing it fails and shows the error layout.
        player.startVideo("later", null, 0)
        idleFor(20)
        assertEquals(View.VISIBLE, find<View>(R.id.video_play_error_layout).visibility)
        // Serving the video only now shows that retry starts a new load instead of reusing the
        // failed one.
        cloud("later" to VIDEO)
        click(R.id.play_error_btn)
        idle()
        assertTrue(playing())
    }

    @Test
    fun mobileDataAsksAndContinuePlays() {
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        play()
        // On mobile data the player asks before loading, so prepare has not been called yet.
        assertEquals(View.VISIBLE, find<View>(R.id.cc_video_view_network_state_layout).visibility)
        assertFalse(calls.contains("prepare"))
        click(R.id.cc_video_view_continue_play)
        idle()
        assertTrue(playing())
    }
}
