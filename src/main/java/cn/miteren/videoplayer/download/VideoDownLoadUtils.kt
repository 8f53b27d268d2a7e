/*
 * Wraps VideoDownloadController and the DLDBTools database behind suspend calls that switch to
 * Dispatchers.IO, and gates new downloads on the current network type. ensureInitialized runs once
 * per lifecycle: it reads the network type, registers this object with NetWorkMonitorManager and
 * builds the non-WiFi confirmation dialog, and several entry points call it first. netWorkState is
 * shared by every network check and is written by getNetWorkState and onNetWorkStateChange, which
 * also forwards it to the single optional listener. Numeric download statuses from the database
 * are turned into strings by checkDownloaded, and startDownload branches on that string. onRecycle
 * unregisters the object and clears the initialized flag.
 */
package cn.miteren.videoplayer.download

import android.app.Dialog
import android.text.TextUtils
import android.util.Log
import cn.miteren.common.base.MyApplication
import cn.miteren.common.networkUtil.NetStateUtils
import cn.miteren.common.networkUtil.NetWorkMonitorManager
import cn.miteren.common.networkUtil.NetWorkState
import cn.miteren.common.utils.CustomToast
import cn.miteren.common.utils.FileUtil
import cn.miteren.common.utils.LogUtils
import cn.miteren.common.view.CommonDialog
import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.download.database.DLDBTools
import cn.miteren.videoplayer.listener.NetWorkStateListener
import cn.miteren.videoplayer.utils.Constants
import cn.miteren.videoplayer.utils.PlayerUtils
import com.facebook.react.bridge.UiThreadUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

object VideoDownLoadUtils {

    /**
     * Guards ensureInitialized, so registration and dialog creation happen once until onRecycle
     * sets this back to false.
     */
    private var initialized = false

    private var netWorkStateListener: NetWorkStateListener? = null

    private var hintNetWorkDialog: CommonDialog? = null  // 非WIFi环境，开始下载弹框
    /**
     * Last known network type. It starts as NONE until ensureInitialized or a change callback sets
     * it, so checks made before initialization see "no network".
     */
    internal var netWorkState = NetWorkState.NONE


    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /*
     * 初始化方法 ，初始化网络相关
     */
    internal fun ensureInitialized() {
        if (!initialized) {
            getNetWorkState()
            NetWorkMonitorManager.getInstance().register(this@VideoDownLoadUtils)
            // Built once with the application context and cached. The right button sets
            // Constants.Already_Warn_DownLoad_User, which stops canDownload from prompting again;
            // the left button only dismisses, so the next canDownload call prompts again.
            hintNetWorkDialog =
                CommonDialog(MyApplication.getContext()).setLeftBtnText("暂不下载")
                    .setRightBtnText("继续下载").setShowCloseImg(false).setShowTitle(false)
                    .setContentText("你现在处于非WIFI环境，下载将消耗流量")
                    .setOnLeftClick(object : CommonDialog.OnLeftBtnClickListener {
                        override fun onLeftClick(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    }).setOnRightClick(object : CommonDialog.OnRightBtnClickListener {
                        override fun onRightClick(dialog: Dialog) {
                            Constants.Already_Warn_DownLoad_User = true
                            dialog.dismiss()
                        }
                    })
            initialized = true
        }
    }

    /**
     * 网络状态改变时调用
     *
     * @param state 网络状态
     */
    fun onNetWorkStateChange(state: NetWorkState?) {
        // This logs the value held before the change, because the assignment comes after the log
        // call.
        Log.i("TAG", "onNetWorkStateChange >>> :" + netWorkState.name)
        // A null state keeps the previous value, but the listener is still notified with that
        // value.
        if (state != null) {
            netWorkState = state
        }
        if (netWorkState == NetWorkState.GPRS) {
            PlayerUtils.isNeedWarnUserDownloadStatus()
        }
        netWorkStateListener?.onNetWorkState(netWorkState)
    }


    /*
     * 获取当前网络环境
     */
    private fun getNetWorkState() {
        // Any APN type other than NONE or WIFI is treated as cellular (GPRS).
        when (NetStateUtils.getAPNType(MyApplication.getContext())) {
            NetStateUtils.NONE -> {
                this.netWorkState = NetWorkState.NONE
            }
            NetStateUtils.WIFI -> {
                this.netWorkState = NetWorkState.WIFI
            }
            else -> {
                this.netWorkState = NetWorkState.GPRS
                PlayerUtils.isNeedWarnUserDownloadStatus()
            }
        }
    }

    /*
     * 检查网络是否可以下载
     */
    fun canDownload(): Boolean {
        // Returns false both when offline and when the prompt is shown. In the prompt case the
        // caller has to try again after the user taps continue, because only that tap sets the
        // flag.
        ensureInitialized()
        if (netWorkState == NetWorkState.NONE) {
            UiThreadUtil.runOnUiThread {
                CustomToast.showBlackToast(MyApplication.getContext(), "当前无网络")
            }
            return false
        }
        // Nothing in this object clears the flag, so once the user confirms, later cellular
        // downloads skip the prompt.
        if (!Constants.Already_Warn_DownLoad_User) {
            if (netWorkState == NetWorkState.GPRS && PlayerUtils.isNeedWarnUserDownloadStatus()) {
                // GPRS环境，需要弹框，提示用户是否需要下载
                if (hintNetWorkDialog != null) {
                    UiThreadUtil.runOnUiThread {
                        hintNetWorkDialog?.create()?.show()
                    }
                }
                return false
            }
        }
        // 直接下载
        return true
    }


    /**
     * Only one listener is held. A new call replaces the previous listener, and null removes it.
     */
    fun setNetWorkStateListener(listener: NetWorkStateListener?) {
        netWorkStateListener = listener
    }


    /**
     * 获得正在下载数据
     */
    suspend fun getDownloadingData(): List<DownloadInfo>? = withContext(Dispatchers.IO) {
        ensureInitialized()
        // When offline, the in-progress list is reported as empty even if the controller still
        // holds entries.
        if (netWorkState == NetWorkState.NONE) {
            return@withContext emptyList()
        }
        val downloadingList = VideoDownloadController.downloadingList
        return@withContext if (!downloadingList.isEmpty()) {
            downloadingList.map { it.downloadInfo }
        } else {
            emptyList()
        }
    }

    /**
     * 获得 已下载数据
     */
    suspend fun getDownloadedData(): List<DownloadInfo>? = withContext(Dispatchers.IO) {
        ensureInitialized()
        val downloadedList = VideoDownloadController.downloadedList
        // Unlike getDownloadingData, an empty finished list is returned as null rather than as an
        // empty list.
        return@withContext if (!downloadedList.isEmpty()) {
            downloadedList.map { it.downloadInfo }
        } else null
    }

    /**
     * 下载单个数据
     *
     * @param videoId
     */
    suspend fun startDownload(videoId: String, verificationCode: String, videoTitle: String) :Boolean= withContext(Dispatchers.IO) {
        // This method does no network check and does not call ensureInitialized. The flag is the
        // string from checkDownloaded: "-1" for no record, a status number, or a file path for a
        // finished download.
        val flag = checkDownloaded(videoId)
        // For "-1", a new DownloadInfo is handed to the controller and the result is true. For
        // "100", "200" and "300", a record already exists, so the controller resumes it and its
        // Boolean is the result. All other values mean a finished download.
        when (flag) {
            "-1" -> {
                // 之前没有下载
                val downloadInfo = DownloadInfo(videoId, verificationCode, videoTitle)
                VideoDownloadController.startDownload(downloadInfo)
                true

            }
            "100", "200", "300" -> {
                // 已存在下载信息 开始下载
                VideoDownloadController.resumeDownload(videoId)

            }
            else -> {
                // 已下载 "下载完成"
                LogUtils.e("已下载完成")
                // Reached for a local path, or for "400" when the finished file was missing and
                // its row has just been deleted.
                false

            }
        }
    }

    /**
     * 开始下载单个正在下载数据
     *
     * @param videoId
     */
    suspend fun resumeDownload(videoId: String): Boolean = withContext(Dispatchers.IO) {
        return@withContext VideoDownloadController.resumeDownload(videoId)
    }

    /**
     * 暂停单个正在下载数据
     *
     * @param videoId
     */
    suspend fun pauseDownload(videoId: String): Boolean = withContext(Dispatchers.IO) {
        return@withContext VideoDownloadController.pauseDownload(videoId)
    }

    /**
     * 开始或者暂停下载单个正在下载数据
     *
     * @param videoId
     */
    suspend fun pauseOrStartDownload(videoId: String): Boolean = withContext(Dispatchers.IO) {
        return@withContext VideoDownloadController.pauseOrStartDownload(videoId)
    }

    /*
     * 开始所有下载数据
     */
    suspend fun startAllDownload() {
        ensureInitialized()
        withContext(Dispatchers.IO) {
            VideoDownloadController.startAllDownload()
        }
    }

    /**
     * 停止所有下载数据
     */
    suspend fun stopAllDownload() {
        ensureInitialized()
        // Unlike startAllDownload, pausing is skipped entirely when offline.
        if (netWorkState == NetWorkState.NONE) {
            return
        }
        withContext(Dispatchers.IO) {
            VideoDownloadController.pauseAllDownload()
        }
    }

    /**
     * 删除指定 下载中 数据
     */
    suspend fun deleteDownLoading(videoId: String?) {
        withContext(Dispatchers.IO) {
            // A null id ends the block without calling the controller; the same pattern is used in
            // deleteDownloaded.
            VideoDownloadController.deleteDownloadingInfo(videoId ?: return@withContext)
        }
    }

    /**
     * 删除指定 下载完成 数据
     *
     * @param videoId
     */
    suspend fun deleteDownloaded(videoId: String?) {
        withContext(Dispatchers.IO) {
            VideoDownloadController.deleteDownloadedInfo(videoId ?: return@withContext)
        }
    }

    /**
     * 检查是否已经下载，已下载完成时返回本地路径，否则返回下载状态
     *
     * @param videoId
     */
    suspend fun checkDownloaded(videoId: String): String {
        return withContext(Dispatchers.IO) {
            // Status must be read before checkDataForLocal, because that call deletes a finished
            // download's row when the file is gone. Status 400 with the file present returns the
            // path. Status 400 with the file missing returns "400". Status 200 returns "200".
            val status = getDownloadStatus(videoId)
            var result = checkDataForLocal(videoId)
            // A status of -1 overrides any path. Any status other than -1 or 400 replaces the
            // result with its number, so a status of 300 yields "300".
            if (status == -1) {
                result = "-1"
            } else if (status == 400 && result.isNotEmpty()) {
                LogUtils.d("课时已下载...")
            } else {
                LogUtils.d("课时正在下载中...")
                result = status.toString()
            }
            return@withContext result
        }
    }

    /**
     * 检查是否已经下载
     *
     * @param videoId 视频ID
     */
    internal fun getDownloadStatus(videoId: String): Int {
        // Returns the raw numeric status from the database. checkDownloaded treats -1 as no record
        // and 400 as finished.
        return DLDBTools.checkDownloadStatus(videoId)
    }

    /**
     * 获得下载数据中的本地路径
     *
     * @param videoId
     */
    fun checkDataForLocal(videoId: String): String {
        var localSrcPath = ""
        val download = DLDBTools.getDownloadInfoByVideoId(videoId)
        // Only a finished download is a local copy; an unfinished record is left to the downloader.
        if (download != null && download.downloadStatus == 400) {
            // The file path is downloadPath with format appended directly, with no separator added
            // between them.
            var localPath = download.downloadPath
            localPath += download.format
            if (!TextUtils.isEmpty(localPath) && FileUtil.fileIsExists(localPath)) {
                // 视频文件
                localSrcPath = localPath
            } else {
                // Side effect: a finished record whose file no longer exists is dropped from the
                // database, and "" is returned.
                DLDBTools.deleteByVideoId(videoId)
            }
        }
        return localSrcPath
    }

    /**
     * Afterwards, the next ensureInitialized call registers again and builds a new dialog.
     */
    fun onRecycle() {
        NetWorkMonitorManager.getInstance().unregister(this)
        initialized = false
        job.cancel()
    }


}
