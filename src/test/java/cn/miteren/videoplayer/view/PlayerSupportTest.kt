/*
 * Tests the player's smaller parts on their own in a bare activity: the speed and definition list
 * adapters, the gesture layout, the seek bar with time points, and the time formatter. The
 * top-level rows helper puts an adapter on a fresh list that fills the activity and returns each
 * row's text view. Tests call it again after a click so they read the rebound rows.
 */
package cn.miteren.videoplayer.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.activity
import cn.miteren.idleFor
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.adapter.DefinitionsAdapter
import cn.miteren.videoplayer.adapter.VideoSpeedAdapter
import cn.miteren.videoplayer.bean.DefinitionBean
import cn.miteren.videoplayer.bean.VideoPointBean
import cn.miteren.videoplayer.utils.PlayerUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lays the adapter out in a list of the activity and gives its rows. */
fun rows(activity: Activity, adapter: RecyclerView.Adapter<*>, textId: Int): List<TextView> {
    val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    list.adapter = adapter
    // At 400 by 1000 pixels every row of these short lists is laid out, so each position has a
    // view holder.
    activity.setContentView(list, FrameLayout.LayoutParams(400, 1000))
    idleFor(20)
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !! turns
    // that into a failure.
    return (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId) }
}

@RunWith(RobolectricTestRunner::class)
class PlayerSupportTest {
    /**
     * The color that marks the chosen or current row.
     */
    private val orange = Color.parseColor("#ff5200")

    @Test
    fun speedListMarksTheChosenSpeed() {
        val activity = activity()
        // 1.0f is the current speed, so the marked row is index 3, the 1.0X row.
        val adapter = VideoSpeedAdapter(activity, 1.0f)
        val chosen = mutableListOf<Float>()
        adapter.setOnItemClickListener { chosen += it }
        var rows = rows(activity, adapter, R.id.speed_text)
        assertEquals(listOf("2.0X", "1.5X", "1.25X", "1.0X", "0.75X"), rows.map { it.text.toString() })
        assertEquals(3, rows.indexOfFirst { it.currentTextColor == orange })
        // Clicking 1.5X reports 1.5 to the listener and moves the mark; afterwards only that row
        // is marked.
        rows[1].performClick()
        idleFor(20)
        rows = rows(activity, adapter, R.id.speed_text)
        assertEquals(listOf(1.5f), chosen)
        assertEquals(listOf(1), rows.indices.filter { rows[it].currentTextColor == orange })
    }

    @Test
    fun definitionListMarksTheCurrentDefinition() {
        val activity = activity()
        val adapter = DefinitionsAdapter(activity)
        // The second argument, 20, is the current definition code, so the second row is marked.
        adapter.setData(listOf(10 to "清晰", 20 to "高清").map { (code, name) ->
            DefinitionBean().apply { definitionCode = code; definitionName = name } }, 20)
        val chosen = mutableListOf<Int>()
        adapter.setOnItemClickListener { chosen += it.definitionCode }
        var rows = rows(activity, adapter, R.id.definition_text)
        assertEquals(listOf("清晰", "高清"), rows.map { it.text.toString() })
        assertEquals(listOf(Color.WHITE, orange), rows.map { it.currentTextColor })
        // Clicking the first row reports its code, 10, moves the mark there and turns the other
        // row white.
        rows[0].performClick()
        rows = rows(activity, adapter, R.id.definition_text)
        assertEquals(listOf(10), chosen)
        assertEquals(listOf(orange, Color.WHITE), rows.map { it.currentTextColor })
    }

    @Test
    fun gesturesReachTheirCallbacks() {
        val activity = activity()
        // The layout is 1000 by 600. The left side is taken at x=100 and the right side at x=900.
        val layout = VideoGestureRelativeLayout(activity)
        activity.setContentView(layout, FrameLayout.LayoutParams(1000, 600))
        idleFor(20)
        val calls = mutableListOf<String>()
        layout.setVideoGestureListener(object : VideoGestureRelativeLayout.VideoGestureListener {
            override fun onDown(e: MotionEvent) {}
            override fun onBrightnessGesture(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float) { calls += "brightness" }
            override fun onVolumeGesture(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float) { calls += "volume" }
            override fun onFF_REWGesture(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float) { calls += "seek ${e2.x - e1.x}" }
            override fun onSingleTapGesture(e: MotionEvent) { calls += "tap" }
            override fun onDoubleTapGesture(e: MotionEvent) { calls += "double tap" }
            override fun onEndFF_REW(e: MotionEvent) { calls += "seek end" }
            override fun onLongPress(e: MotionEvent) { calls += "long press" }
            override fun onLongPressUp(e: MotionEvent) { calls += "long press up" }
        })
        // Holds the down time of the current gesture, so every later event carries the time the
        // finger went down.
        var down = 0L
        fun touch(action: Int, x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            if (action == MotionEvent.ACTION_DOWN) down = now
            layout.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0))
            // Idling 10 ms after each event lets posted gesture messages run.
            idleFor(10)
        }
        fun swipe(x1: Float, y1: Float, x2: Float, y2: Float) {
            touch(MotionEvent.ACTION_DOWN, x1, y1)
            touch(MotionEvent.ACTION_MOVE, x2, y2)
            touch(MotionEvent.ACTION_UP, x2, y2)
            // Waiting 400 ms after a swipe lets any pending tap detection time out before the next
            // gesture.
            idleFor(400)
        }
        // An upward swipe on the left gives brightness, and a downward swipe on the right gives
        // volume.
        swipe(100f, 400f, 100f, 200f)
        swipe(900f, 200f, 900f, 400f)
        // A mostly horizontal swipe of 300 px to the right gives a seek with a difference of 300,
        // then a seek end on release.
        swipe(300f, 300f, 600f, 320f)
        // A single tap confirmed after the 400 ms wait counts once, as a tap.
        touch(MotionEvent.ACTION_DOWN, 500f, 300f)
        touch(MotionEvent.ACTION_UP, 500f, 300f)
        idleFor(400)
        // Two taps 60 ms apart make one double tap, and neither counts as a single tap.
        touch(MotionEvent.ACTION_DOWN, 500f, 300f)
        touch(MotionEvent.ACTION_UP, 500f, 300f)
        idleFor(60)
        touch(MotionEvent.ACTION_DOWN, 500f, 300f)
        touch(MotionEvent.ACTION_UP, 500f, 300f)
        idleFor(400)
        // Holding down for 800 ms gives a long press, and releasing gives a long press up.
        touch(MotionEvent.ACTION_DOWN, 500f, 300f)
        idleFor(800)
        touch(MotionEvent.ACTION_UP, 500f, 300f)
        assertEquals(listOf("brightness", "volume", "seek 300.0", "seek end", "tap", "double tap", "long press", "long press up"), calls)
    }

    @Test
    fun seekBarMarksItsPointsAtTheirSeconds() {
        val activity = activity()
        val bar = VideoPointSeekBar(activity)
        // Padding is cleared so that positions run straight across the 1000 px width.
        bar.setPadding(0, 0, 0, 0)
        activity.setContentView(bar, FrameLayout.LayoutParams(1000, 40))
        idleFor(20)
        bar.max = 100_000
        // max is in milliseconds and a point's time is in seconds. 25 s of 100 s is a quarter of
        // 1000 px, which is 250.
        assertEquals(250f, bar.getProgressWidth(25))
        bar.setTimePointData(listOf(25, 50).map { VideoPointBean.Data().apply { Time = it } })
        val marks = mutableListOf<Float>()
        // A canvas that records the x of each circle shows where the marks are drawn.
        val canvas = object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { marks += cx }
        }
        bar.draw(canvas)
        assertEquals(listOf(250f, 500f), marks)
        marks.clear()
        // null clears the points, so nothing is drawn.
        bar.setTimePointData(null)
        bar.draw(canvas)
        assertEquals(listOf<Float>(), marks)
    }

    @Test
    fun lengthToTimeGivesHoursMinutesSeconds() {
        // Milliseconds are cut down to whole seconds: 59_999 ms gives 59 s, and 3_723_000 ms is 1
        // h 2 min 3 s.
        assertEquals("00:00:00", PlayerUtils.lengthTotime(0))
        assertEquals("00:00:59", PlayerUtils.lengthTotime(59_999))
        assertEquals("01:02:03", PlayerUtils.lengthTotime(3_723_000))
    }
}
