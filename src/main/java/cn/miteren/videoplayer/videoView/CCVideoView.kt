/*
 * Wraps a DWIjkMediaPlayer for a React Native view. The init block creates the player, registers
 * this object as its prepared, info, buffering, completion and error listener, and stores auth,
 * hotspot and visitor-message callback data in fields. startVideo resets the player and prepares
 * either an offline path or an online video id, drawing to the Surface kept by setSurface, with
 * autoplay enabled. Player events are passed to the one VideoStatusListener set through
 * setVideoStatusListener. Assigning currentSpeed or currentDefinitionName reconfigures the live
 * player, and a definition switch saves the position so onPrepared can seek back to it.
 */
package cn.miteren.videoplayer.videoView

import android.util.Log
import android.view.Surface
import cn.miteren.common.base.MyApplication
import cn.miteren.common.utils.CustomToast
import cn.miteren.common.utils.LogUtils
import cn.miteren.videoplayer.bean.VisitorInfo
import cn.miteren.videoplayer.listener.VideoStatusListener
import cn.miteren.videoplayer.utils.CCPlayerConfig
import cn.miteren.videoplayer.utils.PlayerUtils
import com.bokecc.sdk.mobile.exception.HuodeException
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer
import com.bokecc.sdk.mobile.play.HotSpotInfo
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener
import com.bokecc.sdk.mobile.play.OnHotspotListener
import com.bokecc.sdk.mobile.play.PlayInfo
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext
import java.io.IOException
import java.util.LinkedHashMap
import java.util.TreeMap
import org.json.JSONException
import tv.danmaku.ijk.media.player.IMediaPlayer

class CCVideoView(private val mContext: ThemedReactContext) : IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, OnDreamWinErrorListener, IMediaPlayer.OnErrorListener {

    //视频播放对象
    var player: DWIjkMediaPlayer? = null
    private var playInfo: PlayInfo? = null
    private var visitorInfos = ArrayList<VisitorInfo>()
    private var mSurface: Surface? = null
    /**
     * Overwritten by the auth-message callback in init and restored to 2 by resetInfo.
     */
    var isAllowPlayWholeVideo = 2 //1允许，2不允许
    var freeWatchTime = 0 //观看时长，isAllowPlayWholeVideo=2时使用
    var freeWatchOverMsg = "" //不允许观看时，返回的消息，包含isAllowPlayWholeVideo=2时的错误消息，和试看达到限制时的错误消息
    var currentSpeed = 1.0f //当前倍速
        set(speed) {
            if (field != speed) {
                field = speed
                setSpeed(field)
                statusListener?.changedSpeed(field)
            }
        }
    private var playUrl: String? = null
    /**
     * Set this before currentDefinitionName, because the name's setter passes the code held here
     * to definitionClick; destroy restores -1.
     */
    var currentDefinitionCode = -1 //当前画质
    var currentDefinitionName = ""
        set(definitionName) {
            if (field != definitionName) {
                field = definitionName
                definitionClick(field, currentDefinitionCode)
            }
        }
    private var hotSpotDatas: TreeMap<Int, String>? = null
    private var statusListener: VideoStatusListener? = null
    /**
     * Nonzero only between a definition switch and the next onPrepared, which seeks to it and
     * clears it.
     */
    private var currentPosition: Long = 0 //当前播放时间

    /**
     * 视频id
     */
    private var videoId = ""

    /**
     * 视频验证码
     */
    private var verificationCode = ""
    private var isCutDef = false //是否切换画质
    val isPlaying: Boolean //播放状态
        get() = player != null && player?.isPlaying == true

    //是否开启备播
    private var isBackupPlay = false
    /**
     * Stays true until the first onPrepared; while it is true, the first player error starts
     * backup play instead of reaching the listener.
     */
    private var isFirstBuffer = true

    /**
     * Called by the currentSpeed setter, and does nothing when there is no player. For example,
     * 1.5f gives a toast containing "1.5".
     */
    fun setSpeed(videoSpeed: Float) {
        if (player != null) {
            player!!.setSpeed(videoSpeed)
            if (videoSpeed == 1.0f) {
                CustomToast.showBlackToast(mContext, "已恢复正常速度播放")
            } else {
                CustomToast.showBlackToast(mContext, "当前已切换到" + videoSpeed.toString() + "倍速度播放")
            }
        }
    }

    /**
     * Reads straight from the player on each access and throws if player is null.
     */
    val definitionMap: Map<String, Int>
        get() {
            return player!!.definitions
        }

    /**
     * Saves the position, resets the player, reattaches the surface, resets local DRM playback and
     * applies the new definition. The saved position is then used by the next onPrepared. If an
     * IOException is thrown, it is only printed, and the listener is not told about the change.
     */
    private fun definitionClick(definitionName: String, definitionCode: Int) {
        if (player != null) {
            currentPosition = player!!.currentPosition
            try {
                player!!.reset()
                // Reset drops the player's setup, so the stored surface is set again so the
                // re-prepared stream can render to the same view.
                player!!.setSurface(mSurface)
                MyApplication.getDRMServer().resetLocalPlay()
                player!!.setDefaultDefinition(definitionCode)
                player!!.setDefinition(mContext, definitionCode)
                isCutDef = true
                statusListener?.changedDefinition(definitionCode)
                CustomToast.showBlackToast(mContext, "当前已切换到" + definitionName + "画质播放")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every listener is registered here before startVideo can call prepareAsync, so no early
     * callback is lost.
     */
    init {
        player = DWIjkMediaPlayer()
        player!!.setAutoPlay(true)
        player!!.setOnPreparedListener(this)
        player!!.setOnInfoListener(this)
        player!!.setOnBufferingUpdateListener(this)
        player!!.setOnCompletionListener(this)
        player!!.setOnDreamWinErrorListener(this)
        player!!.setOnErrorListener(this)
        player!!.setAntiRecordScreen(mContext.currentActivity)
        player!!.setCustomId(PlayerUtils.getTelephone(mContext))
        // The fields and the listener call are updated on the UI thread. authMsg is asserted
        // non-null, so a null message throws there.
        player!!.setOnAuthMsgListener { isAllowWatch, freeWatchTime, authMsg, _ ->
            UiThreadUtil.runOnUiThread {
                this@CCVideoView.isAllowPlayWholeVideo = isAllowWatch
                this@CCVideoView.freeWatchTime = freeWatchTime
                freeWatchOverMsg = authMsg!!
                statusListener?.freeWatch(this@CCVideoView.isAllowPlayWholeVideo, this@CCVideoView.freeWatchTime)
            }
        }
        player!!.setOnHotspotListener(object : OnHotspotListener {
            override fun onHotspots(treeMap: TreeMap<Int, String?>) {
                hotSpotDatas = treeMap as TreeMap<Int, String>
            }

            override fun onHotSpotInfo(linkedHashMap: LinkedHashMap<Int, HotSpotInfo>) {

            }
        })
        // Each JSON entry is parsed into a VisitorInfo and appended, and entries that fail to
        // parse are skipped. The list grows across calls until resetInfo clears it.
        player!!.setOnVisitMsgListener { visitType, visitValue, visitWord, visitFreq, visitTimes, nextPlayTime, msges ->
            if (msges != null && msges.length() > 0) {
                val length = msges.length()
                for (i in 0 until length) {
                    try {
                        val info = VisitorInfo(msges.getJSONObject(i))
                        visitorInfos.add(info)
                    } catch (e: JSONException) {
                    }
                }
            }
        }
        player!!.setDRMServerPort(MyApplication.getDrmServerPort())
    }

    /**
     * Records the play URL when play info exists, and clears isFirstBuffer so later errors go to
     * the listener instead of backup play.
     */
    override fun onPrepared(mp: IMediaPlayer) {
        playInfo = player!!.playInfo
        if (playInfo != null) {
            this.playUrl = playInfo!!.playUrl
        }
        isFirstBuffer = false
        player!!.setAutoPlay(true)
        statusListener?.onPrepared()
        // This resumes once at the position saved by definitionClick, then clears it, so a replay
        // or a new video starts from the beginning.
        if (currentPosition > 0) {
            player!!.seekTo(currentPosition)
            currentPosition = 0
        }
    }

    /**
     * The four error codes are all reported as MEDIA_ERROR_UNSUPPORTED, and other codes are
     * ignored. Returning false leaves the info unhandled.
     */
    override fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, IMediaPlayer.MEDIA_ERROR_TIMED_OUT, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_SERVER_DIED -> statusListener?.onLoadInfo(IMediaPlayer.MEDIA_ERROR_UNSUPPORTED)
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> statusListener?.onLoadInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) // 第一次渲染视频帧
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> statusListener?.onLoadInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START) // 加载中
            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> statusListener?.onLoadInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END) // 加载结束
        }
        return false
    }

    override fun onBufferingUpdate(mp: IMediaPlayer, percent: Int) {
        statusListener?.onBufferingUpdate(percent)
    }

    override fun onCompletion(mp: IMediaPlayer) {
        statusListener?.onComplete()
    }

    /**
     * Only codes 102 to 104 reach the listener. Any other code, or a null exception (which gives a
     * null code), returns without notifying it.
     */
    override fun onPlayError(e: HuodeException?) {
        UiThreadUtil.runOnUiThread {
            val errorCode = e?.intErrorCode
            when (errorCode) {
                102 -> Log.e(TAG, "视频无播放节点")
                103 -> Log.e(TAG, "音频无播放节点")
                104 -> Log.e(TAG, "授权验证失败（$errorCode）")
                else -> return@runOnUiThread
            }
            statusListener?.onError()
        }
    }

    /**
     * -15 is swallowed. Any other error before the first prepare, with no backup attempt yet,
     * starts backup play. Every later error goes to the listener. The method always returns true.
     */
    override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        LogUtils.e("what:$what   extra:$extra")
        return when (what) {
            -15 ->
                true
            else -> {
                if (!isBackupPlay && isFirstBuffer) {
                    startBackupPlay()
                    return true
                }
                statusListener?.onError()
                return true
            }
        }
    }


    /**
     * 开启备播
     */
    private fun startBackupPlay() {
        // isBackupPlay is set before re-preparing. So the sequence is: first error leads to backup
        // play, and a second error during that attempt reaches statusListener.onError through
        // onError.
        if (!isBackupPlay || isFirstBuffer) {
            isBackupPlay = true
            player!!.reset()
            try {
                // The surface is reattached only when one has been supplied.
                if (mSurface != null) {
                    player!!.setSurface(mSurface)
                }
                // A failure to re-prepare is reported as the error that ends the attempt.
                player!!.prepareAsync()
            } catch (e: Exception) {
                statusListener?.onError()
            }
        }
    }

    /**
     * Kept in mSurface so definitionClick, startBackupPlay and startVideo can reattach it after a
     * reset.
     */
    fun setSurface(surface: Surface) {
        mSurface = surface
        player!!.setSurface(mSurface)
    }

    fun setVideoStatusListener(statusListener: VideoStatusListener) {
        this.statusListener = statusListener
    }

    /**
     * Stops and resets any current playback first, and ignores failures while doing so. Auth,
     * visitor and backup state are not cleared here; resetInfo does that.
     */
    fun startVideo(videoId: String, verificationCode: String?, lastPlayPosition: Long, isLocal: Boolean) {
        //释放之前的资源
        try {
            if (player != null) {
                player!!.pause()
                player!!.stop()
                player!!.reset()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //本地播放
        if (isLocal) {
            try {
                // For local playback, videoId is passed as the offline video path.
                player!!.setOfflineVideoPath(videoId, mContext)
                player!!.setSurface(mSurface)
                MyApplication.getDRMServer().resetLocalPlay()
                try {
                    player!!.prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            //在线播放
            LogUtils.e("testLog---  ccUserId:" + CCPlayerConfig.getUserId(mContext))
            // Online playback is identified by the video id plus the user id and API key from
            // CCPlayerConfig.
            player!!.setVideoPlayInfo(videoId, CCPlayerConfig.getUserId(mContext), CCPlayerConfig.getApiKey(mContext), verificationCode, mContext) //初始化
            player!!.setSurface(mSurface)
            MyApplication.getDRMServer().resetLocalPlay()
            // Reapplies the stored speed directly, so no toast appears, and the new video keeps
            // the last chosen speed.
            player!!.setSpeed(currentSpeed)
            try {
                player!!.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Restores the per-video defaults and re-arms backup play for the next video's first error.
     */
    fun resetInfo() {
        resetVisitorInfo()
        isAllowPlayWholeVideo = 2 //1允许，2不允许
        freeWatchTime = 0 //观看时长，isAllowPlayWholeVideo=2时使用
        freeWatchOverMsg = ""
        isFirstBuffer = true
        isBackupPlay = false
    }

    private fun resetVisitorInfo() {
        if (visitorInfos.size > 0) {
            visitorInfos.clear()
        }
    }

    /**
     * Disconnects the DRM stream, then clears the definition code and saved position so a later
     * video neither reuses the definition nor seeks to the old position.
     */
    fun destroy() {
        MyApplication.getDRMServer().disconnectCurrentStream()
        currentDefinitionCode = -1
        currentPosition = 0
        if (player != null) {
            player!!.pause()
            player!!.stop()
            player!!.release()
            player!!.clearMediaData()
        }
    }

    companion object {
        private val TAG = "cc_video_view"
    }
}
