/*
 * Hosts a video player inside a React Native view and ties a CCVideoView (playback) to a
 * PlayerControlView (on-screen controls), acting as the listener for player status, control
 * clicks, seek bar, gestures, the render surface and host lifecycle. Loading runs startVideo or
 * startLocalVideo → checkPlay → network check → videoView.startVideo, and player callbacks such as
 * onPrepared, updateProgress, onLoadInfo, onComplete and onError then drive the controls and the
 * eventEmitter callbacks. Shared flags (isPrepared, videoDuration, lastPlayPosition and the PIP
 * flags with controlView.pipMode) link onHostPause, enterPictureInPictureMode,
 * setIsInPictureInPicture and a delayed failure check. Fullscreen works either natively through a
 * FullScreenVideoView dialog or through a flag reported to JS, chosen by disableNativeFullScreen.
 * Audio focus is requested on every resume, and focus loss or gain pauses or resumes playback
 * until onDestroy releases everything.
 */
package cn.miteren.videoplayer.videoView

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.activity.OnBackPressedCallback

import cn.miteren.common.networkUtil.NetStateUtils
import cn.miteren.common.utils.CustomToast
import cn.miteren.common.utils.LogUtils
import cn.miteren.common.utils.rotateScreenUtil.RotationObserver
import cn.miteren.common.utils.rotateScreenUtil.SensorOrientationManger
import cn.miteren.videoplayer.listener.ControlViewClickListener
import cn.miteren.videoplayer.listener.ControlViewProgressListener
import cn.miteren.videoplayer.listener.GestureListener
import cn.miteren.videoplayer.listener.SurfaceTextureListener
import cn.miteren.videoplayer.listener.VideoStatusListener
import cn.miteren.videoplayer.react.VideoEventEmitter
import cn.miteren.videoplayer.receiver.PIPReceiver
import cn.miteren.videoplayer.utils.ControlConfigs
import cn.miteren.videoplayer.utils.PictureInPictureUtils
import cn.miteren.videoplayer.utils.PlayerUtils
import tv.danmaku.ijk.media.player.IMediaPlayer

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Construction needs a current Activity: init dereferences getCurrentActivity() with !! three
 * times, so building the view with no Activity attached throws a NullPointerException before the
 * lifecycle listener is registered.
 */
class VideoPlayerView(private val themedReactContext: ThemedReactContext): FrameLayout(themedReactContext), VideoStatusListener, ControlViewClickListener, ControlViewProgressListener, GestureListener, SurfaceTextureListener, LifecycleEventListener {
    private val videoView: CCVideoView
    /**
     * controlView is the only child this FrameLayout adds; in picture-in-picture it is moved into
     * the activity's content root and added back on exit.
     */
    private val controlView: PlayerControlView
    private var audioManager: AudioManager? = null
    private val fullScreenView: FullScreenVideoView
    /**
     * Last player position, refreshed by updateProgress and onPause; treated as milliseconds,
     * since getCurrentPosition divides by 1000 to report seconds. retryBtnClick resumes from it
     * when it is above 0.
     */
    private var currentDuration: Long = 0
    /**
     * Set only in onPrepared and zeroed by resetInfo and onDestroy, so seek-bar and swipe
     * arithmetic that scales by it yields 0 before the video is prepared.
     */
    private var videoDuration: Long = 0
    /**
     * Filled from the player in onPrepared and handed to controlView.setVideoSize; public so other
     * code can read the decoded frame size.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    /**
     * Start position for the next load: onPrepared seeks here instead of calling start when it is
     * above 0, and drag-seeks overwrite it.
     */
    private var lastPlayPosition: Long = 0
    /**
     * Holds a remote id or, for startLocalVideo, a file path; while it is empty retryBtnClick does
     * nothing.
     */
    private var videoId: String = ""
    private var verificationCode: String? = ""
    /**
     * True between onPrepared and the next resetInfo, changedDefinition or onDestroy; onResume,
     * the speed and definition menus, PIP entry and phone-call resume all require it.
     */
    private var isPrepared:Boolean = false
    private var isLocalPlay: Boolean = false
    /**
     * Position captured by onDown while playing, used as the base of a horizontal swipe;
     * onEndFF_REW sets it back to 0.
     */
    private var touchDownPosition: Long = 0
    /**
     * Target of the current swipe, computed in onFF_REW and committed by onEndFF_REW.
     */
    private var scrollTime: Long = 0
    var eventEmitter: VideoEventEmitter? = null
    /**
     * Bound to the activity's main looper; runs the 800 ms PIP failure check and the 200 ms
     * fullscreen correction after leaving PIP.
     */
    private var mHandler: Handler? = null

    private var pipReceiver: PIPReceiver? = null
    private var pictureInPictureParamsBuilder: PictureInPictureParams.Builder? = null
    /**
     * Makes the PictureInPictureUtils lifecycle registration in onHostResume happen once per view.
     */
    private var initPIP = false
    var enterPictureInPictureOnLeave: Boolean = false
        set(value) {
            // Stored as false below API 24, where picture-in-picture is unavailable. The reads
            // below see the value just stored, and auto-enter is pushed only when a player exists;
            // otherwise onHostResume or onIsPlayingChanged applies it later.
            field = value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            if (videoView.player != null) {
                val isPlaying = videoView.player != null && videoView.isPlaying
                val autoEnterEnabled = enterPictureInPictureOnLeave && isPlaying
                PictureInPictureUtils.applyAutoEnterEnabled(themedReactContext, pictureInPictureParamsBuilder, autoEnterEnabled)
                LogUtils.e("PIP enterPictureInPictureOnLeave setter - video playing: $isPlaying, auto enter enabled: $autoEnterEnabled")
            }
        }

    /**
     * Unregister hook returned by PictureInPictureUtils.addLifecycleEventListener; onDestroy runs
     * it.
     */
    private var pipListenerUnsubscribe: Runnable? = null
    var playInBackground = false
    var preventsDisplaySleepDuringVideoPlayback = false
    var repeatPlay = false
    /**
     * While true (the default), setFullscreen returns at once and fullscreen is only the
     * controlView flag reported to JS through onFullScreenBtnClick.
     */
    var disableNativeFullScreen = true
    /**
     * Starts true when no mobile-data warning is needed; once playback is accepted on mobile data
     * it stays true for this view.
     */
    private var allowGPRSPlay = false

    /**
     * Set when fullscreen came from the button, which makes setFullscreen lock landscape and keeps
     * onConfigurationChanged from re-entering; the dialog's dismiss listener clears it.
     */
    private var clickFullScreen = false

    /**
     * Delayed task posted by onHostPause that pauses playback if PIP has not started; cancelled by
     * setIsInPictureInPicture(true), a new onHostPause or onDestroy.
     */
    private var pipFailureCheckTask: Runnable? = null

    /**
     * Play state captured just before PIP entry; setIsInPictureInPicture(true) uses it instead of
     * the live state to decide whether to start or pause the player.
     */
    private var wasPlayingBeforePip = false
    /**
     * True from a PIP attempt until PIP starts, the failure check runs, or a resume finds PIP
     * inactive; while true onHostPause skips its pause and onConfigurationChanged skips
     * orientation handling.
     */
    private var isEnteringPip = false
    /**
     * Fullscreen state saved on PIP entry and restored on exit, including the 200 ms delayed check
     * that finally clears it.
     */
    private var wasFullScreenBeforePip = false
    
    /**
     * Set only when focus loss paused a playing video, so focus gain resumes playback that this
     * view paused itself and nothing else.
     */
    private var wasPlayingBeforePhoneCall = false
    /**
     * Built once on API 26+ by requestAudioFocus and reused by releaseAudioFocus, which must
     * abandon the same request object.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Visibilities of the content root's children, in child order, saved while they are hidden for
     * PIP; restored by index and then cleared.
     */
    private val rootViewChildrenOriginalVisibility = ArrayList<Int>()

    private val orientationManger: SensorOrientationManger
    private var currentActivity:Activity?=null
    /**
     * requestedOrientation saved each time native fullscreen is entered and put back on exit; null
     * until the first entry.
     */
    private var initialScreenOrientation: Int? = null
    private val mRotationObserver: RotationObserver

    /**
     * checkPlay stops before loading anything while this is false.
     */
    private var allowPlay = true
    /**
     * Passed to FullScreenVideoView at construction.
     */
    private var controlsConfig: ControlConfigs = ControlConfigs()

    init {
        // Listeners are attached before controlView is added, so callbacks such as
        // availableSurface can already reach this view.
        videoView = CCVideoView(themedReactContext)
        videoView.setVideoStatusListener(this)
        controlView = PlayerControlView(themedReactContext)
        controlView.setControlClickListener(this)
        controlView.setControlProgressListener(this)
        controlView.setGestureListener(this)
        controlView.setSurfaceTextureListener(this)
        addView(controlView)
        audioManager = themedReactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The dialog shares these same videoView and controlView instances. Its back callback
        // calls setFullscreen(false), which does nothing while disableNativeFullScreen is true.
        fullScreenView = FullScreenVideoView(themedReactContext, videoView, controlView, this, object:
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setFullscreen(false)
            }
        }, controlsConfig)

        // Clearing the flag on any dismissal lets a later rotation to landscape enter native
        // fullscreen again.
        fullScreenView.setOnDismissListener {
            clickFullScreen = false
        }
        eventEmitter = VideoEventEmitter()
        allowGPRSPlay = !PlayerUtils.isNeedWarnUserNetStatusChange(themedReactContext)
        // These three steps need the current Activity; the rotation observer shares mHandler and
        // the sensor manager.
        mHandler = Handler(getCurrentActivity()!!.mainLooper)
        orientationManger = SensorOrientationManger(getCurrentActivity()!!)
        mRotationObserver = RotationObserver(mHandler, getCurrentActivity()!!, orientationManger)

        // The builder exists only on API 26+ and stays null below, which is why every builder use
        // is null-safe.
        pipReceiver = PIPReceiver(this, themedReactContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pictureInPictureParamsBuilder == null) {
            pictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }

        // Delivers onHostResume, onHostPause and onHostDestroy; onDestroy removes this
        // registration.
        themedReactContext.addLifecycleEventListener(this)
        LogUtils.e("VideoPlayerView - init completed, enterPictureInPictureOnLeave: $enterPictureInPictureOnLeave")

    }

    private fun getCurrentActivity():Activity?{
        return themedReactContext.currentActivity
    }

    override fun onHostResume() {
        LogUtils.e("RN life cycle:onHostResume")
        // Restarts the sensor and rotation observer that onHostPause stops, and reattaches the PIP
        // action receiver.
        orientationManger.requestSensor()
        mRotationObserver.startObserver()
        pipReceiver?.setListener()
        
        // 重置进入PIP状态标志
        if (isEnteringPip && !controlView.pipMode) {
            isEnteringPip = false
            LogUtils.e("PIP onHostResume - resetting entering PIP flag (not in PIP mode)")
        }
        
        if (!initPIP) {
            pipListenerUnsubscribe = PictureInPictureUtils.addLifecycleEventListener(themedReactContext, this)
            val isPlaying = videoView.player != null && videoView.isPlaying
            // Auto-enter is enabled only when the prop is on and the player is playing right now.
            PictureInPictureUtils.applyAutoEnterEnabled(themedReactContext, pictureInPictureParamsBuilder, enterPictureInPictureOnLeave && isPlaying)
            LogUtils.e("PIP onHostResume init - video playing: $isPlaying, auto enter enabled: ${enterPictureInPictureOnLeave && isPlaying}")

            initPIP = true
        }
    }

    override fun onHostPause() {
        LogUtils.e("RN life cycle:onHostPause")
        mRotationObserver.stopObserver()
        orientationManger.abandonSensor()

        LogUtils.e("PIP 画中画状态：：$enterPictureInPictureOnLeave")
        
        // Check video playing status at the start
        val isVideoPlaying = videoView.player != null && videoView.isPlaying
        LogUtils.e("PIP onHostPause - video playing status: $isVideoPlaying")

        when {
            // Example: prop on, not in PIP, playing → isEnteringPip is set and PIP is requested,
            // so the pause below is skipped. If setIsInPictureInPicture(true) arrives within 800
            // ms the check is cancelled; otherwise checkAndPauseIfNotInPip pauses. If
            // enterPictureInPictureMode returns early, isEnteringPip stays true and the check
            // pauses.
            enterPictureInPictureOnLeave && !controlView.pipMode && isVideoPlaying -> {
                // Record that video was playing before attempting to enter PIP
                wasPlayingBeforePip = isVideoPlaying
                isEnteringPip = true
                
                LogUtils.e("PIP onHostPause - video is playing, recording state for potential PIP: $isVideoPlaying")
                
                // Cancel previous check task
                pipFailureCheckTask?.let { mHandler?.removeCallbacks(it) }
                
                LogUtils.e("PIP onHostPause - calling enterPictureInPictureMode")
                // Try to enter PIP mode
                enterPictureInPictureMode()
                
                // Set check task
                pipFailureCheckTask = Runnable {
                    checkAndPauseIfNotInPip()
                }
                mHandler?.postDelayed(pipFailureCheckTask!!, 800)
            }
            // Prop on but paused: no PIP attempt. The pause block below can call onPause a second
            // time.
            enterPictureInPictureOnLeave && !controlView.pipMode && !isVideoPlaying -> {
                // If video is paused, don't enter PIP mode
                LogUtils.e("PIP onHostPause - video is paused, not entering PIP mode")
                wasPlayingBeforePip = false
                onPause()
            }
        }

        // Pause immediately (only if not in PIP mode and not entering it)
        if (!controlView.pipMode && !isEnteringPip) {
            onPause()
            LogUtils.e("Background pause - not in PIP mode")
        } else {
            LogUtils.e("PIP mode active or entering PIP - skipping pause on onHostPause")
        }

    }


    override fun onHostDestroy() {
        LogUtils.e("RN life cycle:onHostDestroy")
        onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

         // The activity's own PIP state is checked as well as the view flag, because the flag is
         // set only when setIsInPictureInPicture runs.
         val isInPipMode = themedReactContext.currentActivity?.isInPictureInPictureMode == true
        LogUtils.e("PIP onConfigurationChanged - controlView.pipMode: ${controlView.pipMode}, isInPipMode: $isInPipMode, isEnteringPip: $isEnteringPip")
        
        // Configuration changes during PIP entry, PIP mode or its setup would otherwise toggle
        // fullscreen.
        if (controlView.pipMode || isInPipMode || isEnteringPip) {
            LogUtils.e("PIP onConfigurationChanged - skipping orientation handling in PIP mode")
            return
        }

        controlView.showControlLayout()
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Switched back to portrait, close fullscreen mode
                LogUtils.e("PIP onConfigurationChanged - PORTRAIT")
                // In custom mode only the flag is cleared; in native mode the dialog is dismissed
                // and orientation restored.
                if (disableNativeFullScreen) {
                    controlView.fullScreenStatus = false
                } else {
                    setFullscreen(false)
                }

            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Landscape mode, enter fullscreen mode
                LogUtils.e("PIP onConfigurationChanged - LANDSCAPE")

                // Auto-entry into native fullscreen needs the dialog hidden, no button-started
                // fullscreen, and native mode on; otherwise only the flag is set, false when
                // tabletAndFullScreenStatus() reports true.
                if (!fullScreenView.isShowing && !clickFullScreen && !disableNativeFullScreen){
                    setFullscreen(true)
                }else{
                    if (controlView.tabletAndFullScreenStatus()){
                        controlView.fullScreenStatus = false
                    }else{
                        controlView.fullScreenStatus = true
                    }
                }

            }
        }
    }

    override fun addOnLayoutChangeListener(listener: OnLayoutChangeListener?) {
        super.addOnLayoutChangeListener(listener)
        // Each listener registration also refreshes the PIP source rect hint from controlView's
        // current bounds.
        PictureInPictureUtils.applySourceRectHint(themedReactContext, pictureInPictureParamsBuilder, controlView)
    }

    /**
     * Any APN type other than Wi-Fi or no network is treated as mobile data. The mobile-data
     * warning shows once. After playback proceeds on mobile data, allowGPRSPlay stays
     * true and the warning is skipped for the rest of this view's life.
     */
    private fun checkNetwork(): Boolean {
        val netWorkType = NetStateUtils.getAPNType(themedReactContext)
        when (netWorkType) {
            NetStateUtils.WIFI -> {
                controlView.networkStateLayout.visibility = View.GONE
                controlView.hideErrorLayout()
                return true
            }
            NetStateUtils.NONE -> {
                controlView.hideControlLayout()
                controlView.networkStateLayout.visibility = View.GONE
                // With no network the controls are hidden and a retry error is shown; retry goes
                // back through checkPlay, which calls this again.
                controlView.showErrorLayout("请检查网络后点击重试")
                return false
            }
            else -> {
                controlView.hideErrorLayout()
                // The warning depends on both the saved consent and a fresh
                // isNeedWarnUserNetStatusChange check; when it shows, playback pauses and the
                // caller gets false.
                if (!allowGPRSPlay && PlayerUtils.isNeedWarnUserNetStatusChange(themedReactContext)) {
                    onPause()
                    controlView.networkStateLayout.visibility = View.VISIBLE
                    controlView.hideControlLayout()
                    return false
                }
                controlView.networkStateLayout.visibility = View.GONE
                allowGPRSPlay = true
                return true
            }
        }
    }

    override fun backBtnClick() {
        // Only native fullscreen is left on back; otherwise the flag is cleared and the press goes
        // to JS.
        if (controlView.fullScreenStatus && !disableNativeFullScreen) {
            setFullscreen(false)
        } else {
            controlView.fullScreenStatus = false
            eventEmitter?.onBackBtnClick?.invoke()
        }
    }

    /**
     * Opening the speed menu requires a prepared video; before that a toast is shown.
     */
    override fun speedBtnClick() {
        if (isPrepared) {
            controlView.hideControlLayout()
            controlView.showSpeedLayout(true)
        } else {
            CustomToast.showBlackToast(themedReactContext, "视频加载中，请稍后~")
        }
    }

    /**
     * Definitions are known only after onPrepared fills the list, so the menu is also gated on
     * isPrepared.
     */
    override fun definitionBtnClick() {
        if (isPrepared) {
            controlView.hideControlLayout()
            controlView.showDefinitionLayout(true)
        } else {
            CustomToast.showBlackToast(themedReactContext, "视频加载中，请稍后~")
        }
    }

    override fun playBtnClick() {
        clickPlayIcon()
    }

    /**
     * Replays the current video from where it stopped.
     */
    override fun retryBtnClick() {
        // Example: stopped at 42000 → lastPlayPosition 42000 → after reload onPrepared seeks to
        // 42000. With currentDuration 0 the previous start position is reused.
        if (currentDuration > 0) lastPlayPosition = currentDuration
        if (videoId.isNotEmpty()) checkPlay(videoId, verificationCode, lastPlayPosition, isLocalPlay)
    }

    /**
     * The user allows mobile data: the prepared video resumes, otherwise it is loaded again.
     */
    override fun continuePlayBtnClick() {
        allowGPRSPlay = true
        controlView.networkStateLayout.visibility = View.GONE
        if (isPrepared) onResume() else retryBtnClick()
    }

    /**
     * fullScreen is the current state and the handler requests the opposite. Native mode marks the
     * change as button-started so setFullscreen locks landscape; custom mode flips the flag,
     * reports it to JS and hides the status bar while fullscreen.
     */
    override fun fullScreenBtnClick(fullScreen: Boolean) {
        LogUtils.e("fullScreenStatus:$fullScreen")
        LogUtils.e("disableNativeFullScreen: $disableNativeFullScreen")

        if (!disableNativeFullScreen) {
            LogUtils.e("Using native fullscreen")
            clickFullScreen = true
            setFullscreen(!fullScreen)
        } else {
            LogUtils.e("Using custom fullscreen")
            controlView.fullScreenStatus = !fullScreen // Toggle the state for custom fullscreen
            eventEmitter!!.onFullScreenBtnClick.invoke(controlView.fullScreenStatus)
            setStatusBarVisible(getCurrentActivity()!!,!controlView.fullScreenStatus)
        }
    }

    /**
     * API 30+ uses the window insets controller, and skips the change if it is null; older
     * versions set systemUiVisibility, where showing resets all flags to 0.
     */
    private fun setStatusBarVisible(activity: Activity, visible: Boolean) {
        LogUtils.e("isVisibleBar:$visible")
        val window = activity.window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insetsController = window.insetsController
            if (insetsController != null) {
                if (visible) {
                    insetsController.show(WindowInsets.Type.statusBars())
                } else {
                    insetsController.hide(WindowInsets.Type.statusBars())
                }
            }
        } else {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (visible) 0 else View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * A no-op in custom mode, when the requested state equals controlView.fullScreenStatus, or
     * with no current Activity.
     */
    fun setFullscreen(fullscreen: Boolean) {

        
        // If disableNativeFullScreen is true, skip this.
        if (disableNativeFullScreen) return

        if (fullscreen == controlView.fullScreenStatus) {
            // Status is already set, no need to do anything
            return
        }

        themedReactContext.currentActivity ?: return

        if (fullscreen) {
            // Fullscreen
            UiThreadUtil.runOnUiThread { eventEmitter?.onVideoFullscreenPlayerDidPresent?.invoke() }
            LogUtils.e("setFullscreen: entering fullscreen")
            LogUtils.e("setFullscreen: fullScreenView is not null, calling show()")


            // Get the current activity's orientation before entering fullscreen.
           getCurrentActivity()?.let {
                // Button-started fullscreen locks landscape; rotation-started fullscreen sets
                // UNSPECIFIED so the orientation can follow the device.
                initialScreenOrientation = it.requestedOrientation
                if (clickFullScreen) {
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }

            fullScreenView.show()
        } else {
            // Exit fullscreen
            UiThreadUtil.runOnUiThread { eventEmitter?.onVideoFullscreenPlayerDidDismiss?.invoke() }
            LogUtils.e("setFullscreen: exiting fullscreen")
            fullScreenView.dismiss()

            // Restore the original screen orientation.
            getCurrentActivity()?.let {
                // If fullscreen was never entered here, initialScreenOrientation is null and the
                // orientation is left unchanged.
                initialScreenOrientation?.let { originalOrientation ->
                    it.requestedOrientation = originalOrientation
                }
            }
            // After the dialog closes, controlView is measured again at this view's size.
            reLayoutControls()
        }
        // Runs on both paths to update the controls for the new state.
        controlView.updateControlLayout()
    }

    private fun reLayoutControls() {
        reLayout(controlView)
    }

    /**
     * Measures the view at exactly this container's measured size, then lays it out from its
     * current left/top, passing the measured width and height as right and bottom.
     */
    private fun reLayout(view: View?) {
        if (view == null) {
            return
        }
        val width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        view.measure(width, height)
        view.layout(view.left, view.top, view.measuredWidth, view.measuredHeight)
    }

    override fun speedClick(currentSpeed: Float) {
        // Stored as the chosen speed, which onLongPressUp later restores.
        videoView.currentSpeed = currentSpeed
    }

    override fun definitionClick(currentDefinitionCode: Int, currentDefinitionName: String) {
        // Stored on videoView; the player then reports changedDefinition, which clears isPrepared
        // until the next onPrepared.
        videoView.currentDefinitionCode = currentDefinitionCode
        videoView.currentDefinitionName = currentDefinitionName
    }

    override fun onLockClick(isLockScreen: Boolean) {
        // Screen lock is passed to the sensor manager so rotation stops driving orientation while
        // locked.
        orientationManger.setLock(isLockScreen)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (videoView.player == null) return
        // Only the time label moves while dragging; the seek happens in onStopTrackingTouch.
        // Example: progress 250 of max 1000 with a 120000 ms duration gives 30000. The product is
        // a Long, so it does not overflow Int before the division.
        val progressTime = (seekBar.progress * videoDuration / seekBar.max).toInt()
        controlView.setCurrentTimeText(progressTime.toLong())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (videoView.player == null) {
            return
        }
        var seekToTime = (seekBar.progress * videoDuration / seekBar.max).toInt()
        // Seeking to or past the end is pulled back 2 s: with a duration of 60000 and the bar at
        // max the target is 58000; with a duration of 1500 it clamps to 0.
        if (seekToTime >= videoDuration) {
            seekToTime = (videoDuration - 2000).toInt()
            if (seekToTime <= 0) seekToTime = 0
        }
        videoView.player?.seekTo(seekToTime.toLong())
        lastPlayPosition = seekToTime.toLong()
        // Playback resumes after a drag even if it was paused, provided the video is prepared and
        // audio focus is granted.
        onResume()
        controlView.setCurrentTimeText(seekToTime.toLong())
    }

    override fun updateProgress() {
        // Called repeatedly during playback; throws if the player is null, so it relies on being
        // called only while a player exists.
        currentDuration = videoView.player?.currentPosition!!
        controlView.setCurrentProgress(currentDuration)
        eventEmitter!!.onUpdateProgress.invoke(currentDuration.toInt())
        // 0 不能播放完整视频
        if (videoView.isAllowPlayWholeVideo == 0) {
            // 不能播放完整视频需要获取 免费试看时长
            if (currentDuration > videoView.freeWatchTime * 1000) {
                onPause()
                controlView.setFreeWatchVisibility(View.VISIBLE)
                controlView.hideControlLayout()
            }
        }
    }

    /**
     * The base position is captured only while playing; otherwise it keeps its previous value, and
     * onFF_REW ignores the gesture anyway.
     */
    override fun onDown(e: MotionEvent) {
        if (videoView.player != null) {
            if (videoView.isPlaying) {
                touchDownPosition = videoView.player!!.currentPosition
            }
        }
    }

    override fun onFF_REWGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) {
        if (videoView.player != null) {
            if (videoView.isPlaying) {
                val deltaX = e2.x - e1.x
                // A swipe across 70% of the screen width equals 100 s. Example: width 1080 → 756
                // px; deltaX 378 → 0.5 × 100 = 50 s → scrollTime = base + 50000 ms.
                val seekSeconds = (deltaX / (PlayerUtils.getScreenWidth(themedReactContext) * 0.7).toInt() * 100).toInt()
                scrollTime = touchDownPosition + seekSeconds * 1000
                // Forward swipes clamp to 2 s before the end (or to 0 for very short videos);
                // backward swipes clamp to 0.
                if (deltaX > 0) {
                    if (scrollTime >= videoDuration) {
                        scrollTime = videoDuration - 2000
                        if (scrollTime <= 0) scrollTime = 0
                    }
                } else if (scrollTime <= 0) { // 小于0 快退操作
                    scrollTime = 0
                }
                // 设置滑动view
                controlView.setScrollChangView(scrollTime, videoDuration)
            }
        }
    }

    override fun onDoubleTapGesture(e: MotionEvent) {
        // A double tap toggles play and pause; it does nothing until a player exists.
        if (videoView.player != null) {
            if (videoView.isPlaying) {
                onPause()
            } else {
                onResume()
            }
        }
    }

    /**
     * The swipe target is committed only if the video is still playing when the finger lifts.
     */
    override fun onEndFF_REW(e: MotionEvent) {
        touchDownPosition = 0
        if (videoView.player != null) {
            if (videoView.isPlaying) {
                videoView.player?.seekTo(scrollTime)
                controlView.setCurrentProgress(scrollTime)
            }
        }
    }

    override fun onLongPress(e: MotionEvent) {
        // Long press plays at 3×; currentSpeed is not changed, so release restores the speed
        // chosen earlier.
        videoView.setSpeed(3.0f)
    }

    override fun onLongPressUp(e: MotionEvent) {
        videoView.setSpeed(videoView.currentSpeed)
    }

    override fun availableSurface(surface: Surface) {
        // The surface from the control view's texture is handed straight to the player for
        // rendering.
        videoView.setSurface(surface)
    }

    override fun onPrepared() {
        if (videoView.player != null) {
            // Duration and size are read before isPrepared is set and onPrepared is sent to JS.
            videoDuration = videoView.player?.duration!!
            videoWidth = videoView.player!!.videoWidth
            videoHeight = videoView.player!!.videoHeight
        }
        controlView.setVideoSize(videoWidth, videoHeight)
        isPrepared = true
        eventEmitter!!.onPrepared.invoke()
        // Remote videos check the network again after preparing. If the check fails the loading
        // image hides and isPrepared stays true, so continuePlayBtnClick can resume with onResume
        // instead of reloading.
        if (!isLocalPlay) { // 本地视频不需要检查网络
            // 检查网络
            if (!checkNetwork()) {
                controlView.showLoadingImg(false)
                return
            }
        }

        // With a saved position the player is only seeked, and start is not called here; with none
        // it starts at once.
        if (lastPlayPosition > 0) {
            videoView.player?.seekTo(lastPlayPosition)
        } else {
            videoView.player?.start()
        }

        controlView.setDurationText(videoDuration)
        //UI切换成暂停图标
        controlView.setPlayBtn(true)
        //隐藏加载图标
        controlView.showLoadingImg(false)
        //隐藏错误图层
        controlView.hideErrorLayout()
        //开启显示播放时间计时器
        controlView.startVideoTimer()
        //设置seekBar时间
        controlView.setSeekbarDuration(videoDuration)
        //显示控制图层
        controlView.showControlLayout()
        // 设置清晰度
        val definitionMap = videoView.definitionMap.toMutableMap()
        // The definition map is copied into a mutable map before it goes to the controls, together
        // with the player's current definition code; this needs a non-null player.
        controlView.setDefinitionList(definitionMap,videoView.player!!.definitionCode)
    }

    /**
     * CCVideoView reports every player error as MEDIA_ERROR_UNSUPPORTED.
     */
    override fun onLoadInfo(status: Int) {
        // Every status goes to JS first; only unsupported-media and buffering start/end change the
        // UI.
        eventEmitter!!.onVideoLoadInfo.invoke(status)
        when (status) {
            IMediaPlayer.MEDIA_ERROR_UNSUPPORTED -> controlView.showErrorLayout(null)
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                controlView.hideErrorLayout()
                controlView.showLoadingImg(true)
            }
            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                controlView.hideErrorLayout()
                controlView.showLoadingImg(false)
            }
            else -> {}
        }
    }

    override fun onBufferingUpdate(percent: Int) {
        controlView.setBufferingUpdate(percent)
    }

    override fun onComplete() {
        // At completion the bar is moved to the full duration when it is known and the timer is
        // stopped.
        controlView.setPlayBtn(false)
        if (videoView.player != null) {
            if (videoDuration > 0) {
                controlView.setCurrentProgress(videoDuration)
            }
        }
        controlView.cancelVideoTimer()
        controlView.hideControlLayout()
        eventEmitter!!.onCompleteVideo.invoke()
        // Repeat reloads from position 0 through restartVideo, which emits "replay".
        if (repeatPlay) {
            eventEmitter!!.onRepeatVideo.invoke()
            restartVideo()
        }
    }

    override fun onError() {
        // The JS error fires on the calling thread; the UI changes are posted to the UI thread.
        // Local playback hides the controls without showing the error layout.
        eventEmitter!!.onVideoError.invoke("视频播放错误!")
        UiThreadUtil.runOnUiThread {
            if (!isLocalPlay) {
                controlView.showErrorLayout(null)
            }
            controlView.hideControlLayout()
        }
    }

    override fun freeWatch(isAllowPlayWholeVideo: Int, freeWatchTime: Int) {
        // Free-watch limits are shown by the controls; updateProgress reads its limits from
        // videoView.
        controlView.setFreeWatch(isAllowPlayWholeVideo, freeWatchTime)
    }

    override fun changedDefinition(definition: Int) {
        // Until the new definition reports onPrepared, onResume, the menus and PIP entry stay
        // blocked.
        isPrepared = false
    }

    override fun changedSpeed(videoSpeed: Float) {
        controlView.changedSpeed(videoSpeed)
    }

    // Video Setting START
    fun startVideo(videoId: String, lastPlayPosition: Long) {
        startVideo(videoId, null, lastPlayPosition)
    }

    /**
     * Remote playback emits "play" before loading; startLocalVideo emits nothing.
     */
    fun startVideo(
        videoId: String,
        verificationCode: String?,
        lastPlayPosition: Long
    ) {
        eventEmitter?.onPlayStateChange?.invoke("play")
        checkPlay(videoId, verificationCode, lastPlayPosition, false)
    }

    fun startLocalVideo(
        videoPath: String,
        verificationCode: String?,
        lastPlayPosition: Long
    ) {
        checkPlay(videoPath, verificationCode, lastPlayPosition, true)
    }

    private fun restartVideo() {
        eventEmitter?.onPlayStateChange?.invoke("replay")
        // Restarts the same source from position 0, keeping the local or remote mode.
        checkPlay(videoId, verificationCode, 0, isLocalPlay)
    }

    private fun checkPlay(
        videoId: String,
        verificationCode: String?,
        lastPlayPosition: Long,
        isLocalPlay: Boolean
    ) {
        // State is cleared before the new source is stored, and the values are kept even when the
        // network check fails, so retry and continue can reload the same video.
        resetInfo()
        this.videoId = videoId
        // Keep-screen-on follows the prop from the moment loading starts; onPause turns it off.
        setKeepScreenOn(preventsDisplaySleepDuringVideoPlayback) // 保持屏幕常亮

        this.isLocalPlay = isLocalPlay
        this.lastPlayPosition = lastPlayPosition
        this.verificationCode = verificationCode
        if (!isLocalPlay) { // 本地视频不需要检查网络
            // 检查网络
            if (!checkNetwork()) return
        }
        if (!allowPlay) return
        // The loading spinner shows until onPrepared or a buffering-end event hides it.
        videoView.startVideo(videoId, verificationCode, lastPlayPosition, isLocalPlay)
        controlView.showLoadingImg(true)
        controlView.hideErrorLayout()
    }

    private fun resetInfo() {
        // lastPlayPosition is not cleared here; checkPlay stores the new value right after.
        controlView.resetInfo()
        videoView.resetInfo()
        isPrepared = false
        currentDuration = 0
        videoDuration = 0
    }

    fun clickPlayIcon() {
        // Without a player the tap is ignored; otherwise it toggles on the player's live state.
        if (videoView.player == null) return
        if (videoView.isPlaying) {
            onPause()
        } else {
            onResume()
        }
    }

    fun onResume() {
        // The complete layout is hidden even when the call cannot start playback.
        controlView.hideCompleteLayout()
        if (videoView.player != null && isPrepared) {
            // Playback starts only with a player, a prepared video and granted audio focus; if
            // focus is refused nothing changes.
            if (requestAudioFocus()) {
                videoView.player?.start()
                controlView.setPlayBtn(true)
                controlView.startVideoTimer()
                setKeepScreenOn(preventsDisplaySleepDuringVideoPlayback)
                // false means "not paused", so PIP actions show pause and auto-enter is
                // recomputed.
                onIsPlayingChanged(false)
                eventEmitter?.onPlayStateChange?.invoke("play")
                LogUtils.e("PhoneCall 开始播放 - 已获得音频焦点")
            } else {
                LogUtils.e("PhoneCall 无法开始播放 - 未获得音频焦点")
            }
        }
    }

    fun onPause() {
        // The loading image is hidden even when no player exists.
        controlView.showLoadingImg(false)
        if (videoView.player != null) {
            videoView.player?.pause()
            // The paused position is saved so retryBtnClick can reload from it.
            currentDuration = videoView.player!!.currentPosition
            controlView.setPlayBtn(false)
            controlView.cancelVideoTimer()
            setKeepScreenOn(false)
            onIsPlayingChanged(true)
            eventEmitter?.onPlayStateChange?.invoke("pause")
        }
    }

    /**
     * isPause picks the PIP control shown (play when true); auto-enter is then recomputed from the
     * live player state, not from the parameter.
     */
    private fun onIsPlayingChanged(isPause: Boolean) {

        PictureInPictureUtils.applyPlayingStatus(themedReactContext, pictureInPictureParamsBuilder, pipReceiver!!, isPause)

        if (enterPictureInPictureOnLeave) {
            if (videoView.player != null) {
                val isPlaying = videoView.player != null && videoView.isPlaying
                PictureInPictureUtils.applyAutoEnterEnabled(themedReactContext, pictureInPictureParamsBuilder, enterPictureInPictureOnLeave && isPlaying)
                LogUtils.e("PIP onIsPlayingChanged - param isPlaying: $isPause, actual isPlaying: $isPlaying, auto enter enabled: ${enterPictureInPictureOnLeave && isPlaying}")
            }
        }
    }

    val isVideoPlaying: Boolean
        get() = videoView.player?.isPlaying ?: false

    /**
     * Called with true when PIP starts and false when it ends. Entry cancels the failure check and
     * saves the fullscreen state; exit moves controlView back, restores fullscreen at once and
     * checks again 200 ms later.
     */
    fun setIsInPictureInPicture(isInPictureInPicture: Boolean) {
        LogUtils.e("PIP setIsInPictureInPicture: $isInPictureInPicture")
        
        // Record and print the playing state at the beginning of this method
        val currentIsPlaying = videoView.player != null && videoView.isPlaying
        LogUtils.e("PIP Current playing state: $currentIsPlaying")
        
        // If entering PIP mode, record status information
        if (isInPictureInPicture) {
            // Cancel failure check task
            isEnteringPip = false
            pipFailureCheckTask?.let {
                mHandler?.removeCallbacks(it)
                pipFailureCheckTask = null
                LogUtils.e("PIP Successfully entered - cancelled failure check task")
            }
            
            // Use the pre-recorded playing state, because when this method is called, the player state may have already changed
            wasFullScreenBeforePip = controlView.fullScreenStatus
            
            LogUtils.e("PIP Using pre-recorded playing state: $wasPlayingBeforePip")
            LogUtils.e("PIP Recording fullscreen state before PIP: $wasFullScreenBeforePip")
        }
        
        eventEmitter?.onPictureInPictureStatusChanged?.invoke(isInPictureInPicture)
        // The flag is set before the fullscreen early return below, so onHostPause and
        // onConfigurationChanged see it in both layouts.
        controlView.pipMode = isInPictureInPicture // Set PIP mode flag, used in onHostPause
        LogUtils.e("PIP setIsInPictureInPicture - pipMode set to: $isInPictureInPicture")

        // While the fullscreen dialog shows, PIP entry hides the dialog but keeps the player; both
        // entry and exit return here without moving controlView.
        if (fullScreenView.isShowing) {
            // Entering PIP if fullscreen mode
            if (isInPictureInPicture) {
                fullScreenView.hideWithoutPlayer()
            }
            return
        }
        val currentActivity = themedReactContext.currentActivity ?: return
        val rootView = currentActivity.window.decorView
         var rootViewGroup: ViewGroup? = rootView.findViewById(android.R.id.content)
        val contentParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        if (isInPictureInPicture) {
            // Record the playing state before entering PIP
            LogUtils.e("PIP Entering PIP - wasPlayingBeforePip: $wasPlayingBeforePip")
            
            //Temporarily remove the control layout from the current parent container
            controlView.saveLayoutParamsStatus()
            (controlView.parent as FrameLayout).removeView(controlView)
                //Hide the other child views of the root container and add the controller to it
                if (rootViewGroup != null && rootViewGroup.childCount > 0) {
                    // controlView has already left this view, so every existing root child is
                    // hidden and saved in index order; controlView is then added last at full
                    // size.
                    for (i in 0 until rootViewGroup.childCount) {
                        if (rootViewGroup.getChildAt(i) != controlView) {
                            rootViewChildrenOriginalVisibility.add(
                                rootViewGroup.getChildAt(
                                    i
                                ).visibility
                            )
                            rootViewGroup.getChildAt(i).visibility = GONE
                        }
                    }
                    
                    rootViewGroup.addView(controlView, contentParams)
                }
            
            //Ensure that the playing state continues after entering PIP
            if (wasPlayingBeforePip && videoView.player != null && isPrepared) {
                LogUtils.e("PIP Ensuring playback continues in PIP mode")
                videoView.player?.start()
                controlView.setPlayBtn(true)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    onIsPlayingChanged(false)
                    LogUtils.e("PIP Legacy support - ensured playback state for API < 26")
                }
            } else if (!wasPlayingBeforePip && videoView.player != null && isPrepared) {
                // 如果之前是暂停状态，确保在PIP模式下保持暂停
                LogUtils.e("PIP Ensuring playback stays paused in PIP mode")
                videoView.player?.pause()
                controlView.setPlayBtn(false)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    onIsPlayingChanged(true)
                    LogUtils.e("PIP Legacy support - ensured pause state for API < 26")
                }
            }
        } else {
            // Exiting PIP, optimized process
            LogUtils.e("PIP Exiting PIP - wasPlayingBeforePip: $wasPlayingBeforePip")
            LogUtils.e("PIP Player available: ${videoView.player != null}, isPrepared: $isPrepared")
            LogUtils.e("PIP Resetting pipMode to false")
            
            //1. Remove the control layout from the root container
            rootViewGroup?.removeView(controlView)

            //Restore the visibility state of the root container
                if (rootViewChildrenOriginalVisibility.isNotEmpty() && rootViewChildrenOriginalVisibility.size == rootViewGroup!!.childCount) {
                    for (i in 0 until rootViewGroup.childCount) {
                        rootViewGroup.getChildAt(i).visibility = rootViewChildrenOriginalVisibility[i]
                    }
                    rootViewChildrenOriginalVisibility.clear()
                }
            
            //3. Restore the original parameters of the control layout
            controlView.recoverLayoutParams()
            
            //Re-add the control view to the parent container of the component
            addView(controlView)
            
            //Re-layout the controller to ensure the correct size is displayed
            reLayout(controlView)

            // 4. 根据PIP前的状态恢复全屏
            // Determine current playing state
            val isCurrentlyPlaying = videoView.player != null && videoView.isPlaying
            
            // For exit behavior: keep current playing state, do not auto-pause
            LogUtils.e("PIP Exiting - keeping current playback state: $isCurrentlyPlaying")
            
            // Now handle fullscreen status
            LogUtils.e("PIP Restoring fullscreen state: before=$wasFullScreenBeforePip, current=${controlView.fullScreenStatus}")
            
            // Restore fullscreen state immediately
            if (wasFullScreenBeforePip && !controlView.fullScreenStatus) {
                LogUtils.e("PIP Immediate restore fullscreen mode")
                if (!disableNativeFullScreen) {
                    setFullscreen(true)
                } else {
                    controlView.fullScreenStatus = true
                }
            } else if (!wasFullScreenBeforePip && controlView.fullScreenStatus) {
                LogUtils.e("PIP Immediate restore non-fullscreen mode")
                if (!disableNativeFullScreen) {
                    setFullscreen(false)
                } else {
                    controlView.fullScreenStatus = false
                }
            }
            
            // Update control layout immediately
            controlView.updateControlLayout()
            
            // If final state is fullscreen, ensure lockImage position is correct
            if (controlView.fullScreenStatus) {
                controlView.resetLockImagePosition()
                LogUtils.e("PIP Force reset lockImage position in fullscreen")
            }
            
            // Force refresh layout
            controlView.requestLayout()
            controlView.invalidate()
            requestLayout()
            invalidate()
            
            LogUtils.e("PIP Immediate fullscreen restore and updateControlLayout called")
            
            // Delayed correction check
            mHandler?.postDelayed({
                val expectedFullScreenStatus = wasFullScreenBeforePip
                val currentFullScreenStatus = controlView.fullScreenStatus
                
                LogUtils.e("PIP Delayed check - expected: $expectedFullScreenStatus, current: $currentFullScreenStatus")
                
                if (expectedFullScreenStatus != currentFullScreenStatus) {
                    LogUtils.e("PIP Delayed correction needed")
                    if (!disableNativeFullScreen) {
                        setFullscreen(expectedFullScreenStatus)
                    } else {
                        controlView.fullScreenStatus = expectedFullScreenStatus
                    }
                }
                
                // Final layout update
                controlView.updateControlLayout()
                controlView.requestLayout()
                controlView.invalidate()
                LogUtils.e("PIP Final layout update completed")
                
                // Clear temp variables
                wasFullScreenBeforePip = false
            }, 200) // Post after 200ms

            LogUtils.e("PIP Exiting - final state reset completed")
            // pipMode is cleared last, so it is still true during the restore steps above.
            controlView.pipMode = false // Reset PIP mode status flag
            LogUtils.e("PIP Exiting - pipMode reset to false")

        }
    }

    fun enterPictureInPictureMode() {
        // PIP is attempted only for a prepared, playing video; otherwise it returns before setting
        // isEnteringPip.
        if (!isPrepared) {
            LogUtils.e("PIP enterPictureInPictureMode - video not prepared, skipping PIP")
            return
        }
        
        // Double-check if video is playing before entering PIP
        val isVideoPlaying = videoView.player != null && videoView.isPlaying
        if (!isVideoPlaying) {
            LogUtils.e("PIP enterPictureInPictureMode - video is paused, not entering PIP mode")
            return
        }
        
        isEnteringPip = true // Set flag, preventing background pause
        
        // Record playing state before entering PIP
        wasPlayingBeforePip = videoView.player != null && videoView.isPlaying
        LogUtils.e("PIP enterPictureInPictureMode - recording state: $wasPlayingBeforePip")
        
        // API 26+ builds params with actions (pause, since playback was just checked) and the
        // aspect ratio from this view; API 24–25 passes null; below 24 also null.
        val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.e("PIP Using Android O+ API")
            val shouldBePaused = !videoView.isPlaying
            val actions = PictureInPictureUtils.getPictureInPictureActions(themedReactContext, shouldBePaused, pipReceiver!!)
            LogUtils.e("PIP Actions created: ${actions != null}")
            pictureInPictureParamsBuilder?.setActions(actions)
            if (isPrepared) {
                val rational = PictureInPictureUtils.calcPictureInPictureAspectRatio(this)
                pictureInPictureParamsBuilder?.setAspectRatio(rational)
                LogUtils.e("PIP Aspect ratio set: $rational")
            }
            val builtParams = pictureInPictureParamsBuilder?.build()
            LogUtils.e("PIP Params built: ${builtParams != null}")
            builtParams
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.e("PIP Legacy support - using default parameters for API < 26")
            null // For API < 26, we'll use the default enterPictureInPictureMode without parameters
        } else null
        PictureInPictureUtils.enterPictureInPictureMode(themedReactContext, params)
    }

    /**
     * Sends the PIP task to the background after restoring the root children's saved visibilities;
     * adding controlView back to this view is left to setIsInPictureInPicture(false).
     */
    fun exitPictureInPictureMode() {
        val activity = themedReactContext.currentActivity ?: return
        val rootView = activity.window.decorView

         // 获取root view
        val rootViewGroup = rootView.findViewById<ViewGroup>(android.R.id.content)

        // controlView is removed from the content root only if it is there, then the saved
        // visibilities are put back by index.
        if (rootViewChildrenOriginalVisibility.isNotEmpty() ) {
            if ( (controlView.parent as ViewGroup) == rootViewGroup) {
                (controlView.parent as ViewGroup).removeView(controlView)
            }
            for (i in 0 until rootViewGroup.childCount) {
                rootViewGroup.getChildAt(i).visibility = rootViewChildrenOriginalVisibility[i]
            }
            rootViewChildrenOriginalVisibility.clear()
        }

        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && activity.isInPictureInPictureMode) {
            activity.moveTaskToBack(false)
        }
    }

    fun setDisableBackButton(disable: Boolean) {
        controlView.disableBackButton = disable
    }

    fun setTitle(titleStr: String) {
        controlView.titleStr = titleStr
    }

    /**
     * Clamp examples: 0.5 → 0.75, 3.0 → 2.0, 1.25 stays 1.25.
     */
    fun setRateModifier(rate: Float) {
        // range is 0.75 - 2.0
        if (rate <= 0.75f) {
            videoView.currentSpeed = 0.75f
        } else {
            if (rate >= 2.0f) {
                videoView.currentSpeed = 2F
            } else {
                videoView.currentSpeed = rate
            }
        }
    }

    fun seekTo(videoPosition: Long) {
        // Seeks the player only; lastPlayPosition and the controls are not updated here.
        if (videoView.player != null) {
            videoView.player?.seekTo(videoPosition)
        }
    }

    fun getCurrentPosition(promise: Promise) {
        if (videoView.player != null) {
            // Resolves in seconds as a Float, e.g. 12500 → 12.5; rejects with PLAYER_NOT_AVAILABLE
            // before a player exists.
            promise.resolve(videoView.player!!.currentPosition / 1000.0f)
        } else {
            promise.reject("PLAYER_NOT_AVAILABLE", "Player is not initialized.")
        }
    }

    fun setTopBarButtons(buttons: MutableList<String>){
        // Top-bar buttons, the definition button and the click callback are passed straight to the
        // controls.
        controlView.setTopBarButtons(buttons)
    }

    fun hideOrShowDefinitionBtn(visible:Boolean){
        controlView.definitionButton = visible
    }

    fun setOnTopBarButtonClickListener(listener: (index: Int, title: String) -> Unit) {
        controlView.setOnTopBarButtonClickListener(listener)
    }

    // Pause the video if entering PIP mode has failed.
    private fun checkAndPauseIfNotInPip() {
        LogUtils.e("Background check - PIP mode: ${controlView.pipMode}, isEnteringPip: $isEnteringPip, isPlaying: ${videoView.player?.isPlaying ?: false}")
        
        if (isEnteringPip && !controlView.pipMode) {
            LogUtils.e("Background pause - PIP entry failed, pausing video")
            isEnteringPip = false
            
            // If PIP mode entry failed and video is playing, immediately pause
            if (videoView.player != null && videoView.isPlaying) {
                onPause()
                LogUtils.e("Background pause - video paused due to failed PIP entry")
            }
        }
    }
    


    /**
     * 处理电话接入（音频焦点损失）
     */
    private fun handlePhoneCallStart() {
        // 检查当前是否正在播放
        val isCurrentlyPlaying = videoView.player != null && videoView.isPlaying
        
        LogUtils.e("PhoneCall 电话接入 - 当前播放状态: $isCurrentlyPlaying, PIP模式: ${controlView.pipMode}")
        
        // 如果当前正在播放，才需要暂停并记录状态
        if (isCurrentlyPlaying) {
            wasPlayingBeforePhoneCall = true
            
            // 无论是否在PIP模式，都要暂停视频播放
            onPause()

            LogUtils.e("PhoneCall 因电话接入暂停播放")
        } else {
            // 如果视频本身就是暂停状态，不需要记录恢复状态
            wasPlayingBeforePhoneCall = false
            LogUtils.e("PhoneCall 视频本身就是暂停状态，不处理")
        }
    }
    
    /**
     * 处理电话挂断（音频焦点恢复）
     */
    private fun handlePhoneCallEnd() {
        LogUtils.e("PhoneCall 电话挂断 - 之前播放状态: $wasPlayingBeforePhoneCall, 视频准备状态: $isPrepared")
        
        // 如果电话接入前视频在播放，则恢复播放（不论当前是否在PIP模式）
        if (wasPlayingBeforePhoneCall && isPrepared) {
            LogUtils.e("PhoneCall 电话挂断后恢复播放")
            onResume()
            wasPlayingBeforePhoneCall = false
        } else {
            LogUtils.e("PhoneCall 电话挂断，但不需要恢复播放")
            // 重置状态
            wasPlayingBeforePhoneCall = false
        }
    }

    /**
     * 请求音频焦点
     */
    private fun requestAudioFocus(): Boolean {
        // Returns false when focus is refused, the AudioManager is missing or the request throws,
        // which keeps onResume from starting playback.
        return try {
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest == null) {
                    audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(audioFocusChangeListener)
                        .build()
                }
                audioManager?.requestAudioFocus(audioFocusRequest!!) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
            } else {
                @Suppress("DEPRECATION")
                audioManager?.requestAudioFocus(
                    audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                ) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
            }
            val granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            LogUtils.e("PhoneCall 请求音频焦点: " + if (granted) "成功" else "失败")
            granted
        } catch (e: Exception) {
            LogUtils.e("PhoneCall 请求音频焦点异常: ${e.message}")
            false
        }
    }
    
    /**
     * 释放音频焦点
     */
    private fun releaseAudioFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest?.let { request ->
                    audioManager?.abandonAudioFocusRequest(request)
                    LogUtils.e("PhoneCall 释放音频焦点 (API 26+)")
                }
            } else {
                @Suppress("DEPRECATION")
                audioManager?.abandonAudioFocus(audioFocusChangeListener)
                LogUtils.e("PhoneCall 释放音频焦点 (API < 26)")
            }
            wasPlayingBeforePhoneCall = false
        } catch (e: Exception) {
            LogUtils.e("PhoneCall 释放音频焦点异常: ${e.message}")
        }
    }

    /**
     * 音频焦点变化监听器
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 音频焦点永久丢失（其他应用获得了长期焦点）
                LogUtils.e("PhoneCall AUDIOFOCUS_LOSS - 电话接入")
                handlePhoneCallStart()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // 音频焦点暂时丢失（如来电话）
                LogUtils.e("PhoneCall AUDIOFOCUS_LOSS_TRANSIENT - 暂时失去音频焦点")
                handlePhoneCallStart()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // 音频焦点暂时丢失，但可以降低音量（继续播放但音量很低）
                // 对于视频播放，我们选择暂停而不是降低音量
                LogUtils.e("PhoneCall AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - 可降低音量")
                handlePhoneCallStart()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 重新获得音频焦点（电话挂断）
                LogUtils.e("PhoneCall AUDIOFOCUS_GAIN - 电话挂断")
                handlePhoneCallEnd()
            }
        }
    }

    /**
     * Reached from onHostDestroy or called directly. It destroys the player, clears state,
     * unregisters lifecycle and PIP listeners, stops the sensors, cancels the failure check,
     * releases the controls and abandons audio focus.
     */
    fun onDestroy() {
        videoView.destroy()
        isPrepared = false
        currentDuration = 0
        videoDuration = 0
        pipListenerUnsubscribe?.run()
        pipReceiver?.removeListener()
        themedReactContext.removeLifecycleEventListener(this)
        mRotationObserver.stopObserver()
        orientationManger.abandonSensor()

        // Clear PIP failure check task
        pipFailureCheckTask?.let { mHandler?.removeCallbacks(it) }
        pipFailureCheckTask = null

        controlView.release()
        
        // 释放音频焦点
        releaseAudioFocus()
    }
    // Video Setting END
}
