/*
 * Tests VideoCourseListAdapter inside a 600×2000 RecyclerView: headers that fetch their children
 * once through the get-more listener and then expand and collapse, leaf rows that format video and
 * live details, and which row shows as playing after a play click or an RxBus post. row() lets 600
 * ms pass before looking up a holder, so pending inserts, removals and rebinds have settled. JSON
 * fixtures become CourseListBean lists through courses().
 */
package cn.miteren.videoplayer.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.activity
import cn.miteren.common.utils.RxBus.RxBus
import cn.miteren.common.utils.RxBus.RxBusConstans
import cn.miteren.idleFor
import cn.miteren.network.bean.videoPlayer.CourseListBean
import cn.miteren.videoplayer.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun courses(json: String): MutableList<CourseListBean> = Gson().fromJson(json, object : TypeToken<MutableList<CourseListBean>>() {}.type)

@RunWith(RobolectricTestRunner::class)
class CourseListTest {
    private lateinit var adapter: VideoCourseListAdapter
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        val activity = activity()
        adapter = VideoCourseListAdapter(activity)
        list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list, FrameLayout.LayoutParams(600, 2000))
    }

    private fun row(position: Int): View {
        // 600 / 16 + 1 = 38 frames of 16 ms.
        idleFor(600)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id)

    private fun ids() = adapter.list.map { it.id }

    @Test
    fun headersAskForTheirChildrenExpandAndCollapse() {
        adapter.list = courses("""[{"id":"c1","name":"第一章"},{"id":"c2","name":"第二章"}]""")
        val asked = mutableListOf<String>()
        adapter.setOnGetMoreClickListener { parent ->
            asked += parent.id
            // Answers as a server would, inserting two leaves under the asked header.
            adapter.addChildrenData(parent, courses("""[{"id":"v1","isLeaf":1,"type":1},{"id":"v2","isLeaf":1,"type":1}]"""))
        }
        assertEquals("第一章", text(0, R.id.title_text).text.toString())
        row(0).performClick()
        // The first click asks for c1's children, which land right after it.
        assertEquals(listOf("c1", "v1", "v2", "c2"), ids())
        // An expanded header's fold arrow is turned 180°.
        assertEquals(180f, row(0).findViewById<View>(R.id.fold_img).rotation)
        row(0).performClick()
        // Collapsing removes the children again.
        assertEquals(listOf("c1", "c2"), ids())
        row(0).performClick()
        assertEquals(listOf("c1", "v1", "v2", "c2"), ids())
        // Re-expanding reused the children already fetched, so the listener was asked only once.
        assertEquals(listOf("c1"), asked)
    }

    @Test
    fun leavesShowTheirTimesLiveStatusAndWhatIsPlaying() {
        adapter.list = courses("""[
            {"id":"a","isLeaf":1,"type":1,"videoId":"vid1","total":"150","speedRate":"10%","spnum":3},
            {"id":"b","isLeaf":1,"type":1,"videoId":"vid2","total":"45","speedRate":"0%"},
            {"id":"c","isLeaf":1,"type":4,"status":0,"liveStartTime":"12-01 20:00"},
            {"id":"d","isLeaf":1,"type":4,"status":2}]""")
        // total is in seconds: 150 shows as whole minutes, 2, while 45, under a minute, shows in
        // seconds; speedRate comes first.
        assertEquals("10%/2分钟", text(0, R.id.time_text).text.toString())
        assertEquals("3人已学习", text(0, R.id.hint_text).text.toString())
        assertEquals("0%/45秒", text(1, R.id.time_text).text.toString())
        // A live row (type 4) with status 0 shows its start time and the 待直播 hint; status 2 shows
        // 已结束.
        assertEquals("12-01 20:00" to "待直播", text(2, R.id.time_text).text.toString() to text(2, R.id.hint_text).text.toString())
        assertEquals("已结束", text(3, R.id.hint_text).text.toString())

        val played = mutableListOf<String>()
        adapter.setOnPlayClickListener { videoId, position -> played += "$videoId@$position" }
        // The listener gets the videoId and adapter position; the clicked row then shows its
        // playing text instead of the play button.
        row(0).findViewById<View>(R.id.cleil_play_btn).performClick()
        assertEquals(listOf("vid1@0"), played)
        assertEquals(View.VISIBLE, text(0, R.id.cleil_playing_text).visibility)
        assertEquals(View.GONE, text(0, R.id.cleil_play_btn).visibility)

        // Posting a videoId on RxBus moves the playing mark to the row with that id and restores
        // row 0's play button.
        RxBus.getInstance().post(RxBusConstans.POSTCOURSEDETAILVIDEOID, "vid2")
        assertEquals(View.VISIBLE, text(1, R.id.cleil_playing_text).visibility)
        assertEquals(View.VISIBLE, text(0, R.id.cleil_play_btn).visibility)

        // A row bound again for another status shows none of the old row's texts.
        adapter.list = courses("""[{"id":"e","isLeaf":1,"type":4,"status":1}]""")
        assertEquals("", text(0, R.id.hint_text).text.toString())
    }

    @Test
    fun aPlayClickAfterRowsWereInsertedAboveMarksItsOwnRow() {
        adapter.list = courses("""[{"id":"c1"},{"id":"a","isLeaf":1,"type":1,"videoId":"vid1"}]""")
        val played = mutableListOf<String>()
        adapter.setOnPlayClickListener { videoId, position -> played += "$videoId@$position" }
        // The holder is taken now, while the leaf sits at position 1.
        val leaf = row(1)
        // What a header's expand does once its children arrive (a click here would meet the other tests' debounce).
        adapter.list[0].isExpanded = true
        adapter.addChildrenData(adapter.list[0], courses("""[{"id":"v1","isLeaf":1,"type":1}]"""))
        idleFor(600)
        leaf.findViewById<View>(R.id.cleil_play_btn).performClick()
        // The held view reports its current position 2 after the child was inserted above, not the
        // 1 it was bound at.
        assertEquals(listOf("vid1@2"), played)
        assertEquals(View.VISIBLE, text(2, R.id.cleil_playing_text).visibility)
    }
}
