/*
 * Keeps every download in one of two in-memory lists and limits running downloads to one by
 * checking downloadingCount before any start or resume, setting the wrapper to wait otherwise.
 * Commands take the lock on downloadingList, look up a wrapper by videoId, act on it and persist
 * its DownloadInfo through DLDBTools. The shared stateListener receives every wrapper's events,
 * forwards them to eventEmitter and the database, and on stop, success, failure or cancel calls
 * update(), which moves finished wrappers to downloadedList and starts the first waiting one.
 * init() must run first to rebuild both lists from the database.
 */
package cn.miteren.videoplayer.download

import android.text.TextUtils

import cn.miteren.common.utils.FileUtil
import cn.miteren.common.utils.LogUtils
import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.download.database.DLDBTools
import cn.miteren.videoplayer.react.VideoDownloadEventEmitter

import java.io.File
import java.util.Date

object VideoDownloadController {
    //是否在后台下载
    var isBackDownload: Boolean = false
    //获取下载中的下载个数
    val downloadingCount: Int
        get() {
            // Read inside the callers' synchronized blocks; the getter itself takes no lock. Only
            // status 200 counts, so waiting, paused and -1 wrappers do not block a new start.
            var count = 0
            (0 until downloadingList.size)
                    .filter {
                        downloadingList[it].status == 200
                    }.forEach { count++ }
            return count
        }

    //获取暂停和等待的个数
    val pauseAndWaitCount: Int
        get() {
            var count = 0
            (0 until downloadingList.size)
                    .filter {downloadingList[it].status == 300 || downloadingList[it].status == 100 }
                    .forEach { count++ }
            return count
        }
    /**
     * Also keeps wrappers with status -1, since only status 400 moves a wrapper out.
     */
    var downloadingList: MutableList<VideoDownLoadWrapper> = ArrayList()//下载等待中+正在下载+暂停
    var downloadedList: MutableList<VideoDownLoadWrapper> = ArrayList()//下载完成列表

    private var verificationCode:String? = null
    /**
     * Shared by every wrapper the controller creates, so each handler tells downloads apart only
     * by the info it receives.
     */
    private val stateListener: DownloadStateListener = object : DownloadStateListener {
        override fun onDownloadStart(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadStart(info)
                DLDBTools.updateDownloadInfo(info)
            }
        }

        override fun onDownloadProgress(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadProgress(info)
                DLDBTools.updateDownloadInfo(info)
            }
        }

        override fun onDownloadStop(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadStop(info)
                DLDBTools.updateDownloadInfo(info)
            }
            // Runs even when info is null, so any stop still lets a waiting download start.
            update()
        }

        override fun onDownloadSuccess(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadSuccess(info)
                DLDBTools.updateDownloadInfo(info)
            }
            update()
        }

        override fun onDownloadFailed(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadFailed(info)
                DLDBTools.updateDownloadInfo(info)
            }
            update()
        }

        override fun onDownloadCancel(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadCancel(info)
                // Cancel removes the row instead of updating it; videoId!! throws if the cancelled
                // record has no id.
                DLDBTools.deleteByVideoId(info.videoId!!)
            }
            update()
        }

        override fun onDownloadInit(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadInit(info)
            }
        }

        override fun onDownloadWait(info: DownloadInfo?) {
            if (info != null) {
                eventEmitter?.onDownloadWait(info)
                DLDBTools.updateDownloadInfo(info)
            }
        }
    }

    //RN回调
    var eventEmitter: VideoDownloadEventEmitter? = null

    fun init() {
        // While background downloading is on, the live lists are kept rather than rebuilt from the
        // database.
        if (isBackDownload)
            return
        val downloadInfoList = DLDBTools.getAll()
        downloadingList.clear()
        downloadedList.clear()
        // Status 400 goes to downloadedList; every other stored status, including -1, goes to
        // downloadingList.
        for (downloadInfo in downloadInfoList) {
            val wrapper = VideoDownLoadWrapper(downloadInfo, downloadInfo.verificationCode, stateListener)
            if (downloadInfo.downloadStatus == 400) {
                downloadedList.add(wrapper)
            } else {
                downloadingList.add(wrapper)
            }
        }
    }

    fun startDownload(downloadInfo: DownloadInfo?) {

        // Records without a videoId are ignored silently; no wrapper or row is created.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.videoId)) {
            return
        }
        downloadInfo.createTime = Date().toString()
        synchronized(downloadingList) {
            val wrapper = VideoDownLoadWrapper(downloadInfo, downloadInfo.verificationCode, stateListener)
            downloadingList.add(wrapper)
            // Example: if another wrapper has status 200, downloadingCount is 1, so the new one is
            // set to wait (100) instead of started.
            if (downloadingCount < 1) {//只允许一个同时下载
                wrapper.start()
            } else {
                wrapper.setToWait()
            }
            DLDBTools.insertDownloadInfo(wrapper.downloadInfo)
        }
    }

    fun resumeDownload(videoId: String): Boolean {
        synchronized(downloadingList) {
            val wrapper = getLoadingWrapper(videoId)
            if (wrapper == null) {
                LogUtils.e("未获取到下载数据")
                // Only downloadingList is searched, so finished downloads also return false.
                return false
            }
            if (downloadingCount < 1) {
                wrapper.resume()
            } else {
                wrapper.setToWait()
            }
            DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
        }
        return true
    }

    fun pauseDownload(videoId: String): Boolean {
        synchronized(downloadingList) {
            val wrapper = getLoadingWrapper(videoId)
            if (wrapper == null) {
                LogUtils.e("未获取到下载数据")
                return false
            }
            wrapper.pause()
            DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
        }
        return true
    }

    fun pauseOrStartDownload(videoId: String): Boolean {
        synchronized(downloadingList) {
            val wrapper = getLoadingWrapper(videoId)
            if (wrapper == null) {
                LogUtils.e("未获取到下载数据")
                return false
            }
            // Toggles 200 to 300 and 300 to running or waiting; 100 and -1 are left as they are
            // but still written back.
            if (wrapper.status == 200) {
                wrapper.pause()
            } else if (wrapper.status == 300) {
                if (downloadingCount < 1) {
                    wrapper.resume()
                } else {
                    wrapper.setToWait()
                }
            }
            DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
        }
        return true
    }

    fun deleteDownloadingInfo(videoId: String) {
        synchronized(downloadingList) {
            val wrapper = getLoadingWrapper(videoId)
            wrapper?.let {
                if (!TextUtils.isEmpty(it.downloadInfo.downloadPath)) {
                    // Clears the file at path plus extension, i.e. directory + "CCVideo-" +
                    // videoId + format, before cancelling the SDK download.
                    FileUtil.clearFileContent(File(it.downloadInfo.downloadPath + it.downloadInfo.format))
                }
                // cancel() fires onDownloadCancel, which deletes the row and re-enters update() on
                // this thread; the monitor is reentrant, and the cancelled wrapper now has status
                // 300, so update() may start the next waiting one.
                it.cancel()
                it.downloadInfo.videoId?.let { id -> DLDBTools.deleteByVideoId(id) }
                downloadingList.remove(it)
            }
        }
    }

    fun deleteDownloadedInfo(videoId: String) {
        // The lock update() holds while it moves finished wrappers into downloadedList.
        synchronized(downloadingList) {
            val wrapper = getLoadedWrapper(videoId)
            wrapper?.let {
                if (!TextUtils.isEmpty(it.downloadInfo.downloadPath)) {
                    FileUtil.clearFileContent(File(it.downloadInfo.downloadPath + it.downloadInfo.format))
                }
                // cancel() marks this finished wrapper 300 and triggers update(), which may start
                // a waiting download in downloadingList.
                it.cancel()
                it.downloadInfo.videoId?.let { id -> DLDBTools.deleteByVideoId(id) }
                downloadedList.remove(it)
            }
        }
    }

    /**
     * Two passes: first move status-400 wrappers to downloadedList while counting status 200,
     * then, if none runs, start the first 100 in list order. Example: [A 400, B 300, C 100, D 100]
     * moves A, counts 0, starts C and leaves D waiting.
     */
    fun update() {
        synchronized(downloadingList) {
            val iterator = downloadingList.iterator()
            var count = 0
            while (iterator.hasNext()) {
                val wrapper = iterator.next()
                if (wrapper.status == 400) {
                    iterator.remove()
                    downloadedList.add(wrapper)
                } else if (wrapper.status == 200) {
                    count++
                }
            }
            if (count < 1) {
                for (wrapper in downloadingList) {
                    if (wrapper.status == 100) {
                        // start() already persists through onDownloadStart; break keeps the start
                        // to one wrapper.
                        wrapper.start()
                        DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
                        break
                    }
                }
            }
        }
    }

    /**
     * Like update(), but when nothing runs it revives paused (300) wrappers: the first is started,
     * later ones are set to wait, waiting (100) ones stay as they are, and every wrapper in the
     * list is written back.
     */
    fun recoverDownload() {
        synchronized(downloadingList) {
            val iterator = downloadingList.iterator()
            var runningCount = 0
            var startedCount = 0
            while (iterator.hasNext()) {
                val wrapper = iterator.next()
                if (wrapper.status == 400) {
                    iterator.remove()
                    downloadedList.add(wrapper)
                } else if (wrapper.status == 200) {
                    runningCount++
                }
            }
            if (runningCount < 1) {
                for (downloadingWrapper in downloadingList) {
                    if (downloadingWrapper.status == 300) {
                        if (startedCount < 1) {
                            downloadingWrapper.start()
                            startedCount++
                        } else {
                            downloadingWrapper.setToWait()
                        }
                    }
                    DLDBTools.updateDownloadInfo(downloadingWrapper.downloadInfo)
                }
            }
        }

    }

    fun startAllDownload() {
        synchronized(downloadingList) {
            for (wrapper in downloadingList) {
                if (wrapper.status != 400) {
                    // downloadingCount is re-read each iteration, so once one wrapper is running
                    // the remaining unfinished ones are set to wait.
                    if (downloadingCount < 1) {
                        wrapper.resume()
                    } else {
                        wrapper.setToWait()
                    }
                }
                DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
            }
        }
    }

    fun pauseAllDownload() {
        synchronized(downloadingList) {
            for (wrapper in downloadingList) {
                // Paused (300) and failed (-1) wrappers are left as they are; the loop still
                // writes every wrapper back.
                if (wrapper.status == 200 || wrapper.status == 100) {
                    wrapper.pause()
                }
                DLDBTools.updateDownloadInfo(wrapper.downloadInfo)
            }
        }
    }

    private fun getLoadingWrapper(vid: String): VideoDownLoadWrapper? {
        for (wrapper in downloadingList) {
            // Linear search returning the first match; a null videoId never matches because
            // vid.equals(null) is false.
            if (vid.equals(wrapper.downloadInfo.videoId)) {
                return wrapper
            }
        }
        return null
    }

    private fun getLoadedWrapper(vid: String): VideoDownLoadWrapper? {
        for (wrapper in downloadedList) {
            if (vid.equals(wrapper.downloadInfo.videoId)) {
                return wrapper
            }
        }
        return null
    }
}
