/*
 * Shared Robolectric helpers: app() and activity() point MyApplication's static context at the
 * current test's application, idle and idleFor drain the main looper, setNetwork fakes the active
 * connection, and await polls a condition while worker threads run. TestServer is one
 * MockWebServer for the whole run that records every request and answers through whatever the
 * latest serve call set; it sets miteren.api.baseUrl only when the object is first touched. cloud
 * writes a temp directory of video info and media files and publishes it as cc.cloud.dir.
 */
@file:Suppress("DEPRECATION")

package cn.miteren

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import cn.miteren.common.base.MyApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Robolectric makes a new application for each test, but MyApplication keeps the first one in a
 * static field (set once, as on a device): point it at this test's application.
 */
fun app(): MyApplication {
    val app = RuntimeEnvironment.getApplication() as MyApplication
    // The field is static, so set takes null as its receiver; getDeclaredField throws if no field
    // has that name.
    MyApplication::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
    return app
}

fun activity(): Activity {
    // Called first so the static context is already right while the activity is created.
    app()
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets ms of time pass on the main looper, frame by frame, so animations run through. */
fun idleFor(ms: Long) = repeat((ms / 16 + 1).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

/** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or null for no network. */
fun setNetwork(type: Int?) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null type sets no active network info at all, which is how "no network" is shown.
    shadowOf(manager).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
}

/** Runs the main looper until the condition holds, while other threads work. */
fun await(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        // Checked after the condition, so a condition that becomes true on the last pass still
        // passes.
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(5)
    }
}

/** The local server the API client is pointed at (its base-URL setting), one for the whole run. */
object TestServer {
    private val server = MockWebServer()
    val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Volatile because serve replaces it on the test thread while the dispatcher reads it on
     * server threads; before any serve, every request gets 404.
     */
    @Volatile private var respond: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return respond(request)
            }
        }
        server.start()
        System.setProperty("miteren.api.baseUrl", server.url("/").toString())
    }

    fun url(path: String) = server.url(path).toString()

    /** Answers each request with the JSON that the path's entry gives (404 for other paths). */
    fun serve(routes: Map<String, String>) = serve { request ->
        routes[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }

    fun serve(answer: (RecordedRequest) -> MockResponse) {
        // Clearing here means TestServer.requests holds only requests made since the latest serve,
        // which request counts in tests rely on.
        requests.clear()
        respond = answer
    }
}

/** A video of the CC stand-in's cloud: 10 s, two definitions. */
const val VIDEO = "duration=10000\nwidth=1280\nheight=720\ndefinitions=10:清晰,20:高清\n"

/** A new local cloud for the CC stand-in (see VideoCloud): each video's info, and media bytes. */
fun cloud(vararg videos: Pair<String, String>, mediaBytes: Int = 4096): File {
    val dir = Files.createTempDirectory("cloud").toFile()
    for ((id, info) in videos) {
        File(dir, "$id.properties").writeText(info)
        // The suffix comes from a format= entry in the info, else .mp4: VIDEO has none, so
        // cloud("v1" to VIDEO) writes v1.properties and a 4096-byte v1.mp4.
        val format = Regex("format=(\\S+)").find(info)?.groupValues?.get(1) ?: ".mp4"
        File(dir, id + format).writeBytes(ByteArray(mediaBytes) { it.toByte() })
    }
    System.setProperty("cc.cloud.dir", dir.path)
    return dir
}
