/*
 * Hosts the Java player in an activity under Robolectric, plays one video and then a second, trial
 * video, and prints every listener callback. The activity forwards resume, pause and destroy to
 * the player, so driving the activity's lifecycle is how the player is started and torn down.
 * Listeners are attached before startVideo. The test then taps the speed button and a row of its
 * panel the way a user would, waits for the trial-end callback, and destroys the activity.
 */
package cn.miteren.example

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.app
import cn.miteren.setNetwork
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.inter.ShareListener
import cn.miteren.videoplayer.inter.VideoStateListener
import cn.miteren.videoplayer.player.CCVideoPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The app's activity: its content is the Java player, and it passes its lifecycle on to it. */
class PlayerActivity : AppCompatActivity() {
    /**
     * lateinit: it is set in onCreate, so it may only be read once the activity has been created.
     */
    lateinit var player: CCVideoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = CCVideoPlayer(this)
        setContentView(player)
    }

    override fun onResume() { super.onResume(); player.onResume() }
    override fun onPause() { super.onPause(); player.onPause() }
    /**
     * The player is torn down before the activity's own onDestroy runs.
     */
    override fun onDestroy() { player.onDestroy(); super.onDestroy() }
}

/**
 * An app of the Java player library, under Robolectric: it plays a video of example/cloud, prints
 * every listener callback, and asserts nothing. Run it with
 *   mvn -B -q -Pexample test -Dexample=JavaPlayerExample -Dvideo=lesson1
 */
@RunWith(RobolectricTestRunner::class)
class JavaPlayerExample {
    private fun say(line: String) = println("[java player] $line")

    /** Lets the main looper run for this long, in step with the clock (the player's timers are real). */
    private fun run(ms: Long) {
        // Each pass runs looper work due in the next 16 ms and sleeps 16 ms of real time; with
        // Robolectric's clock moving 16 ms per pass, run(3000) takes 188 passes.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(16)
        }
    }

    @Test
    fun run() {
        val videoId = System.getProperty("video", "lesson1")
        System.setProperty("cc.cloud.dir", File("example/cloud").absolutePath)
        // Third-party set-up and the network type come before the activity is built, because
        // building it creates the player.
        app().initThirdSdk()
        setNetwork(ConnectivityManager.TYPE_WIFI)
        // setup() runs create, start and resume, so player is set and has had onResume by the next
        // line.
        val activity = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        val player = activity.get().player
        var hasNext = true
        var trialOver = false
        player.setVideoStateListener(object : VideoStateListener {
            override fun onInit() = say("onInit")
            override fun onStart() = say("onStart")
            override fun onPrepare() = say("onPrepare, duration ${player.videoDuration} ms")
            override fun onPlaying(position: Long) = say("onPlaying $position ms")
            override fun onComplete(position: Long) = say("onComplete $position ms")
            override fun onError() = say("onError")
            // Answers true on the first call and false on every later one, so this listener offers
            // at most one next video.
            override fun isHasNextVideo() = hasNext.also { hasNext = false; say("isHasNextVideo: $it") }
            override fun onStartNextVideo() {
                say("onStartNextVideo: lesson2 as a 3 s trial lesson")
                // The trailing arguments go with the log's 3 s trial; that trial's end is what
                // freeWathComplete reports.
                player.startVideo("lesson2", null, 0, true, 3000)
            }
            // Setting trialOver ends the wait loop further down and lets the test tear down.
            override fun freeWathComplete(position: Long) { say("freeWathComplete $position ms"); trialOver = true }
        })
        player.setShareListener(object : ShareListener {
            override fun shareFriend() = say("shareFriend")
            override fun sharePyq() = say("sharePyq")
            override fun shareWechatGroup() = say("shareWechatGroup")
            override fun shareFind() = say("shareFind")
            override fun shareCopyLink() = say("shareCopyLink")
        })
        player.setOnCollectClickListener { say("onClickCollect $it") }
        player.setShowPlayNextLayout(true)

        say("startVideo $videoId")
        player.startVideo(videoId, null, 0)
        // Three seconds for the first video to load and start before the taps.
        run(3000)

        // A user's taps: the speed button, then the panel's second row.
        val speed = player.findViewById<TextView>(R.id.cc_video_view_speed_text)
        // Opens the speed panel; run(300) lets its rows be laid out before one is looked up.
        speed.performClick()
        run(300)
        // Position 1 is the second row; !! throws if the panel has not bound that row yet.
        val row = player.findViewById<RecyclerView>(R.id.cc_video_view_speed_recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        say("speed ${speed.text}, at ${player.currentPosition} ms")
        // A second of playback shows how far the position moves at the newly chosen speed.
        run(1000)
        say("a second later at ${player.currentPosition} ms")

        // The only way out is freeWathComplete setting trialOver.
        while (!trialOver) run(100)
        say("destroying the player")
        // Pause and destroy reach the player only through PlayerActivity's forwarding.
        activity.pause().stop().destroy()
    }
}
