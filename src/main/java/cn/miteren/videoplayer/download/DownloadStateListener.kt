package cn.miteren.videoplayer.download

import cn.miteren.videoplayer.bean.DownloadInfo

/**
 * 下载状态监听类
 */
interface DownloadStateListener {

    /**
     * The wrapper passes its own DownloadInfo to every callback, but the type allows null, so
     * implementations check it first.
     */
    fun onDownloadStart(info: DownloadInfo?)

    fun onDownloadProgress(info: DownloadInfo?)

    fun onDownloadStop(info: DownloadInfo?)

    fun onDownloadSuccess(info: DownloadInfo?)

    fun onDownloadFailed(info: DownloadInfo?)

    fun onDownloadCancel(info: DownloadInfo?)

    fun onDownloadInit(info: DownloadInfo?)

    fun onDownloadWait(info: DownloadInfo?)
}
