/*
 * Tests the video download layer under Robolectric. VideoDownLoadUtils starts, pauses, resumes and
 * deletes downloads, and each test checks the status read through DLDBTools, the files on disk,
 * VideoDownloadController's two lists and the device events sent to JS. setUp serves three videos
 * through cloud, puts the device on Wi-Fi, hooks a ReactApplicationContext whose
 * RCTDeviceEventEmitter records every event, and empties all downloads; tearDown empties them
 * again. The assertions pair the status numbers with their states: 100 waiting, 200 downloading,
 * 300 paused, 400 finished and -1 no record. Copies finish later than the call that starts them,
 * so the tests poll with await.
 */
@file:Suppress("DEPRECATION")

package cn.miteren.videoplayer.download

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import cn.miteren.VIDEO
import cn.miteren.app
import cn.miteren.await
import cn.miteren.cloud
import cn.miteren.idle
import cn.miteren.setNetwork
import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.download.database.DLDBTools
import cn.miteren.videoplayer.react.VideoDownloadEventEmitter
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Deletes every download, as a user would, so each test starts with none. */
fun clearDownloads() = runBlocking<Unit> {
    // Works from the stored records rather than the controller's lists, so rows left behind by an
    // ended process are removed too; each id goes through both delete calls because a row may be
    // in either state.
    for (info in DLDBTools.getAll()) {
        VideoDownLoadUtils.deleteDownLoading(info.videoId)
        VideoDownLoadUtils.deleteDownloaded(info.videoId)
    }
    // Rebuilds the controller's lists from the now empty records, the same reload that
    // theListsSurviveARestart relies on.
    VideoDownloadController.init()
}

/**
 * Each test runs in a fresh Robolectric application, but downloads live in the app's records and
 * files, so setUp and tearDown both clear them.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /** Device events JS receives: name and the download's videoId and status. */
    private val events = CopyOnWriteArrayList<Triple<String, String, Int>>()

    @Before
    fun setUp() {
        // The application and its third-party SDKs are set up before anything reads the network or
        // the records.
        val app = app()
        app.initThirdSdk()
        network(ConnectivityManager.TYPE_WIFI)
        // "big" differs from the others only in the text after VIDEO, which makes its copy end in
        // ".pcm"; every test that reads its file passes that suffix to file().
        cloud("small" to VIDEO, "big" to VIDEO + "format=.pcm\n", "other" to VIDEO, mediaBytes = 400_000)
        val reactContext = ReactApplicationContext(app)
        // The emitter is registered on the context before VideoDownloadEventEmitter is built on
        // it, so every event the controller sends lands in this lambda.
        reactContext.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, data ->
            val map = data as JavaOnlyMap
            // Each event must carry a JavaOnlyMap with a videoId and a downloadStatus, or the cast
            // or the read fails the test.
            events += Triple(name, map.getString("videoId"), map.getInt("downloadStatus"))
        })
        VideoDownloadController.eventEmitter = VideoDownloadEventEmitter(reactContext)
        // Clearing first and then emptying the log matters: deleting leftover downloads sends
        // onDownloadCancel events, and those would otherwise show up in the next assertions.
        clearDownloads()
        events.clear()
    }

    @After
    fun tearDown() = clearDownloads()

    /** Sets the networks (the first one active) and tells the app, as the system does. */
    private fun network(vararg types: Int) {
        // Calling network() with no types passes null, which the tests use as the device being
        // offline.
        setNetwork(types.firstOrNull())
        val manager = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Old networks are dropped first, so each call describes the whole set of connections
        // rather than adding to the last one.
        shadowOf(manager).clearAllNetworks()
        for (type in types) {
            // Each network id is its type plus one, so ids stay distinct: TYPE_MOBILE (0) becomes
            // 1 and TYPE_WIFI (1) becomes 2.
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(type + 1),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        }
        // The broadcast goes out, and idle() runs the app's receivers before the caller asserts;
        // the service test depends on that order.
        app().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    /**
     * Returns the status stored for the id, or -1 when the record is gone.
     */
    private fun status(id: String) = DLDBTools.checkDownloadStatus(id)

    /**
     * Searches both lists, because a download's path is needed while it runs and after it
     * finishes; first throws if the id is in neither list. The path is downloadPath plus the
     * suffix, ".mp4" unless given.
     */
    private fun file(id: String, format: String = ".mp4") =
        File(VideoDownloadController.downloadedList.plus(VideoDownloadController.downloadingList)
            .first { it.downloadInfo.videoId == id }.downloadInfo.downloadPath + format)

    @Test
    fun aDownloadCopiesTheVideoAndMovesToTheDownloadedList() = runBlocking<Unit> {
        // startDownload returns true for a new id, and the row is already at 200 when it returns.
        assertTrue(VideoDownLoadUtils.startDownload("big", "code", "第一课"))
        assertEquals(200, status("big"))
        await { status("big") == 400 }
        val file = file("big", ".pcm")
        assertEquals(file.path, VideoDownLoadUtils.checkDownloaded("big"))
        // The copy is longer than the 400_000 media bytes that setUp passed to cloud.
        assertTrue(file.length() > 400_000)
        assertEquals(listOf("big"), VideoDownLoadUtils.getDownloadedData()!!.map { it.videoId })
        assertEquals(listOf<String?>(), VideoDownLoadUtils.getDownloadingData()!!.map { it.videoId })
        assertTrue(events.contains(Triple("onDownloadStart", "big", 200)))
        assertTrue(events.any { it.first == "onDownloadProgress" })
        assertEquals(Triple("onDownloadSuccess", "big", 400), events.last())
        // Starting an id that has already finished is refused.
        assertFalse(VideoDownLoadUtils.startDownload("big", "code", "第一课"))
    }

    @Test
    fun aSecondDownloadWaitsForTheFirst() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("big", "", "1")
        VideoDownLoadUtils.startDownload("other", "", "2")
        // Only one download runs at a time: the second is queued at 100 and announced with
        // onDownloadWait.
        assertEquals(200 to 100, status("big") to status("other"))
        assertTrue(events.contains(Triple("onDownloadWait", "other", 100)))
        // Unfinished downloads are no local copy, and looking them up keeps their records.
        assertEquals("" to "", VideoDownLoadUtils.checkDataForLocal("big") to VideoDownLoadUtils.checkDataForLocal("other"))
        assertEquals(200 to 100, status("big") to status("other"))
        // "other" reaches 400 only after "big" finishes, which is why the downloaded list is in
        // start order.
        await { status("other") == 400 }
        assertEquals(file("other").path, VideoDownLoadUtils.checkDataForLocal("other"))
        assertEquals(listOf("big", "other"), VideoDownLoadUtils.getDownloadedData()!!.map { it.videoId })
    }

    @Test
    fun pauseStopsTheCopyAndResumeFinishesIt() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("big", "", "1")
        // Waits until bytes exist on disk, so the pause hits a copy that is in progress.
        await { file("big", ".pcm").length() > 0 }
        assertTrue(VideoDownLoadUtils.pauseDownload("big"))
        assertEquals(300, status("big"))
        assertTrue(events.contains(Triple("onDownloadStop", "big", 300)))
        // Two lengths taken 100 ms apart must match, which shows that the copy stopped rather than
        // just slowed.
        Thread.sleep(100)
        val length = file("big", ".pcm").length()
        Thread.sleep(100)
        assertEquals(length, file("big", ".pcm").length())
        // For an unfinished download checkDownloaded gives the status as text, here "300", instead
        // of a path.
        assertEquals("300", VideoDownLoadUtils.checkDownloaded("big"))
        assertTrue(VideoDownLoadUtils.resumeDownload("big"))
        await { status("big") == 400 }
        // Pausing a finished download returns false.
        assertFalse(VideoDownLoadUtils.pauseDownload("big"))
    }

    @Test
    fun stopAllAndStartAll() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("big", "", "1")
        VideoDownLoadUtils.startDownload("other", "", "2")
        // Every download is paused, the waiting one included, so both rows read 300.
        VideoDownLoadUtils.stopAllDownload()
        assertEquals(300 to 300, status("big") to status("other"))
        VideoDownLoadUtils.startAllDownload()
        // startAll keeps the one-at-a-time rule: the first row runs again at 200 and the second
        // goes back to waiting at 100.
        assertEquals(200 to 100, status("big") to status("other"))
        await { status("other") == 400 }
    }

    @Test
    fun startAllAfterARestartFinishesARowLeftRunningAndAWaitingOne() = runBlocking<Unit> {
        // The app's process ended with "big" downloading and "other" waiting.
        for ((id, status) in listOf("big" to 200, "other" to 100)) {
            // The rows are written straight to the records, as a process that ended mid-download
            // would leave them, without going through startDownload.
            DLDBTools.insertDownloadInfo(DownloadInfo(id, "", id).apply { downloadStatus = status })
        }
        VideoDownloadController.init()
        VideoDownLoadUtils.startAllDownload()
        // Both rows finish even though "big" was stored as already downloading, so startAll picks
        // up a 200 row as well as a 100 one.
        await { status("big") == 400 && status("other") == 400 }
        for ((id, format) in listOf("big" to ".pcm", "other" to ".mp4")) {
            val length = file(id, format).length()
            assertTrue(length > 400_000)
            // The fileLength stored on the row is the real size of the finished file.
            assertEquals(DLDBTools.getDownloadInfoByVideoId(id)!!.fileLength, length)
        }
    }

    @Test
    fun deletingRemovesTheFileTheRowAndTheEntry() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("small", "", "1")
        await { status("small") == 400 }
        VideoDownLoadUtils.startDownload("big", "", "2")
        // "big" is paused before it is deleted, so the partial ".pcm" file exists and
        // deleteDownLoading has something to remove.
        VideoDownLoadUtils.pauseDownload("big")
        val done = file("small")
        val partial = file("big", ".pcm")
        VideoDownLoadUtils.deleteDownLoading("big")
        VideoDownLoadUtils.deleteDownloaded("small")
        // A null id is accepted without throwing, and nothing else changes.
        VideoDownLoadUtils.deleteDownloaded(null)
        assertFalse(done.exists() || partial.exists())
        // Both rows are gone, both lists are empty and each deletion sent onDownloadCancel.
        assertEquals(-1 to -1, status("small") to status("big"))
        assertTrue(VideoDownloadController.downloadingList.isEmpty() && VideoDownloadController.downloadedList.isEmpty())
        assertTrue(events.any { it.first == "onDownloadCancel" && it.second == "big" })
        assertTrue(events.any { it.first == "onDownloadCancel" && it.second == "small" })
    }

    @Test
    fun checkDownloadedGivesThePathTheStatusOrMinusOne() = runBlocking<Unit> {
        // An id with no record gives "-1".
        assertEquals("-1", VideoDownLoadUtils.checkDownloaded("small"))
        VideoDownLoadUtils.startDownload("small", "", "1")
        await { status("small") == 400 }
        val file = file("small")
        assertEquals(file.path, VideoDownLoadUtils.checkDataForLocal("small"))
        // The file is removed behind the app's back.
        file.delete()
        // When the file is missing, checkDownloaded still reports the stored "400", but after that
        // call the record is gone and checkDataForLocal returns "".
        assertEquals("400", VideoDownLoadUtils.checkDownloaded("small"))
        assertEquals(-1, status("small"))
        assertEquals("", VideoDownLoadUtils.checkDataForLocal("small"))
    }

    @Test
    fun canDownloadFollowsTheNetworkAndTheWarningSetting() {
        network()
        // With no network, downloading is refused.
        assertFalse(VideoDownLoadUtils.canDownload())
        network(ConnectivityManager.TYPE_MOBILE)
        // On mobile data it is refused too, and once the looper runs a dialog is showing.
        assertFalse(VideoDownLoadUtils.canDownload())
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        network(ConnectivityManager.TYPE_WIFI)
        // Only Wi-Fi allows a download without asking.
        assertTrue(VideoDownLoadUtils.canDownload())
    }

    @Test
    fun theServiceResumesAPausedDownloadWhenWifiComesBack() = runBlocking<Unit> {
        // The service must be created before the network changes, because the resume on Wi-Fi is
        // done by the service.
        val service = Robolectric.buildService(VideoDownloadService::class.java).create()
        VideoDownLoadUtils.startDownload("big", "", "1")
        VideoDownLoadUtils.pauseDownload("big")
        // Losing the network leaves a paused download paused at 300.
        network()
        assertEquals(300, status("big"))
        network(ConnectivityManager.TYPE_WIFI)
        // The broadcast sent by network() is enough for the service to set the paused row running
        // again at 200.
        assertEquals(200, status("big"))
        // Wi-Fi with mobile data connected too.
        VideoDownLoadUtils.pauseDownload("big")
        network()
        // Wi-Fi comes first here, so it is the active network while mobile data is also connected,
        // and the download still resumes.
        network(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)
        assertEquals(200, status("big"))
        await { status("big") == 400 }
        service.destroy()
    }

    @Test
    fun theListsSurviveARestart() = runBlocking<Unit> {
        VideoDownLoadUtils.startDownload("small", "", "1")
        await { status("small") == 400 }
        VideoDownLoadUtils.startDownload("big", "", "2")
        VideoDownLoadUtils.pauseDownload("big")
        // Emptying the in-memory lists stands in for a new process; init has to rebuild them from
        // the stored records alone.
        VideoDownloadController.downloadingList.clear()
        VideoDownloadController.downloadedList.clear()
        VideoDownloadController.init()
        assertEquals(listOf("small"), VideoDownLoadUtils.getDownloadedData()!!.map { it.videoId })
        // The paused download comes back in the downloading list with its status of 300.
        assertEquals(listOf("big" to 300), VideoDownLoadUtils.getDownloadingData()!!.map { it.videoId to it.downloadStatus })
        // A download that never finished is never put on the downloaded list.
        assertNull(VideoDownloadController.downloadedList.firstOrNull { it.downloadInfo.videoId == "big" })
    }
}
