/*
 * Ties one DownloadInfo record to one SDK Downloader and keeps the record's status, progress and
 * format in step with it. The init block builds the save path, configures the downloader and
 * registers a DownloadListener whose callbacks write SDK reports into downloadInfo before
 * forwarding them to stateListener. The command methods go the other way: each sets
 * downloadInfo.downloadStatus, calls the matching downloader method, then notifies stateListener,
 * so listeners see the new status. The codes -1, 100, 200, 300 and 400 are shared with the SDK
 * callbacks through convertStatus.
 */
package cn.miteren.videoplayer.download

import android.content.Context
import android.text.TextUtils
import android.text.format.Formatter

import cn.miteren.common.base.MyApplication
import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.utils.CCPlayerConfig
import cn.miteren.videoplayer.utils.PlayerUtils

import com.bokecc.sdk.mobile.download.DownloadListener
import com.bokecc.sdk.mobile.download.Downloader
import com.bokecc.sdk.mobile.exception.HuodeException
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer
import com.bokecc.sdk.mobile.play.MediaMode

/**
 * 下载信息包装类
 * @param downloadInfo 下载信息
 * @param stateListener 下载状态监听类,用于向前台传递下载状态
 */
class VideoDownLoadWrapper(
        var downloadInfo: DownloadInfo,
        verificationCode: String?,
        val stateListener: DownloadStateListener?) {

    private val downloader: Downloader // 下载器

    /**
     * 获取下载状态
     * @return －1为错误状态，100为等待状态，200为正在下载状态，300为暂停状态，400为下载完成状态
     */
    val status: Int
        get() = downloadInfo.downloadStatus

    /**
     * 获取下载进度条位置
     * @return 下载进度
     */
    val downloadProgressBarValue: Long
        get() = if (downloadInfo.fileLength != 0L) {
            // Multiplying before dividing keeps integer precision: 2,500,000 of 10,000,000 bytes
            // gives 250,000,000 / 10,000,000 = 25; a zero length yields 0 instead of dividing by
            // zero.
            downloadInfo.dlProgress * 100 / downloadInfo.fileLength
        } else 0


    init {
        // 设置下载路径
        val downloadPath = PlayerUtils.getDownloadSavePath()
        // The stored path is the directory plus a file name with no extension; the extension
        // arrives later through getFormat, and callers append downloadInfo.format to it.
        val fileName = "CCVideo-" + downloadInfo.videoId
        downloadInfo.downloadPath = downloadPath + fileName
        downloader = Downloader(
                downloadPath,
                fileName,
                downloadInfo.videoId,
                CCPlayerConfig.getUserId(MyApplication.getContext()),
                CCPlayerConfig.getApiKey(MyApplication.getContext()),
                verificationCode
        )

        //设置重连次数
        downloader.setReconnectLimit(60)
        //设置重连的时间间隔，单位：毫秒
        downloader.setDownloadRetryPeriod(3 * 1000L)
        //设置画质
        downloader.setDownloadDefinition(DWIjkMediaPlayer.HIGH_DEFINITION)
        downloader.setDownloadMode(MediaMode.VIDEO)
        downloader.setDownloadListener(object : DownloadListener() {
            override fun handleProcess(downloadSize: Long, fileSize: Long, videoId: String?) {
                downloadInfo.dlProgress = downloadSize
                downloadInfo.fileLength = fileSize
                stateListener?.onDownloadProgress(downloadInfo)
            }

            override fun handleException(exception: HuodeException?, errorCode: Int) {
                // Error codes outside 100–400 map to -1, which the controller's update() neither
                // moves to the finished list nor counts as running.
                downloadInfo.downloadStatus = convertStatus(errorCode)
                stateListener?.onDownloadFailed(downloadInfo)

            }

            override fun handleStatus(videoId: String?, status: Int) {
                // Skips repeated reports, such as an SDK status of 200 after start() or resume()
                // already set 200, so listeners are not notified twice for one state.
                if (convertStatus(status) == downloadInfo.downloadStatus)
                    return
                downloadInfo.downloadStatus = convertStatus(status)
                // Only completion gets its own event; every other converted status, including -1,
                // is reported as progress.
                if (downloadInfo.downloadStatus == 400) {
                    stateListener?.onDownloadSuccess(downloadInfo)
                } else {
                    stateListener?.onDownloadProgress(downloadInfo)
                }
            }

            override fun handleCancel(videoId: String?) {
                stateListener?.onDownloadCancel(downloadInfo)
            }

            override fun getFormat(format: String?) {
                // An empty format keeps the previous value rather than blanking the extension.
                if (!TextUtils.isEmpty(format))
                    downloadInfo.format = format
                stateListener?.onDownloadProgress(downloadInfo)
            }
        })
    }

    /**
     * 获取显示下载进度的文字
     * @param context UI界面对应的Context，获取formatter所用
     * @return 显示下载进度的文字
     */
    fun getDownloadProgressText(context: Context?): String {
        val total = Formatter.formatFileSize(
                context,
                downloadInfo.fileLength
        )
        val downloaded = Formatter.formatFileSize(
                context,
                downloadInfo.dlProgress
        )
        // Total size comes first, then downloaded size, each formatted by
        // Formatter.formatFileSize.
        return String.format("%s/%s", total, downloaded)
    }

    /**
     * 下载开始
     */
    fun start() {
        // Set before the SDK call so the onDownloadStart listener persists 200 and a later SDK
        // status of 200 is filtered as a duplicate.
        downloadInfo.downloadStatus = 200

        downloader.start()
        stateListener?.onDownloadStart(downloadInfo)
    }

    /**
     * 下载恢复
     */
    fun resume() {
        downloadInfo.downloadStatus = 200

        downloader.resume()
        stateListener?.onDownloadProgress(downloadInfo)
    }

    fun setToWait() {
        downloadInfo.downloadStatus = 100
        downloader.setToWaitStatus()
        stateListener?.onDownloadWait(downloadInfo)
    }

    /**
     * 下载暂停
     */
    fun pause() {
        downloadInfo.downloadStatus = 300
        downloader.pause()
        stateListener?.onDownloadStop(downloadInfo)
    }

    /**
     * 取消下载
     */
    fun cancel() {
        // Cancel leaves the status at 300, the same as pause, but reports onDownloadCancel rather
        // than onDownloadStop.
        downloadInfo.downloadStatus = 300
        downloader.cancel()
        stateListener?.onDownloadCancel(downloadInfo)
    }

    /**
     * 将CC视频的下载状态转化为APP下载状态
     * @return APP下载状态, －1为未知状态，100为等待状态，200为正在下载状态，300为暂停状态，400为下载完成状态
     */
    private fun convertStatus(ccStatus: Int): Int {
        // Identity mapping for the four known codes; anything else, including SDK error codes,
        // becomes -1.
        return when (ccStatus) {
            100 -> 100 // 视频正在等待下载
            200 -> 200 // 视频正在下载
            300 -> 300 // 视频下载暂停
            400 -> 400 // 视频下载完成
            else -> -1
        }
    }

}
