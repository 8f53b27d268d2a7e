/*
 * Builds the control layer of a video player hosted in a React Native context. It inflates the
 * player layout and owns the TextureView that supplies the playback Surface. It draws the title
 * and bottom bars, the lock button, the speed and definition panels, and the error, network,
 * loading and completion overlays. It does not play video: clicks, seek bar moves, gestures and
 * surface availability go out through ControlViewClickListener, ControlViewProgressListener,
 * GestureListener and SurfaceTextureListener, and the host sends state back through setters such
 * as setCurrentProgress, setDefinitionList and fullScreenStatus. Bar visibility depends on
 * isShowBar, fullScreenStatus, isLockScreen and pipMode, and every change goes through
 * updateControlLayout, which reaches the main thread and then measures and positions views by
 * hand. Two java.util.Timers drive a once-per-second progress poll and a next-episode countdown,
 * while a main-looper Handler hides the bars five seconds after they are shown.
 */
package cn.miteren.videoplayer.videoView

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.miteren.common.utils.LogUtils
import cn.miteren.videoplayer.R
import cn.miteren.videoplayer.adapter.DefinitionsAdapter
import cn.miteren.videoplayer.adapter.TopBarButtonAdapter
import cn.miteren.videoplayer.adapter.VideoSpeedAdapter
import cn.miteren.videoplayer.bean.DefinitionBean
import cn.miteren.videoplayer.listener.AnimatorStateListener
import cn.miteren.videoplayer.listener.ControlViewClickListener
import cn.miteren.videoplayer.listener.ControlViewProgressListener
import cn.miteren.videoplayer.listener.GestureListener
import cn.miteren.videoplayer.listener.SurfaceTextureListener
import cn.miteren.videoplayer.utils.BrightnessHelper
import cn.miteren.videoplayer.utils.PlayerUtils
import cn.miteren.videoplayer.view.ResizeTextureView
import cn.miteren.videoplayer.view.ShowChangeLayout
import cn.miteren.videoplayer.view.VideoGestureRelativeLayout

import com.bumptech.glide.Glide
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * The view is its own click, gesture and SurfaceTexture listener, so all input arrives in the
 * overrides below. Every listener field is called null-safely, so events that arrive before the
 * host sets a listener are dropped.
 */
class PlayerControlView(var mContext: ThemedReactContext) : FrameLayout(mContext),
    View.OnClickListener, VideoGestureRelativeLayout.VideoGestureListener, TextureView.SurfaceTextureListener {
    val rootLayout: RelativeLayout
    private val gestureLayout: VideoGestureRelativeLayout

    /*播放器部分*/
    var mTextureView: ResizeTextureView
    private val loadingImg: ImageView
    private val bottomBarLayout: LinearLayout
    private val playerBtn: ImageView
    private val tvCurrentTime: TextView
    private val mSeekBar: SeekBar
    private val tvDurationTime: TextView
    private val fullScreenBtn: ImageView
    private val lastProgressLayout: LinearLayout //上次播放进度
    private val tvLastProgress: TextView
    private val tvRestartVideo: TextView
    private val tvFreeWatch: TextView
    /**
     * Whether the title and bottom bars should show. Only doUpdateLayout reads it, so change it
     * through showControlLayout, hideControlLayout or a single tap, which also refresh the layout.
     */
    private var isShowBar = false

    /*标题栏按钮*/
    private val titleBarLayout: RelativeLayout
    private val tvSpeed: TextView //倍速
    private val tvDefinition: TextView //清晰度
    private val backBtn: ImageView

    /*下标标题栏原始状态保存*/
    private var originalControlViewLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Filled by saveLayoutParamsStatus and applied by recoverLayoutParams. The visibilities start
     * at 0, which equals View.VISIBLE.
     */
    private var originalBottomBarVisibility = 0
    private var originalBottomBarLayoutParams: ViewGroup.LayoutParams? = null
    private var originalTitleBarVisibility = 0
    private var originalTitleBarLayoutParams: ViewGroup.LayoutParams? = null
    private val tvTitle: TextView
    private val tvScrollChang: TextView
    /**
     * Unlike the flags below, this setter refreshes the layout on every assignment, even when the
     * text is unchanged. An empty title leaves tvTitle GONE in doUpdateLayout.
     */
    var titleStr: String = ""
        set(value) {
            field = value
            updateControlLayout()
        }
    /**
     * When true, the back button is GONE after the next layout update. Assigning the same value
     * does not trigger an update.
     */
    var disableBackButton = false
        set(value) {
            if (field != value) {
                field = value
                updateControlLayout() // 状态变化时更新布局
            }
        }
    /**
     * True hides the definition text button: both doUpdateLayout and init map true to GONE and
     * false to VISIBLE.
     */
    var definitionButton = false
        set(value) {
            if (field != value) {
                field = value
                updateControlLayout() // 状态变化时更新布局
            }
        }

    /*播放结束View*/
    private val restartVideoLayout: LinearLayout //重播
    private val startNextLayout: LinearLayout //播放下一集
    private val startNextVideoBtn: TextView

    /*倍速View*/
    val speedLayout: RelativeLayout
    private val speedChildLayout: LinearLayout
    private val speedRecyclerView: RecyclerView
    /*清晰度*/
    val definitionsLayout: RelativeLayout
    private val definitionsChildLayout: LinearLayout
    private val definitionRecyclerView: RecyclerView

    val lockImage: ImageView
    private val playErrorLayout: LinearLayout
    private val playErrorBtn: TextView
    val networkStateLayout: LinearLayout
    private val tvContinuePlay: TextView
    private val tvNetBack: TextView
    private val completeLayout: LinearLayout

    /*音量、亮度等变化*/
    private val showChangeLayout: ShowChangeLayout
    private var audioManager: AudioManager? = null
    private var maxVolume = 0
    private var currentVolume = 0
    private var mBrightnessHelper: BrightnessHelper? = null
    private var currentBrightness = 0f

    /*bar*/
    private val titleRecyclerView: RecyclerView
    private var topBarButtonAdapter: TopBarButtonAdapter? = null
    private var topBarButtonClickListener: ((Int, String) -> Unit)? = null
    /**
     * Message id posted to controlHandler to hide the bars. controlHideView removes any pending
     * copy before posting, so at most one is queued.
     */
    private val CONTROL_HIDE = 1 //隐藏控制条
    /**
     * Seconds controlHideView waits before hiding the bars: 5 * 1000 gives a 5000 ms delay.
     */
    private val lockScreenTime = 5
    /**
     * Bound to the main looper, so hideControlLayout runs on the UI thread whichever thread queued
     * the message.
     */
    private val controlHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CONTROL_HIDE -> hideControlLayout()
            }
        }
    }
    /**
     * Full-screen state set by the host. It shows the lock button and swaps the full-screen icon.
     * Together with isLockScreen it decides whether the bars and the seek and double-tap gestures
     * are blocked.
     */
    var fullScreenStatus = false
        set(value) {
            if (field != value) {
                field = value
                updateControlLayout() // 状态变化时更新布局
            }
        }
    /**
     * While true, doUpdateLayout takes the branch that hides every control. It has no setter, so a
     * change shows only after something else calls updateControlLayout.
     */
    var pipMode = false
    private var progressListener: ControlViewProgressListener? = null
    private var clickListener: ControlViewClickListener? = null
    private var gestureListener: GestureListener? = null
    private var surfaceTextureListener: SurfaceTextureListener? = null

    /*更新进度条*/
    private var progressTimer: Timer? = null
    /**
     * Poll timer and task for progress updates. Both are replaced on each startVideoTimer call.
     */
    private var progressTask: ProgressTask? = null

    private var definitionsAdapter: DefinitionsAdapter? = null
    private var speedAdapter: VideoSpeedAdapter? = null
    /**
     * Filled by setDefinitionList and emptied by resetInfo. hideOrShowDefinitionBtn reads its
     * size.
     */
    private var definitionList: MutableList<DefinitionBean> = ArrayList<DefinitionBean>()

    /**
     * Gate for setLastProgressLayout: while false, the last-position banner stays hidden even for
     * a positive position.
     */
    private var isShowLastPosition = true

    /*播放下一集*/
    private val playNextVideoTime = 3
    /**
     * Number shown on the next-episode button. startPlayNextVideoTimer resets it to
     * playNextVideoTime, and each PlayNextTask tick decrements it.
     */
    private var playNextTempTime = playNextVideoTime
    private var playNextTimer: Timer? = null
    private var playNextTask: PlayNextTask? = null

    fun setControlProgressListener(progressListener: ControlViewProgressListener) {
        this.progressListener = progressListener
    }

    fun setControlClickListener(clickListener: ControlViewClickListener) {
        this.clickListener = clickListener
    }

    fun setSurfaceTextureListener(surfaceTextureListener: SurfaceTextureListener) {
        this.surfaceTextureListener = surfaceTextureListener
    }

    /**
     * Every branch runs its listener call through UiThreadUtil.runOnUiThread. The full-screen
     * branch passes the current fullScreenStatus and leaves the switch itself to the listener. Ids
     * not listed fall into the empty else.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.video_view_back_image -> {
                //切换到UI线程执行
                UiThreadUtil.runOnUiThread(Runnable { clickListener?.backBtnClick() })
            }

            R.id.video_view_speed_text -> UiThreadUtil.runOnUiThread(Runnable {
                clickListener?.speedBtnClick()
            })

            R.id.video_view_definition_text -> UiThreadUtil.runOnUiThread(Runnable {
                clickListener?.definitionBtnClick()
            })

            R.id.video_view_play_image -> UiThreadUtil.runOnUiThread(Runnable {
                clickListener?.playBtnClick()
            })

            R.id.video_view_fullscreen_image -> UiThreadUtil.runOnUiThread(Runnable {
                clickListener?.fullScreenBtnClick(fullScreenStatus)
            })

            R.id.play_error_btn -> UiThreadUtil.runOnUiThread(Runnable { clickListener?.retryBtnClick() })

            R.id.cc_video_view_continue_play -> UiThreadUtil.runOnUiThread(Runnable { clickListener?.continuePlayBtnClick() })

            // The network-state back button reuses backBtnClick, so the listener gets the same
            // call as for the title-bar back button.
            R.id.cc_video_view_network_back -> UiThreadUtil.runOnUiThread(Runnable { clickListener?.backBtnClick() })

            // Toggles the lock, swaps the icon and runs the layout again. While locked in full
            // screen, doUpdateLayout hides both bars but keeps lockImage, so the user can still
            // unlock.
            R.id.video_view_lock_image -> UiThreadUtil.runOnUiThread {
                isLockScreen = !isLockScreen
                lockImage.setImageResource(if (isLockScreen) R.mipmap.player_module_lock_icon else R.mipmap.player_module_unlock_icon)
                //setViewVisible确保LockImage布局正确更新
                setViewVisible(lockImage, lockImage.visibility)
                updateControlLayout()
                //通知锁屏状态变化
                clickListener?.onLockClick(isLockScreen)
            }

            else -> {}
        }
    }

    /**
     * Toggled only by the lock button. It blocks the bars and the seek and double-tap gestures
     * only while fullScreenStatus is also true.
     */
    private var isLockScreen = false
    /**
     * Forwards every seek bar event to progressListener. The auto-hide message is removed when
     * dragging starts and scheduled again on release, so the bars cannot disappear in the middle
     * of a drag.
     */
    private fun initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                progressListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                cancelControlHideView()
                progressListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                controlHideView()
                progressListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    /**
     * Sets up the speed and definition pickers. Choosing an item closes its panel with the exit
     * animation and then reports the choice. The speed label changes only when the host calls
     * changedSpeed.
     */
    private fun initRecyclerView() {
        // The speed list starts with 1.0f as its current value.
        speedAdapter = VideoSpeedAdapter(mContext, 1.0f)
        val speedLayoutManager = LinearLayoutManager(mContext)
        speedRecyclerView.setLayoutManager(speedLayoutManager)
        speedRecyclerView.setAdapter(speedAdapter)

        speedAdapter?.setOnItemClickListener { speed ->
            showSpeedLayout(false)
            clickListener?.speedClick(speed)
        }

        definitionsAdapter = DefinitionsAdapter(mContext)
        val definitionsLayoutManager = LinearLayoutManager(mContext)
        definitionRecyclerView.setLayoutManager(definitionsLayoutManager)
        definitionRecyclerView.setAdapter(this.definitionsAdapter)

        definitionsAdapter?.setOnItemClickListener { definitionBean ->
            if (definitionBean == null) {
                return@setOnItemClickListener
            }
            showDefinitionLayout(false)
            //通知外部改变清晰度
            clickListener?.definitionClick(definitionBean.getDefinitionCode(), definitionBean.getDefinitionName())
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts updateProgress to the UI thread. It
     * skips the tick when PlayerUtils reports the current Activity as not alive.
     */
    inner class ProgressTask : TimerTask() {
        override fun run() {
            //判断Activity是否运行中
            if (PlayerUtils.isActivityAlive(mContext.getCurrentActivity())) {
                //切换到UI线程执行
                UiThreadUtil.runOnUiThread(Runnable { updateProgress() })
            }
        }
    }

    /**
     * Cancels any earlier poll first, since a cancelled java.util.Timer cannot be scheduled again,
     * then builds a new Timer. The first tick runs at once, then every 1000 ms.
     */
    fun startVideoTimer() {
        cancelVideoTimer()
        progressTimer = Timer()
        progressTask = ProgressTask()
        progressTimer!!.schedule(progressTask, 0, 1000)
    }

    /**
     * Cancels but keeps both references. The null-safe calls make it harmless to call before any
     * start or to call twice.
     */
    fun cancelVideoTimer() {
        progressTask?.cancel()
        progressTimer?.cancel()
    }

    /**
     * The view computes no progress of its own. It only asks the listener, and new values come
     * back through setters such as setCurrentProgress.
     */
    fun updateProgress() {
        progressListener?.updateProgress()
    }

    /**
     * Restarts the 5 s countdown. It runs after every shown layout and when a seek bar drag or a
     * seek gesture ends.
     */
    private fun controlHideView() {
        cancelControlHideView()
        controlHandler.sendEmptyMessageDelayed(CONTROL_HIDE, (lockScreenTime * 1000).toLong())
    }

    private fun cancelControlHideView() {
        controlHandler.removeMessages(CONTROL_HIDE)
    }

    /**
     * Callable from any thread. Off the main thread, the work is posted to a main-looper Handler,
     * so a background caller sees the change only after the main queue runs it.
     */
    fun updateControlLayout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                doUpdateLayout()
            }
        } else {
            doUpdateLayout()
        }
    }

    /**
     * The visibility changes are handed to UiThreadUtil as a runnable. The requestLayout and
     * invalidate at the end run directly, on whichever thread updateControlLayout ended up on.
     */
    private fun doUpdateLayout() {
        // 同步所有可见性变更，明确切到主线程执行
        UiThreadUtil.runOnUiThread {
            // The bars show only when requested and outside picture-in-picture. Any other state
            // takes the else branch, which hides everything.
            if (isShowBar && !pipMode) {
                // The locked icon appears only when locked in full screen. Outside full screen the
                // lock button is GONE in any case.
                lockImage.setImageResource(if (fullScreenStatus && isLockScreen) R.mipmap.player_module_lock_icon else R.mipmap.player_module_unlock_icon)
                lockImage.setVisibility(if (fullScreenStatus)  VISIBLE else GONE)
                setViewVisible(lockImage, lockImage.visibility)
                backBtn.setVisibility(if (disableBackButton) GONE else VISIBLE)
                setViewVisible(backBtn, backBtn.visibility)
                tvDefinition.setVisibility(if (definitionButton) GONE else VISIBLE)
                setViewVisible(tvDefinition, tvDefinition.visibility)
                // Locked full screen hides both bars without calling setViewVisible, so lockImage
                // is the only control left on screen.
                if (isLockScreen && fullScreenStatus) {
                    // 锁屏时隐藏顶部栏和底部栏
                    titleBarLayout.setVisibility(GONE)
                    bottomBarLayout.setVisibility(GONE)
                } else {
                    titleBarLayout.setVisibility(VISIBLE)
                    setViewVisible(titleBarLayout, titleBarLayout.visibility)
                    // 确保TextView根据标题内容显示/隐藏
                    if (titleStr.length > 0) {
                        tvTitle.setVisibility(VISIBLE)
                        tvTitle.setText(titleStr)
                        setViewVisible(tvTitle, tvTitle.visibility)
                    } else {
                        tvTitle.setVisibility(GONE)
                    }
                    bottomBarLayout.setVisibility(VISIBLE)
                    setViewVisible(bottomBarLayout, bottomBarLayout.visibility)
                    fullScreenBtn.setImageResource(if (fullScreenStatus) R.mipmap.player_module_shrink_screen else R.mipmap.player_module_full_screen)
                    setViewVisible(fullScreenBtn, fullScreenBtn.visibility)
                }
                // Every shown state, the locked one included, restarts the 5 s countdown, so even
                // the lone lock button disappears after it.
                controlHideView()
            } else {
                // 隐藏所有控制元素
                lockImage.setVisibility(GONE)
                titleBarLayout.setVisibility(GONE)
                bottomBarLayout.setVisibility(GONE)
                // The last-position banner is hidden along with the bars. Only
                // setLastProgressLayout shows it again.
                lastProgressLayout.setVisibility(GONE)
                cancelControlHideView()
            }
        }

        // 请求父容器更新布局
        val parent = getParent()
        // A detached view has no parent, so in that case only invalidate runs.
        if (parent != null) {
            parent.requestLayout()
        }

        // 无论如何都标记为需要重绘
        invalidate()
    }

    /**
     * Sets the visibility and, for VISIBLE, measures and places the view at once against the
     * parent's current width and height instead of waiting for a layout pass. When the parent is
     * not a ViewGroup, only the visibility changes. The parent's next layout pass positions
     * children by its own rules, so these bounds hold only until then.
     */
    private fun setViewVisible(view: View, visibility: Int) {
        view.setVisibility(visibility)
        if (visibility == VISIBLE) {
            // 获取布局参数
            val layoutParams = view.getLayoutParams()

            // 获取父布局的宽度和高度
            val parent = view.getParent()
            // With zero padding, getChildMeasureSpec makes MATCH_PARENT exactly the parent size,
            // WRAP_CONTENT at most the parent size, and a fixed size exactly that size. A parent
            // that has not been laid out yet reports a size of 0.
            if (parent is ViewGroup) {
                val parentWidth = parent.getWidth()
                val parentHeight = parent.getHeight()

                // 测量视图
                view.measure(
                    getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                        0, layoutParams.width
                    ),
                    getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY),
                        0, layoutParams.height
                    )
                )

                // 根据视图类型选择合适的布局定位策略
                if (view == bottomBarLayout || view == lastProgressLayout) {
                    // 底部视图：定位到父布局底部
                    // 底部栏普通布局定位
                    val top = parentHeight - view.getMeasuredHeight()
                    // Pins the view to the parent bottom at left 0. For example, parentHeight 1080
                    // and a measured height of 120 give top 960 and bottom 1080.
                    val bottom = top + view.getMeasuredHeight()
                    val left = 0
                    val right = left + view.getMeasuredWidth()

                    // 增加调试日志
                    LogUtils.e(
                        "BottomBar Layout - parentHeight:" + parentHeight +
                                ", viewHeight:" + view.getMeasuredHeight() +
                                ", " +
                                " fullScreen:" + fullScreenStatus +
                                ", final bottom:" + bottom + "final top:" + top
                    )

                    view.layout(left, top, right, bottom)
                } else if (view == titleBarLayout) {
                    // 顶部视图：定位到父布局顶部
                    val left = 0
                    // The title bar is pinned at the parent's top-left corner with its measured
                    // size.
                    val top = 0
                    val right = left + view.getMeasuredWidth()
                    val bottom = top + view.getMeasuredHeight()
                    view.layout(left, top, right, bottom)
                } else if (view == lockImage) {
                    // 确保LockImage使用正确的RelativeLayout参数进行定位
                    val lockImageLayoutParams = view.getLayoutParams()
                    // Only RelativeLayout params get this placement: 25 dp from the left and
                    // centred vertically. For example, density 3 gives a 75 px margin, and a 150
                    // px icon in a 1080 px parent gets top (1080 - 150) / 2 = 465.
                    if (lockImageLayoutParams is RelativeLayout.LayoutParams) {
                        // 计算适当的边距，确保在不同设备上都能正确显示
                        val marginStartPx = (25 * getContext().getResources().getDisplayMetrics().density).toInt()

                        // 垂直居中定位
                        val verticalCenter = (parentHeight - view.getMeasuredHeight()) / 2

                        // 计算最终位置
                        val finalLeft = marginStartPx
                        val finalTop = verticalCenter
                        val finalRight = finalLeft + view.getMeasuredWidth()
                        val finalBottom = finalTop + view.getMeasuredHeight()

                        LogUtils.e(
                            "LockImage Layout - parentHeight:" + parentHeight +
                                    ", viewSize:" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() +
                                    ", marginStart:" + marginStartPx + ", centerTop:" + verticalCenter +
                                    ", fullScreen:" + fullScreenStatus
                        )

                        // 直接应用计算的位置
                        view.layout(finalLeft, finalTop, finalRight, finalBottom)
                    } else {
                        // 如果不是RelativeLayout.LayoutParams，使用原来的逻辑
                        view.layout(
                            view.getLeft(),
                            view.getTop(),
                            view.getLeft() + view.getMeasuredWidth(),
                            view.getTop() + view.getMeasuredHeight()
                        )
                    }
                } else {
                    // 其他视图：保持原位置
                    view.layout(
                        view.getLeft(),
                        view.getTop(),
                        view.getLeft() + view.getMeasuredWidth(),
                        view.getTop() + view.getMeasuredHeight()
                    )
                }
            }
        }
    }

    /**
     * 获取屏幕底部导航栏的高度
     * 返回值为像素
     */
    private fun getNavigationBarHeight(): Int {
        // Looks up the platform dimen navigation_bar_height by name. If the lookup finds nothing
        // or throws, the result stays 0.
        var result = 0
        try {
            val resources = getContext().getResources()
            val resourceId = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * 判断是否为平板设备
     */
    private fun isTablet(): Boolean {
        // Screen size classes compare by their numeric order, so LARGE and XLARGE screens both
        // count as tablets here.
        return (getContext().getResources().getConfiguration().screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
    }
    /**
     * True only for a tablet while fullScreenStatus is false.
     */
    fun tabletAndFullScreenStatus(): Boolean {
        return isTablet() && !fullScreenStatus
    }

    /**
     * 强制重置LockImage位置
     */
    fun resetLockImagePosition() {
        // Runs the manual lock placement again, but only in full screen with the lock visible. Any
        // exception is logged and swallowed.
        try {
            if (fullScreenStatus && lockImage.getVisibility() == VISIBLE) {
                LogUtils.e("ResetLockImagePosition - forcing lockImage layout reset")
                setViewVisible(lockImage, VISIBLE)
            }
        } catch (e: Exception) {
            LogUtils.e("ResetLockImagePosition error: " + e.message)
        }
    }

    /**
     * 应用底部栏的布局边距
     */
    private fun applyBottomBarLayoutMargin() {
        // Sets bottomBarLayout's bottom margin to 0 outside full screen and to the navigation bar
        // height in full screen. A landscape tablet in full screen gets at least 30 dp: density 2
        // with a 48 px bar gives max(48, 60) = 60. Params that are not RelativeLayout params are
        // left untouched.
        try {
            val parent = bottomBarLayout.getParent()
            if (parent !is ViewGroup) {
                return
            }
            var navigationBarHeight = getNavigationBarHeight()
            val isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            val isTabletDevice = isTablet()
            // 平板横屏全屏时至少保留30dp，非全屏时不留边距
            if (fullScreenStatus && isTabletDevice && isLandscape) {
                navigationBarHeight = Math.max(
                    navigationBarHeight,
                    (30 * getContext().getResources().getDisplayMetrics().density).toInt()
                )
            } else if (!fullScreenStatus) {
                navigationBarHeight = 0
            }

            // 需要留边距时设置底部边距
            if (navigationBarHeight > 0) {
                val layoutParams = bottomBarLayout.getLayoutParams()
                if (layoutParams is RelativeLayout.LayoutParams) {
                    layoutParams.bottomMargin = navigationBarHeight
                    bottomBarLayout.setLayoutParams(layoutParams)
                    LogUtils.e(
                        "ApplyBottomBarLayoutMargin - Applied bottomMargin: " + navigationBarHeight +
                                ", isTablet:" + isTabletDevice + ", isLandscape:" + isLandscape +
                                ", fullScreen:" + fullScreenStatus
                    )
                }
            } else {
                // 否则清除底部边距
                val layoutParams = bottomBarLayout.getLayoutParams()
                if (layoutParams is RelativeLayout.LayoutParams) {
                    layoutParams.bottomMargin = 0
                    bottomBarLayout.setLayoutParams(layoutParams)
                }
            }
            bottomBarLayout.requestLayout()
        } catch (e: Exception) {
            LogUtils.e("ApplyBottomBarLayoutMargin error: " + e.message)
        }
    }

    /**
     * Both methods set isShowBar and refresh the layout. Showing also starts the 5 s auto-hide
     * through doUpdateLayout.
     */
    fun showControlLayout() {
        isShowBar = true
        updateControlLayout()
    }

    fun hideControlLayout() {
        isShowBar = false
        updateControlLayout()
    }

    fun setPlayBtn(isPlaying: Boolean) {
        playerBtn.setImageResource(if (isPlaying) R.mipmap.player_module_pause_video_icon else R.mipmap.player_module_start_video_icon)
    }

    fun showLoadingImg(isShow: Boolean) {
        if (isShow) {
            loadingImg.setVisibility(VISIBLE)
        } else {
            loadingImg.setVisibility(GONE)
        }
    }

    //设置视频比例
    fun setVideoSize(width: Int, height: Int) {
        // Passes the video dimensions to ResizeTextureView and asks the parent to lay out again so
        // the new size is applied.
        mTextureView.setVideoSize(width, height)
        parent.requestLayout()
    }


    //设置试看时长 秒
    fun setFreeWatch(isAllowPlayWholeVideo: Int, freeWatchTime: Int) {
        // An isAllowPlayWholeVideo of 0 selects preview mode. The text is made visible only for a
        // positive time; for example, 125 s gives minute 2 and second 5. With a time of 0 the text
        // is still rewritten, but its visibility is left as it was. Any other flag value hides the
        // text.
        if (isAllowPlayWholeVideo == 0) {
            if (freeWatchTime > 0) {
                tvFreeWatch.setVisibility(VISIBLE)
            }
            val minute = freeWatchTime / 60
            val second = freeWatchTime % 60
            tvFreeWatch.setText("可试看" + minute + "分钟" + second + "秒")
        } else {
            tvFreeWatch.setVisibility(GONE)
        }
    }

    fun setFreeWatchVisibility(visibility: Int) {
        tvFreeWatch.setVisibility(visibility)
    }

    fun changedSpeed(videoSpeed: Float) {
        // Float.toString builds the label, so 1.0f shows as 1.0X and 1.5f as 1.5X.
        tvSpeed.setText(videoSpeed.toString() + "X")
    }

    /**
     * Shows the banner only for a position above 0 and only while isShowLastPosition is set.
     * setViewVisible then pins it to the parent bottom at once, the same way as the bottom bar.
     */
    fun setLastProgressLayout(lastPlayPosition: Long) {
        //如果上次播放进度大于0 则显示
        if (lastPlayPosition > 0) {
            lastProgressLayout.setVisibility(if (isShowLastPosition) VISIBLE else GONE)
            tvLastProgress.setText("上次播放至" + PlayerUtils.lengthTotime(lastPlayPosition))
            setViewVisible(lastProgressLayout, lastProgressLayout.visibility)
        } else {
            lastProgressLayout.setVisibility(GONE)
        }
    }

    fun setDurationText(videoDuration: Long) {
        tvDurationTime.setText(PlayerUtils.lengthTotime(videoDuration))
    }

    fun setCurrentTimeText(progress: Long) {
        tvCurrentTime.setText(PlayerUtils.lengthTotime(progress))
    }

    /**
     * The Long duration is truncated to Int for the seek bar max and the progress is reset to 0.
     * setCurrentProgress and setBufferingUpdate work in those same units.
     */
    fun setSeekbarDuration(videoDuration: Long) {
        mSeekBar.setMax(videoDuration.toInt())
        mSeekBar.setProgress(0)
    }

    fun setCurrentProgress(progress: Long) {
        mSeekBar.setProgress(progress.toInt())
        tvCurrentTime.setText(PlayerUtils.lengthTotime(progress))
    }

    fun setBufferingUpdate(percent: Int) {
        // Turns a 0–100 buffer percent into seek bar units: percent 40 with max 120000 gives
        // 48000.
        mSeekBar.setSecondaryProgress(percent * mSeekBar.max / 100)
    }


    /**
     * Clears per-video state. hideCompleteLayout also stops any next-episode countdown. The seek
     * bar position and max are not changed here.
     */
    fun resetInfo() {
        definitionList.clear()
        tvFreeWatch.setVisibility(GONE)
        tvCurrentTime.setText("00:00:00")
        tvDurationTime.setText("00:00:00")
        hideCompleteLayout()
    }

    fun setTopBarButtons(buttons: List<String>) {
        topBarButtonAdapter?.setData(buttons)
    }
    /**
     * The stored callback is called from the top-bar adapter's item click set up in init. Until it
     * is set, those clicks do nothing.
     */
    fun setOnTopBarButtonClickListener(listener: (Int, String) -> Unit) {
        this.topBarButtonClickListener = listener
    }
    /*播放完成*/
    fun showCompleteLayout(hasNextVideo: Boolean) {
        // The next-episode row and its countdown appear only when there is a next video.
        completeLayout.setVisibility(VISIBLE)
        startNextLayout.setVisibility(if (hasNextVideo) VISIBLE else GONE)
        if (hasNextVideo) {
            startPlayNextVideoTimer()
        }
    }

    fun hideCompleteLayout() {
        completeLayout.setVisibility(GONE)
        cancelPlayNextVideoTimer()
    }

    /**
     * Restarts the count from playNextVideoTime. The first tick fires at once, so the button reads
     * 3S, 2S, 1S, 0S at one-second steps, and the 0S tick hides the completion layout and stops
     * the timer.
     */
    private fun startPlayNextVideoTimer() {
        cancelPlayNextVideoTimer()
        playNextTempTime = playNextVideoTime
        playNextTimer = Timer()
        playNextTask = PlayNextTask()
        playNextTimer!!.schedule(playNextTask, 0, 1000)
    }

    /**
     * Cancels, purges and nulls both references, so repeated calls are harmless.
     * hideCompleteLayout and the task itself both call it.
     */
    private fun cancelPlayNextVideoTimer() {
        if (playNextTask != null) {
            playNextTask!!.cancel()
            playNextTask = null
        }
        if (playNextTimer != null) {
            playNextTimer!!.cancel()
            playNextTimer!!.purge()
            playNextTimer = null
        }
    }

    /**
     * 播放下一集定时
     */
    private inner class PlayNextTask : TimerTask() {
        /**
         * The decrement comes after the check: on the tick that shows 0S, the layout is hidden and
         * the counter ends at -1 until the next start resets it.
         */
        override fun run() {
            //判断Activity是否运行中
            if (PlayerUtils.isActivityAlive(mContext.getCurrentActivity())) {
                //切换到UI线程执行
                UiThreadUtil.runOnUiThread(Runnable {
                    startNextVideoBtn.setText(playNextTempTime.toString() + "S")
                    if (playNextTempTime <= 0) {
                        hideCompleteLayout()
                        cancelPlayNextVideoTimer()
                    }
                    playNextTempTime--
                })
            }
        }
    }

    fun showErrorLayout(text: String?) {
        playErrorLayout.setVisibility(VISIBLE)
        // A null or empty text falls back to the built-in retry message.
        playErrorBtn.setText(if (TextUtils.isEmpty(text)) "视频播放错误，请点击重试" else text)
    }

    fun hideErrorLayout() {
        playErrorLayout.setVisibility(GONE)
    }

    /**
     * Measures the time label with an unspecified size and centres it in this view by hand. For
     * example, a 1920 px wide view and a 400 px label give left 760. The label stays visible until
     * onEndFF_REW hides it.
     */
    fun setScrollChangView(scrollTime: Long, videoDuration: Long) {
        //00:00:00/00:00:00
        val scrollText = PlayerUtils.lengthTotime(scrollTime) + "/" + PlayerUtils.lengthTotime(videoDuration)
        tvScrollChang.setText(scrollText)
        tvScrollChang.setVisibility(VISIBLE)
        // 手动管理tvScrollChang的布局，确保水平和垂直居中
        // 测量视图
        tvScrollChang.measure(
            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED)
        )

        val viewWidth = tvScrollChang.getMeasuredWidth()
        val viewHeight = tvScrollChang.getMeasuredHeight()

        // 计算居中位置
        val left = (getWidth() - viewWidth) / 2
        val top = (getHeight() - viewHeight) / 2
        val right = left + viewWidth
        val bottom = top + viewHeight

        // 应用布局
        tvScrollChang.layout(left, top, right, bottom)
    }

    /*动画*/
    private var animatorSet: AnimatorSet? = null
    private var translateEnter: ObjectAnimator? = null
    private var translateExits: ObjectAnimator? = null
    private var alphaEnter: ObjectAnimator? = null
    private var alphaExits: ObjectAnimator? = null

    /**
     * Cancels earlier animations first. Then, over 200 ms, it slides the view's x from the
     * parent's right edge to parentWidth - viewWidth while alpha goes from 0 to 1. With a parent
     * 1920 px wide and a 600 px panel, x runs from 1920 to 1320. Nothing runs when the view has no
     * ViewGroup parent.
     */
    private fun enterAnimator(view: View?, viewWidth: Float, listener: AnimatorStateListener?) {
        clearAnimator()
        val parent = view?.parent ?: return
        if (parent !is ViewGroup) return
        val parentWidth = parent.width.toFloat()
        translateEnter = ObjectAnimator.ofFloat(view, "x", parentWidth, parentWidth - viewWidth)
        alphaEnter = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(translateEnter, alphaEnter)
        animatorSet?.duration = 200
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animatorExecution = true
                listener?.onAnimationStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animatorExecution = false
                listener?.onAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                animatorExecution = false
                listener?.onAnimationCancel()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet?.start()
    }

    /**
     * Reverse of enterAnimator: x moves from parentWidth - viewWidth back to parentWidth while
     * alpha falls to 0. It does not call clearAnimator and overwrites the animatorSet reference.
     */
    private fun exitsAnimator(view: View?, viewWidth: Float, listener: AnimatorStateListener?) {
        val parent = view?.parent ?: return
        if (parent !is ViewGroup) return
        val parentWidth = parent.width.toFloat()
        translateExits = ObjectAnimator.ofFloat(view, "x", parentWidth - viewWidth, parentWidth)
        alphaExits = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(translateExits, alphaExits)
        animatorSet?.duration = 200
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animatorExecution = true
                listener?.onAnimationStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animatorExecution = false
                listener?.onAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                animatorExecution = false
                listener?.onAnimationCancel()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet?.start()
    }

    /**
     * True while an enter or exit set is running. showSpeedLayout and showDefinitionLayout return
     * at once while it is set, so taps during the 200 ms animation are dropped. Cancelling resets
     * it too, so clearAnimator does not leave it set.
     */
    private var animatorExecution = false
    /**
     * Becomes true only when the enter animation ends and false when the exit ends. A single tap
     * reads it to close the panel instead of toggling the bars.
     */
    internal var isShowSpeedLayout = false
        private set
    /**
     * Makes the panel visible first and computes its geometry in a post, which runs on a later
     * turn of the UI queue. The outer layout is centred in its parent by hand. The inner list is
     * then parked at the parent's right edge and slides in across a 200 dp width converted by
     * PlayerUtils.dipToPx.
     */
    fun showSpeedLayout(isShow: Boolean) {
        if (animatorExecution) return
        if (isShow) {
            speedLayout.visibility = VISIBLE
            speedChildLayout.visibility = VISIBLE
            speedLayout.post {
                val parent = speedLayout.parent
                if (parent !is ViewGroup) return@post
                speedLayout.measure(
                    MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.AT_MOST)
                )
                val measuredWidth = speedLayout.measuredWidth
                val measuredHeight = speedLayout.measuredHeight
                val l = (parent.width - measuredWidth) / 2
                val t = (parent.height - measuredHeight) / 2
                val r = l + measuredWidth
                val b = t + measuredHeight
                speedLayout.layout(l, t, r, b)
                // With x equal to the parent width, the list stays off screen until the enter
                // animation moves it in.
                speedChildLayout.setX(parent.getWidth().toFloat())
                enterAnimator(
                    speedChildLayout, PlayerUtils.dipToPx(
                        mContext, 200f
                    ).toFloat(), SpeedEnterStateListener(this)
                )
            }
        } else {
            // Hiding repeats the measure and centring, then slides the list out. Visibility turns
            // GONE only when SpeedExitStateListener sees the animation end.
            speedLayout.post {
                val parent = speedLayout.parent
                if (parent !is ViewGroup) return@post
                speedLayout.measure(
                    MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.AT_MOST)
                )
                val measuredWidth = speedLayout.measuredWidth
                val measuredHeight = speedLayout.measuredHeight
                val l = (parent.width - measuredWidth) / 2
                val t = (parent.height - measuredHeight) / 2
                val r = l + measuredWidth
                val b = t + measuredHeight
                speedLayout.layout(l, t, r, b)
                exitsAnimator(
                    speedChildLayout, PlayerUtils.dipToPx(
                        mContext, 200f
                    ).toFloat(), SpeedExitStateListener(this)
                )
            }
        }
    }

    /**
     * Holds the control view weakly, so a pending animation does not keep the view alive. If the
     * view has been collected, the callback does nothing. A cancel leaves the flag as it was.
     */
    private class SpeedEnterStateListener(controlView: PlayerControlView?) :
        AnimatorStateListener {
        //弱引用持有控制View
        private val controlViewWeakReference: WeakReference<PlayerControlView?>
        init {
            this.controlViewWeakReference = WeakReference<PlayerControlView?>(controlView)
        }

        override fun onAnimationStart() {}

        override fun onAnimationEnd() {
            val controlView: PlayerControlView? = controlViewWeakReference.get()
            if (controlView == null) {
                return
            }
            controlView.isShowSpeedLayout = true
        }

        override fun onAnimationCancel() {}
    }

    /**
     * Clears the flag and hides both speed layouts only after the slide-out ends. A cancelled exit
     * leaves them visible.
     */
    private class SpeedExitStateListener(controlView: PlayerControlView?) :
        AnimatorStateListener {
        //弱引用持有控制View
        private val controlViewWeakReference: WeakReference<PlayerControlView?>
        init {
            this.controlViewWeakReference = WeakReference<PlayerControlView?>(controlView)
        }

        override fun onAnimationStart() {}

        override fun onAnimationEnd() {
            val controlView: PlayerControlView? = controlViewWeakReference.get()
            if (controlView == null) {
                return
            }
            controlView.isShowSpeedLayout = false
            controlView.speedLayout.visibility = GONE
            controlView.speedChildLayout.visibility = GONE
        }

        override fun onAnimationCancel() {}
    }

    /**
     * Plays the same role as isShowSpeedLayout for the definition panel. The definition animation
     * listeners set it.
     */
    internal var isShowDefinitionLayout = false
    /**
     * Same flow as showSpeedLayout, applied to the definition panel and its own listeners.
     */
    fun showDefinitionLayout(isShow: Boolean) {
        if (animatorExecution) return
        if (isShow) {
            definitionsLayout.visibility = VISIBLE
            definitionsChildLayout.visibility = VISIBLE
            definitionsLayout.post {
                val parent = definitionsLayout.parent
                if (parent !is ViewGroup) return@post
                definitionsLayout.measure(
                    MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.AT_MOST)
                )
                val measuredWidth = definitionsLayout.measuredWidth
                val measuredHeight = definitionsLayout.measuredHeight
                val l = (parent.width - measuredWidth) / 2
                val t = (parent.height - measuredHeight) / 2
                val r = l + measuredWidth
                val b = t + measuredHeight
                definitionsLayout.layout(l, t, r, b)
                definitionsChildLayout.setX(parent.getWidth().toFloat())
                enterAnimator(
                    definitionsChildLayout, PlayerUtils.dipToPx(
                        mContext, 200f
                    ).toFloat(), DefinitionEnterStateListener(this)
                )
            }
        } else {
            definitionsLayout.post {
                val parent = definitionsLayout.parent
                if (parent !is ViewGroup) return@post
                definitionsLayout.measure(
                    MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.AT_MOST)
                )
                val measuredWidth = definitionsLayout.measuredWidth
                val measuredHeight = definitionsLayout.measuredHeight
                val l = (parent.width - measuredWidth) / 2
                val t = (parent.height - measuredHeight) / 2
                val r = l + measuredWidth
                val b = t + measuredHeight
                definitionsLayout.layout(l, t, r, b)
                exitsAnimator(
                    definitionsChildLayout, PlayerUtils.dipToPx(
                        mContext, 200f
                    ).toFloat(), DefinitionExitStateListener(this)
                )
            }
        }
    }

    /**
     * Marks the definition panel as open once the slide-in ends, through a weak reference like the
     * speed listeners.
     */
    private class DefinitionEnterStateListener(controlView: PlayerControlView?) :
        AnimatorStateListener {
        //弱引用持有控制View
        private val controlViewWeakReference: WeakReference<PlayerControlView?>
        init {
            this.controlViewWeakReference = WeakReference<PlayerControlView?>(controlView)
        }

        override fun onAnimationStart() {}

        override fun onAnimationEnd() {
            val controlView: PlayerControlView? = controlViewWeakReference.get()
            if (controlView == null) {
                return
            }
            controlView.isShowDefinitionLayout = true
        }

        override fun onAnimationCancel() {}
    }

    /**
     * Clears the flag and sets both definition layouts GONE once the slide-out ends.
     */
    private class DefinitionExitStateListener(controlView: PlayerControlView?) :
        AnimatorStateListener {
        //弱引用持有控制View
        private val controlViewWeakReference: WeakReference<PlayerControlView?>
        init {
            this.controlViewWeakReference = WeakReference<PlayerControlView?>(controlView)
        }

        override fun onAnimationStart() {}

        override fun onAnimationEnd() {
            val controlView: PlayerControlView? = controlViewWeakReference.get()
            if (controlView == null) {
                return
            }
            controlView.isShowDefinitionLayout = false
            controlView.definitionsLayout.visibility = GONE
            controlView.definitionsChildLayout.visibility = GONE
        }

        override fun onAnimationCancel() {}
    }

    /**
     * Builds one DefinitionBean per map entry, using the key as the name and the value as the
     * code, in the map's iteration order. A null map keeps the previous list. The adapter is
     * updated only when the list is non-empty, so an empty map leaves the adapter with its old
     * data.
     */
    fun setDefinitionList(definitions: MutableMap<String, Int>?, currentCode: Int) {
        if (definitions != null) {
            definitionList.clear()
            for (entry in definitions.entries) {
                val key = entry.key
                val value = entry.value
                val bean = DefinitionBean()
                bean.setDefinitionName(key)
                bean.setDefinitionCode(value)
                definitionList.add(bean)
            }
        }
        if (definitionsAdapter != null && definitionList.size > 0) {
            definitionsAdapter!!.setData(definitionList, currentCode)
        }
    }

    //控制清晰度按钮
    private fun hideOrShowDefinitionBtn() {
        // Zero or one definition leaves nothing to choose, so the button is hidden. Two or more
        // show it.
        if (definitionList.size <= 1) {
            tvDefinition.setVisibility(GONE)
        } else {
            tvDefinition.setVisibility(VISIBLE)
        }
    }

    //手势部分
    fun setGestureListener(gestureListener: GestureListener) {
        this.gestureListener = gestureListener
    }

    /**
     * Captures the starting volume and brightness at each touch-down. The volume and brightness
     * gestures then apply the whole drag distance relative to these values, instead of adding up
     * per-move deltas.
     */
    override fun onDown(e: MotionEvent) {
        // 添加空指针保护
        gestureListener?.onDown(e)


        currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val activity = mContext.getCurrentActivity()
        if (activity != null) {
            currentBrightness = mBrightnessHelper!!.getAppBrightness(activity)
        } else {
            currentBrightness = mBrightnessHelper!!.getSystemBrightness().toFloat()
        }
        // When getAppBrightness returns -1, the baseline falls back to the system brightness
        // divided by 255. That gives a fraction in the same 0..1 range the brightness gesture
        // clamps to.
        if (currentBrightness == -1f) {
            currentBrightness = mBrightnessHelper!!.getSystemBrightness().toFloat() / 255
        }
        LogUtils.e("currentVolume=" + currentVolume + ", currentBrightness=" + currentBrightness)
    }

    /**
     * Dragging up raises brightness by the dragged fraction of the gesture area's height. A
     * baseline of 0.5, a 600 px area and a 150 px upward drag give 0.5 + 150 / 600 = 0.75, shown
     * as 75. Results are clamped to 0..1, and nothing changes when there is no current Activity.
     */
    override fun onBrightnessGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) {
        val brightStartY = e1.y
        val brightEndY = e2.y
        LogUtils.e("onBrightnessGesture:(PC)  e1.y=" + brightStartY + ", e2.y=" + brightEndY)
        //切换到UI线程执行
        UiThreadUtil.runOnUiThread(Runnable {
            cancelControlHideView()
            LogUtils.e("currentBrightness: " + currentBrightness)
            //判断是否有拿到Activity对象，拿到才调整亮度
            val activity = mContext.getCurrentActivity()
            if (activity != null) {
                var brightness = currentBrightness + (brightStartY - brightEndY) / gestureLayout.height
                if (brightness < 0) {
                    brightness = 0f
                } else if (brightness > 1) {
                    brightness = 1f
                }
                //activity不为null设置当前屏幕亮度
                mBrightnessHelper!!.setAppBrightness(brightness, activity)
                showChangeLayout.setProgress((brightness * 100).toInt())
                showChangeLayout.setImageResource(R.mipmap.video_view_scroll_brightness_icon)
                showChangeLayout.show()
            }
        })
    }

    /**
     * One volume step spans gestureLayout.height / maxVolume pixels, using integer division. A 600
     * px area with maxVolume 15 gives 40 px per step, so a 120 px upward drag from volume 5 sets
     * level 8, shown as 8 / 15 * 100 = 53. The volume is set on the calling thread, and only the
     * indicator update is posted to the UI thread.
     */
    override fun onVolumeGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) {
        cancelControlHideView()
        val increase = gestureLayout.height / maxVolume
        val level = ((e1.y - e2.y) / increase + currentVolume).toInt()
        audioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC, level,
            AudioManager.FLAG_PLAY_SOUND
        )

        //切换到UI线程执行
        UiThreadUtil.runOnUiThread(Runnable {
            val percent = (level.toFloat() / maxVolume * 100).toInt()
            // Any positive percent shows the volume icon. Zero or below shows the mute icon.
            if (percent >= 50) {
                showChangeLayout.setImageResource(R.mipmap.video_view_scroll_volume_icon)
            } else if (percent > 0) {
                showChangeLayout.setImageResource(R.mipmap.video_view_scroll_volume_icon)
            } else {
                showChangeLayout.setImageResource(R.mipmap.video_view_scroll_mute_icon)
            }
            showChangeLayout.setProgress(percent)
            showChangeLayout.show()
        })
    }

    /**
     * When not blocked, the drag goes to gestureListener on the UI thread. The time label itself
     * is drawn only by setScrollChangView.
     */
    override fun onFF_REWGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) {
        // Seek gestures are ignored while locked in full screen.
        if (isLockScreen && fullScreenStatus) {
            return
        }
        //切换到UI线程执行
        UiThreadUtil.runOnUiThread(Runnable {
            gestureListener?.onFF_REWGesture(e1, e2, distanceX, distanceY)
        })
    }

    /**
     * An open speed or definition panel is closed first and the tap stops there. Otherwise the
     * bars are toggled. Both checks use flags that change only when an animation ends, so a panel
     * still sliding in does not count as open.
     */
    override fun onSingleTapGesture(e: MotionEvent) {
        LogUtils.e("GestureSingle tap detected")
        //切换到UI线程执行
        UiThreadUtil.runOnUiThread(Runnable {
            //如果倍速、清晰度显示 执行隐藏
            if (isShowSpeedLayout) {
                showSpeedLayout(false)
                return@Runnable
            }
            if (isShowDefinitionLayout) {
                showDefinitionLayout(false)
                return@Runnable
            }
            // 切换显示状态并同步UI
            isShowBar = !isShowBar
            updateControlLayout()
        })
    }

    override fun onDoubleTapGesture(e: MotionEvent) {
        // Double tap is ignored while locked in full screen; long presses are not.
        if (isLockScreen && fullScreenStatus) {
            return
        }
        gestureListener?.onDoubleTapGesture(e)
    }

    /**
     * Restarts the auto-hide countdown and hides the time label even when locked. The end event is
     * forwarded only when not locked in full screen.
     */
    override fun onEndFF_REW(e: MotionEvent) {
        //切换到UI线程执行
        UiThreadUtil.runOnUiThread(Runnable {
            controlHideView()
            tvScrollChang.setVisibility(GONE)
            if (isLockScreen && fullScreenStatus) {
                return@Runnable
            }
            gestureListener?.onEndFF_REW(e)
        })
    }

    /**
     * Long presses and their release are forwarded whatever the lock state.
     */
    override fun onLongPress(e: MotionEvent) {
        gestureListener?.onLongPress(e)
    }


    override fun onLongPressUp(e: MotionEvent) {
        gestureListener?.onLongPressUp(e)
    }


    /**
     * On first availability, the SurfaceTexture is kept and wrapped in a Surface that is handed to
     * the listener. On later calls, the saved texture is set back onto the TextureView, so the
     * Surface already given out stays tied to what is displayed, and the listener is not called
     * again.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        //SurfaceTexture不为空 直接设置SurfaceTexture
        if (mSurfaceTexture != null) {
            mTextureView.setSurfaceTexture(mSurfaceTexture!!)
        } else {
            mSurfaceTexture = surface
            mSurface = Surface(surface)
            //可播放和停止等操作
            surfaceTextureListener?.availableSurface(mSurface!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false tells TextureView not to release the SurfaceTexture. That is what lets
     * onSurfaceTextureAvailable set the same texture again.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    /**
     * Survives detach and release. release clears only mSurface, so this texture is still reused
     * the next time the view becomes available.
     */
    private var mSurfaceTexture: SurfaceTexture? = null
    private var mSurface: Surface? = null

    /**
     * Pair with recoverLayoutParams. It stores references to the current LayoutParams objects, so
     * edits made to those same objects afterwards are still there after recovery. Both bars are
     * hidden at the end.
     */
    fun saveLayoutParamsStatus() {
        originalControlViewLayoutParams = getLayoutParams()
        originalBottomBarVisibility = bottomBarLayout.getVisibility()
        originalBottomBarLayoutParams = bottomBarLayout.getLayoutParams()
        originalTitleBarVisibility = titleBarLayout.getVisibility()
        originalTitleBarLayoutParams = titleBarLayout.getLayoutParams()
        bottomBarLayout.setVisibility(GONE)
        titleBarLayout.setVisibility(GONE)
    }

    /**
     * Restores what saveLayoutParamsStatus recorded and skips null params. Without an earlier
     * save, both bars become visible, because the stored visibilities are 0.
     */
    fun recoverLayoutParams() {
        if (originalControlViewLayoutParams != null) {
            setLayoutParams(originalControlViewLayoutParams)
        }
        bottomBarLayout.setVisibility(originalBottomBarVisibility)
        if (originalBottomBarLayoutParams != null) {
            bottomBarLayout.setLayoutParams(originalBottomBarLayoutParams)
        }
        titleBarLayout.setVisibility(originalTitleBarVisibility)
        if (originalTitleBarLayoutParams != null) {
            titleBarLayout.setLayoutParams(originalTitleBarLayoutParams)
        }
    }


    //清除属性动画
    private fun clearAnimator() {
        // Cancelling a running set fires its onAnimationCancel, which resets animatorExecution.
        // The references are dropped so the next animation starts clean.
        if (translateEnter != null) {
            translateEnter!!.cancel()
            translateEnter = null
        }
        if (translateExits != null) {
            translateExits!!.cancel()
            translateExits = null
        }
        if (alphaEnter != null) {
            alphaEnter!!.cancel()
            alphaEnter = null
        }
        if (alphaExits != null) {
            alphaExits!!.cancel()
            alphaExits = null
        }
        if (animatorSet != null) {
            animatorSet!!.cancel()
            animatorSet = null
        }
    }

    //清空全部
    fun release() {
        // Stops the progress poll, the countdown and the auto-hide message, and cancels the
        // animations. Assigning titleStr goes through its setter, so this also schedules a layout
        // update.
        mSurface = null
        titleStr = ""
        cancelVideoTimer()
        cancelPlayNextVideoTimer()
        cancelControlHideView()
        // 清除所有属性动画引用
        clearAnimator()
    }

    /**
     * Runs after every property initializer above, since it is the last declaration in the class.
     * Views must be found before initSeekBar and initRecyclerView use them.
     */
    init {
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.base_video_player, this)
        rootLayout = findViewById<RelativeLayout>(R.id.video_root_layout)
        gestureLayout = findViewById<VideoGestureRelativeLayout>(R.id.gesture_layout)
        gestureLayout.setVideoGestureListener(this)
        mTextureView = findViewById<ResizeTextureView>(R.id.texture_view)
        mTextureView.setSurfaceTextureListener(this)
        loadingImg = findViewById<ImageView>(R.id.video_view_loading_img)
        //加载gif动图
        Glide.with(mContext).asGif().load(R.mipmap.player_module_loading_video).into(loadingImg)
        bottomBarLayout = findViewById<LinearLayout>(R.id.video_view_bottom_bar)
        /*以下是底部控件*/
        playerBtn = findViewById<ImageView>(R.id.video_view_play_image)
        playerBtn.setOnClickListener(this)
        tvCurrentTime = findViewById<TextView>(R.id.video_view_current_time)
        mSeekBar = findViewById<SeekBar>(R.id.video_view_seek_bar)
        tvDurationTime = findViewById<TextView>(R.id.video_view_duration_time)
        fullScreenBtn = findViewById<ImageView>(R.id.video_view_fullscreen_image)
        fullScreenBtn.setOnClickListener(this)
        lastProgressLayout = findViewById<LinearLayout>(R.id.video_view_last_video_progress_layout)
        tvLastProgress = findViewById<TextView>(R.id.video_view_last_video_progress_text)
        tvRestartVideo = findViewById<TextView>(R.id.video_view_last_progress_restart)
        tvFreeWatch = findViewById<TextView>(R.id.video_view_free_watch_text)
        /*以下是标题栏的View*/
        titleBarLayout = findViewById<RelativeLayout>(R.id.video_view_title_bar)
        tvSpeed = findViewById<TextView>(R.id.video_view_speed_text)
        tvSpeed.setOnClickListener(this)
        tvDefinition = findViewById<TextView>(R.id.video_view_definition_text)
        tvDefinition.setOnClickListener(this)
        // 初始化时按当前状态显示按钮
        tvDefinition.setVisibility( if(!definitionButton)  VISIBLE  else GONE)
        backBtn = findViewById<ImageView>(R.id.video_view_back_image)
        backBtn.setOnClickListener(this)
        // 初始化时按当前状态显示按钮
        backBtn.setVisibility(if(disableBackButton) GONE else  VISIBLE)
        tvTitle = findViewById<TextView>(R.id.video_view_title)
         // titleStr is still empty at this point, so the title starts hidden until the setter
         // runs.
         if (titleStr.length > 0) {
            tvTitle.setVisibility(VISIBLE)
            tvTitle.setText(titleStr)
         } else {
            tvTitle.setVisibility(GONE)
         }
        tvScrollChang = findViewById<TextView>(R.id.video_view_scroll_chang_text)
        /*播放完成界面控件*/
        restartVideoLayout = findViewById<LinearLayout>(R.id.video_complete_restart_btn)
        startNextLayout = findViewById<LinearLayout>(R.id.video_complete_next_layout)
        startNextVideoBtn = findViewById<TextView>(R.id.video_complete_layout_next_text)
        /*倍速界面布局*/
        speedLayout = findViewById<RelativeLayout>(R.id.video_view_speed_layout)
        speedChildLayout = findViewById<LinearLayout>(R.id.video_view_speed_child_layout)
        speedRecyclerView = findViewById<RecyclerView>(R.id.video_view_speed_recycler_view)
        /*清晰度界面布局*/
        definitionsLayout = findViewById<RelativeLayout>(R.id.video_view_definitions_layout)
        definitionsChildLayout = findViewById<LinearLayout>(R.id.video_view_definitions_child_layout)
        definitionRecyclerView = findViewById<RecyclerView>(R.id.video_view_definitions_recycler_view)
        /*其他界面布局*/
        lockImage = findViewById<ImageView>(R.id.video_view_lock_image)
        lockImage.setOnClickListener(this)
        playErrorLayout = findViewById<LinearLayout>(R.id.video_play_error_layout)
        playErrorBtn = findViewById<TextView>(R.id.play_error_btn)
        playErrorBtn.setOnClickListener(this)
        networkStateLayout = findViewById<LinearLayout>(R.id.cc_video_view_network_state_layout)
        tvContinuePlay = findViewById<TextView>(R.id.cc_video_view_continue_play)
        tvContinuePlay.setOnClickListener(this)
        tvNetBack = findViewById<TextView>(R.id.cc_video_view_network_back)
        tvNetBack.setOnClickListener(this)
        completeLayout = findViewById<LinearLayout>(R.id.video_complete_layout)
        /*滑动变化*/
        showChangeLayout = findViewById<ShowChangeLayout>(R.id.video_view_scroll_volume_layout)
        // The indicator works in percent, matching the 0–100 values from the brightness and volume
        // gestures.
        showChangeLayout.setMaxProgress(100)
        /*标题栏按钮列表*/
        titleRecyclerView = findViewById<RecyclerView>(R.id.title_recycler_view)
        topBarButtonAdapter = TopBarButtonAdapter(ArrayList<String>())
        titleRecyclerView.setLayoutManager(LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false))
        titleRecyclerView.setAdapter(topBarButtonAdapter)
        // 标题栏按钮点击回调
        topBarButtonAdapter?.setOnItemClickListener { position, buttonName ->
            topBarButtonClickListener?.invoke(position, buttonName)
        }
        //音频管理器
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // maxVolume is read once here and is the divisor in onVolumeGesture.
        maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        //亮度管理器
        mBrightnessHelper = BrightnessHelper(mContext)
        // The initial brightness is the raw system value. onDown replaces it at each touch-down.
        currentBrightness = mBrightnessHelper!!.getSystemBrightness().toFloat()
        //初始化
        initSeekBar()
        initRecyclerView()
    }
}
