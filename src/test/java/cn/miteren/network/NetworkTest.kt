/*
 * Tests the NetworkHelper calls against TestServer, how BaseSubscriber routes results, and the
 * request cache. Each test starts with WiFi on and the cache cleared. run subscribes a Recorder
 * and drives the main looper until the recorder has seen one result or completion; tests expecting
 * a second emission await it themselves. Answers are set per step with TestServer.serve, which
 * also resets the request list, so request counts below count only since the latest serve.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.network

import android.content.Context
import android.net.ConnectivityManager
import cn.miteren.TestServer
import cn.miteren.app
import cn.miteren.await
import cn.miteren.common.base.BaseView
import cn.miteren.common.utils.SharedPreferencesUtil
import cn.miteren.network.apiHelper.NetworkHelper
import cn.miteren.network.bean.BaseBean
import cn.miteren.network.bean.videoPlayer.CourseListBean
import cn.miteren.network.bean.videoPlayer.LearnDetailBean
import cn.miteren.network.networkCache.CacheNetWorkUtil
import cn.miteren.network.networkCache.CacheRequestData
import cn.miteren.network.networkCache.NetworkCacheUtils
import cn.miteren.setNetwork
import com.google.gson.JsonParser
import io.reactivex.Flowable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.adapter.rxjava2.Result
import java.net.ConnectException

/**
 * Records loading and toast calls as strings so their order can be asserted.
 */
class RecordingView : BaseView {
    val calls = mutableListOf<String>()
    override fun showLoading() { calls += "showLoading" }
    override fun hideLoading() { calls += "hideLoading" }
    override fun showToast(msg: String?) { calls += "toast $msg" }
    override fun finishThisActivity(resultCode: Int) {}
    override fun getContext(): Context = app()
}

/** Records what BaseSubscriber hands on. */
class Recorder<T>(view: BaseView? = null, cache: CacheRequestData? = null, showLoad: Boolean = false) :
    BaseSubscriber<T>(view, cache, showLoad) {
    val data = mutableListOf<T>()
    val errors = mutableListOf<Throwable?>()
    /**
     * Volatile because it is set on whichever thread delivers the result and read by await on the
     * test thread.
     */
    @Volatile var done = false
    override fun onSuccessData(t: T) { data += t }
    /**
     * Calling super keeps the base error handling, which can show a toast through the view.
     */
    override fun onErrorData(e: Throwable?) { errors += e; super.onErrorData(e) }
    override fun onComplete() { super.onComplete(); done = true }
    /**
     * done is set on the first result, so run returns after one emission even if more follow.
     */
    override fun onNext(result: Result<T>) { super.onNext(result); done = true }
}

const val LEARN_PATH = "/shelves/commodity/getProductTreeNodeSpeedStat"

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Before
    fun setUp() {
        app()
        setNetwork(ConnectivityManager.TYPE_WIFI)
        CacheNetWorkUtil<Any>().clearAllNetCatch()
    }

    private fun <T> run(flowable: Flowable<Result<T>>, recorder: Recorder<T> = Recorder()): Recorder<T> {
        flowable.subscribeWith(recorder)
        await { recorder.done }
        return recorder
    }

    @Test
    fun theFourCallsSendTheirPathsParametersAndToken() {
        SharedPreferencesUtil.saveData("token", "t0k")
        // %s is replaced by each path's body JSON.
        val ok = """{"code":1000,"msg":"ok","body":%s}"""
        TestServer.serve(mapOf(
            "/shelves/my/v2/lesson/authorize" to ok.format("""{"code":"C9"}"""),
            "/resource/lesson" to ok.format("{}"),
            "/shelves/commodity/getProductTreeNodes" to ok.format("""[{"id":"n1","isLeaf":1,"type":1,"videoId":"v1"}]"""),
            LEARN_PATH to ok.format("""[{"speedRate":"50%","spnum":3,"total":90,"status":2}]""")))

        assertEquals("C9", run(NetworkHelper.getProductCode("p1", "u1")).data.single().body.code)
        assertTrue(run(NetworkHelper.getProductDetail("C9")).data.single().isSuccess)
        val course = run(NetworkHelper.getCourseList("c1", "", "chapter", "", "n0", null, "s1")).data.single().body.single()
        assertEquals("v1", course.videoId)
        assertEquals(90, run(NetworkHelper.getLearnDetail(listOf(course))).data.single().body.single().total)

        // The four requests in call order, since serve cleared the list and each run waited for
        // its result.
        val (code, detail, list, learn) = TestServer.requests
        assertEquals("p1", code.requestUrl!!.queryParameter("productId"))
        assertEquals("u1", code.requestUrl!!.queryParameter("unitId"))
        assertEquals("true", detail.requestUrl!!.queryParameter("flag"))
        assertEquals("C9", detail.requestUrl!!.queryParameter("code"))
        // The body has only these five keys; skuId is -1 though no argument is, and the arguments
        // left empty or null add no other keys. Comparing parsed JSON ignores key order and
        // spacing.
        assertEquals(JsonParser.parseString("""{"commodityId":"c1","nodeId":"n0","nodeType":"chapter","skuId":"-1","supplierId":"s1"}"""),
            JsonParser.parseString(list.body.readUtf8()))
        assertEquals("POST", learn.method)
        assertEquals("v1", JsonParser.parseString(learn.body.readUtf8()).asJsonObject["productTreeNodes"].asJsonArray[0].asJsonObject["videoId"].asString)
        // Every call carries the saved token after the Thor prefix.
        TestServer.requests.forEach { assertEquals("Thor t0k", it.getHeader("authorization")) }
    }

    @Test
    fun subscriberRoutesSuccessHttpErrorsAndFailuresAndShowsLoading() {
        val view = RecordingView()
        TestServer.serve(mapOf(LEARN_PATH to """{"code":1000,"body":[]}"""))
        // With showLoad true the view gets showLoading and then hideLoading as its first calls.
        val success = run(NetworkHelper.getLearnDetail(emptyList()), Recorder(view, null, true))
        assertEquals(1, success.data.size)
        assertEquals(listOf("showLoading", "hideLoading"), view.calls.take(2))

        TestServer.serve { MockResponse().setResponseCode(500) }
        val serverError = run(NetworkHelper.getLearnDetail(emptyList()), Recorder(view))
        assertTrue(serverError.data.isEmpty())
        // An HTTP 500 reaches onErrorData with null, not an exception.
        assertEquals(listOf<Throwable?>(null), serverError.errors)

        TestServer.serve { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        val failure = run(NetworkHelper.getLearnDetail(emptyList()), Recorder(view))
        assertTrue(failure.data.isEmpty())
        assertTrue(failure.errors.single() is java.io.IOException)
        // The dropped connection is passed on as an IOException without any toast.
        assertTrue(view.calls.none { it.startsWith("toast") })

        failure.onErrorData(ConnectException())
        // A ConnectException alone produces the not-connected toast.
        assertEquals("toast 网络未连接~", view.calls.last())
    }

    /**
     * overTime is how long in ms a cached answer counts as fresh; -1 makes it expired at once. The
     * same call each time maps to the same cache entry.
     */
    private fun learnDetail(overTime: Long): Pair<Flowable<Result<BaseBean<List<LearnDetailBean>>>>, CacheRequestData> {
        val flowable = NetworkHelper.getLearnDetail(listOf<CourseListBean>())
        return flowable to NetworkCacheUtils.getCacheUrl(false, flowable, overTime)
    }

    @Test
    fun requestCacheServesFreshDataRefreshesExpiredDataAndServesStaleDataOffline() {
        TestServer.serve(mapOf(LEARN_PATH to """{"code":1000,"body":[{"spnum":1}]}"""))
        val (first, fresh) = learnDetail(60_000)
        assertTrue(fresh.httpUrl.endsWith(LEARN_PATH))
        // The cache records the full generic response type, with BaseBean as its raw type.
        assertEquals(BaseBean::class.java, (fresh.type as java.lang.reflect.ParameterizedType).rawType)
        run(first, Recorder(null, fresh))
        val (second, _) = learnDetail(60_000)
        val cached = run(second, Recorder(null, fresh))
        // The second call was answered from the fresh cache: the server still saw one request.
        assertEquals(1, TestServer.requests.size)
        assertEquals(1, cached.data.single().body.single().spnum)

        CacheNetWorkUtil<Any>().clearAllNetCatch()
        TestServer.serve(mapOf(LEARN_PATH to """{"code":1000,"body":[{"spnum":2}]}"""))
        // Expired at once, but still stored after this fetch.
        val (third, expired) = learnDetail(-1)
        run(third, Recorder(null, expired))
        setNetwork(null)
        val (offline, _) = learnDetail(-1)
        // Offline, the stale spnum 2 entry is served and no request is made.
        assertEquals(2, run(offline, Recorder(null, expired)).data.single().body.single().spnum)
        assertEquals(1, TestServer.requests.size)

        setNetwork(ConnectivityManager.TYPE_WIFI)
        TestServer.serve(mapOf(LEARN_PATH to """{"code":1000,"body":[{"spnum":3}]}"""))
        val (online, _) = learnDetail(-1)
        // Online with an expired entry, the cached spnum 2 comes first and the network answer
        // spnum 3 follows as a second item, one request since the last serve.
        val refreshed = run(online, Recorder(null, expired))
        // run returned after the first item, so wait here for the second.
        await { refreshed.data.size == 2 }
        assertEquals(listOf(2, 3), refreshed.data.map { it.body.single().spnum })
        assertEquals(1, TestServer.requests.size)
    }

    @Test
    fun failedResponsesAreNotCached() {
        TestServer.serve(mapOf(LEARN_PATH to """{"code":0,"msg":"no","body":[]}"""))
        val (first, cache) = learnDetail(60_000)
        run(first, Recorder(null, cache))
        // A code-0 answer leaves nothing in the cache for this request.
        assertNull(CacheNetWorkUtil<Any>().getUrlCacheData(cache).data)
    }
}
