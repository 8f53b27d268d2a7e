/*
 * Tests two presenters against TestServer, which answers requests by path. CoursePage is a fake
 * VideoPlayerView that writes each callback into calls; the tests call a VideoPlayerPresenter
 * method, poll with await until a callback arrives, then check the callbacks and the requests the
 * server recorded. The course-list test also checks that learning stats are merged into nodes by
 * position and that a repeated node list is answered from the network cache, which setUp empties
 * for each test. The handout test runs DownloadHandoutPresenter and records the device events it
 * sends through a React context.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.videoplayer.persenter

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import cn.miteren.TestServer
import cn.miteren.app
import cn.miteren.await
import cn.miteren.common.utils.FileUtil
import cn.miteren.network.bean.videoPlayer.CourseListBean
import cn.miteren.network.bean.videoPlayer.ProductDetailBean
import cn.miteren.network.networkCache.CacheNetWorkUtil
import cn.miteren.setNetwork
import cn.miteren.videoplayer.inter.VideoPlayerView
import cn.miteren.videoplayer.react.SimpleEventEmitter
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

class CoursePage : VideoPlayerView {
    /**
     * Callbacks in the order they arrived, written as text so one assertion can check both kind
     * and order.
     */
    val calls = mutableListOf<String>()
    /**
     * Set on every course-list callback; tests reset it to null and wait for it to be set again.
     */
    var courses: List<CourseListBean>? = null
    override fun getDetailSuccess(detailBean: ProductDetailBean?) { calls += "detail" }
    override fun getCourseListSuccess(data: List<CourseListBean>, listBean: CourseListBean?, isFirst: Boolean) {
        courses = data
        // The record holds the isFirst flag and the parent id (null for a top-level list), so a
        // test can tell a first load from a child load.
        calls += "courses first=$isFirst parent=${listBean?.id}"
    }
    override fun showLoading() {}
    override fun hideLoading() {}
    override fun showToast(msg: String?) { calls += "toast $msg" }
    override fun finishThisActivity(resultCode: Int) {}
    override fun getContext(): Context = app()
}

@RunWith(RobolectricTestRunner::class)
class PresentersTest {
    @Before
    fun setUp() {
        app()
        setNetwork(ConnectivityManager.TYPE_WIFI)
        // Empties the network cache, so a response cached by an earlier test cannot answer this
        // one.
        CacheNetWorkUtil<Any>().clearAllNetCatch()
    }

    @Test
    fun productCodeLeadsToTheDetailAndAFailureShowsItsMessage() {
        TestServer.serve(mapOf(
            "/shelves/my/v2/lesson/authorize" to """{"code":1000,"body":{"code":"C7"}}""",
            "/resource/lesson" to """{"code":1000,"body":{}}"""))
        val page = CoursePage()
        // On success the authorize reply's body.code is passed on as the "code" query parameter of
        // the next request, and only getDetailSuccess reaches the page.
        VideoPlayerPresenter(page).getProductCode("p", "u")
        await { page.calls.isNotEmpty() }
        assertEquals(listOf("detail"), page.calls)
        assertEquals("C7", TestServer.requests.last().requestUrl!!.queryParameter("code"))

        // A non-1000 code stops the chain: the page gets a toast with the reply's msg, and the
        // lesson request is never made.
        TestServer.serve(mapOf("/shelves/my/v2/lesson/authorize" to """{"code":4001,"msg":"未购买"}"""))
        page.calls.clear()
        VideoPlayerPresenter(page).getProductCode("p", "u")
        await { page.calls.isNotEmpty() }
        assertEquals(listOf("toast 未购买"), page.calls)
        assertEquals(1, TestServer.requests.size)
    }

    @Test
    fun courseListIsMergedWithLearnStatsByIndex() {
        TestServer.serve(mapOf(
            "/shelves/commodity/getProductTreeNodes" to """{"code":1000,"body":[{"id":"a","total":"1"},{"id":"b","total":"2"}]}""",
            "/shelves/commodity/getProductTreeNodeSpeedStat" to
                """{"code":1000,"body":[{"speedRate":"10%","spnum":5,"total":300,"status":2},null]}"""))
        val page = CoursePage()
        VideoPlayerPresenter(page).getCourseListFirst("1", "prod", "chapter", "", "n", "g")
        await { page.courses != null }
        assertEquals(listOf("courses first=true parent=null"), page.calls)
        // The body is cloned before it is read, so the recorded request keeps its bytes.
        val asked = TestServer.requests.first { it.path!!.endsWith("getProductTreeNodes") }.body.clone().readUtf8()
        // The first-level request carries the commodity id and a depth of "1".
        assertTrue(asked, asked.contains("\"commodityId\":\"prod\"") && asked.contains("\"depth\":\"1\""))
        val (a, b) = page.courses!!
        assertEquals("10%" to 5, a.speedRate to a.spnum)
        // The stat's numeric total 300 becomes the text "300" on the node, and its speedRate,
        // spnum and status are copied as well.
        assertEquals("300" to 2, a.total to a.status)
        assertEquals("2", b.total)
        // Nodes from a first-level load are marked outer layer; children loaded later are not.
        assertTrue(a.isOuterLayer && b.isOuterLayer)

        // Another list of nodes gets its own stats; the same list again is answered from the cache.
        val parent = page.courses!![0]
        val children = """{"code":1000,"body":[{"id":"c1"},{"id":"c2"},{"id":"c3"}]}"""
        TestServer.serve(mapOf("/shelves/commodity/getProductTreeNodes" to children,
            "/shelves/commodity/getProductTreeNodeSpeedStat" to """{"code":1000,"body":[{"total":1},{"total":2},{"total":3}]}"""))
        // The first pass is served both endpoints. The second pass is served only the node list,
        // so totals of 1, 2 and 3 can only come from the cache kept for that list.
        repeat(2) {
            page.courses = null
            VideoPlayerPresenter(page).getChildCourseList(parent, "prod", "", "g")
            await { page.courses != null }
            assertEquals(listOf("1", "2", "3"), page.courses!!.map { it.total })
            TestServer.serve(mapOf("/shelves/commodity/getProductTreeNodes" to children))
        }
        // A child load reports isFirst false and the clicked node's id, "a", as its parent.
        assertEquals("courses first=false parent=a", page.calls.last())
        assertFalse(page.courses!![0].isOuterLayer)

        // Fewer stats than nodes: a node without one stays as it was.
        TestServer.serve(mapOf("/shelves/commodity/getProductTreeNodes" to """{"code":1000,"body":[{"id":"d1"},{"id":"d2","total":"7"}]}""",
            "/shelves/commodity/getProductTreeNodeSpeedStat" to """{"code":1000,"body":[{"total":1}]}"""))
        page.courses = null
        VideoPlayerPresenter(page).getChildCourseList(parent, "prod", "", "g")
        await { page.courses != null }
        // With one stat for two nodes, "d1" takes total 1 and "d2" keeps its "7".
        assertEquals(listOf("1", "7"), page.courses!!.map { it.total })
    }

    @Test
    fun handoutDownloadReportsProgressCompletionAndErrorsToJs() {
        val app = app()
        // External storage is reported as mounted, which the presenter checks before it writes to
        // FileUtil.handoutPath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val events = mutableListOf<Pair<String, Any?>>()
        val context = ReactApplicationContext(app)
        context.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, data -> events += name to data })
        val presenter = DownloadHandoutPresenter(SimpleEventEmitter(context))
        // The target file is deleted first, because a leftover copy would make the first download
        // report the already-downloaded error.
        val file = File(FileUtil.handoutPath, "h.pdf").apply { delete() }
        TestServer.serve { MockResponse().setBody("x".repeat(40_000)) }

        presenter.downloadHandout(TestServer.url("/files/h.pdf"), "h.pdf")
        // Waits until an event other than progress arrives, which means the download has ended.
        await { events.isNotEmpty() && events.last().first != "onDownloadHandoutsProgress" }
        assertEquals("onDownloadHandoutsComplete" to null, events.last())
        // The event just before completion reports progress 100, and the complete event carries no
        // data.
        assertEquals(100, events[events.size - 2].second)
        assertEquals(40_000L, file.length())

        events.clear()
        presenter.downloadHandout(TestServer.url("/files/h.pdf"), "h.pdf")
        // Asking for a file that already exists reports the error at once, with no await, so this
        // check makes no request.
        assertEquals(listOf("onDownloadHandoutsError" to "文件已下载"), events)

        events.clear()
        TestServer.serve { MockResponse().setResponseCode(404) }
        presenter.downloadHandout(TestServer.url("/files/none.pdf"), "none.pdf")
        await { events.isNotEmpty() }
        assertEquals(listOf("onDownloadHandoutsError" to "文件下载失败"), events)
        // A failed download leaves no file behind under the requested name.
        assertFalse(File(FileUtil.handoutPath, "none.pdf").exists())
    }
}
