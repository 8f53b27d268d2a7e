/*
 * An abstract RelativeLayout that hosts a video TextureView and a set of shared overlays: share
 * sheet, mobile-data warning, error, end-of-video with auto-next, a side drawer and a bottom float
 * area. Actual playback is left to subclasses. The constructor inflates the base layout, puts the
 * subclass's content layout into constantLayout, registers for network changes and then calls
 * initChildView and initData. Network changes, back presses and rotations all pass through methods
 * that close overlays, size the root to 16:9 portrait or full-screen landscape, and call hooks
 * such as continuePlay, onPause and onResume. Timer threads post progress ticks and a 3-second
 * next-video countdown to the UI thread through the host Activity, and a main-looper Handler hides
 * the controls 5 seconds after they are shown.
 */
package cn.miteren.videoplayer.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.miteren.common.networkUtil.NetStateUtils;
import cn.miteren.common.networkUtil.NetWorkMonitorManager;
import cn.miteren.common.networkUtil.NetWorkState;
import cn.miteren.videoplayer.R;
import cn.miteren.videoplayer.bean.VideoPointBean;
import cn.miteren.videoplayer.inter.AnimatorStateListener;
import cn.miteren.videoplayer.inter.ChangedConfigurationListener;
import cn.miteren.videoplayer.inter.LiveStateListener;
import cn.miteren.videoplayer.inter.NetWorkStateChangedListener;
import cn.miteren.videoplayer.inter.OnClickButtonListener;
import cn.miteren.videoplayer.inter.OnCollectClickListener;
import cn.miteren.videoplayer.inter.OnGetFragmentListener;
import cn.miteren.videoplayer.inter.OnLockScreenClickListener;
import cn.miteren.videoplayer.inter.OnPortraitShareListener;
import cn.miteren.videoplayer.inter.OnVideoTimePointListener;
import cn.miteren.videoplayer.inter.ShareListener;
import cn.miteren.videoplayer.inter.VideoStateListener;
import cn.miteren.videoplayer.utils.PlayerUtils;
import cn.miteren.videoplayer.view.ResizeTextureView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePlayer extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {

    /**
     * Cast to Activity in the network callbacks, the timer tasks, back handling and the network
     * back button, so those paths need the player to be created with an Activity context.
     */
    protected Context mContext;
    protected View parentView;//当前View的最根部布局
    protected View childView;//当前View的里面的一个子布局（在base_player_layout.xml的constant_layout中）
    protected RelativeLayout rootView;//声明的根布局，封装的播放器所有布局都是在这个里面
    protected ResizeTextureView mTextureView;//mTextureView播放组件
    protected Surface mSurface;//由SurfaceTexture创建的Surface，供播放器使用
    protected SurfaceTexture mSurfaceTexture;
    /**
     * Set only when the context is a FragmentActivity; addFragment and recreateFragment use it
     * without a null check, so drawer pages need such a host.
     */
    private FragmentManager fragmentManager;
    /**
     * Re-read from the current Configuration in initView, userConfigurationChanged and
     * mandatoryVerticalScreen; rootViewChang chooses between the 16:9 portrait size and the
     * full-screen size from this flag.
     */
    protected boolean isLandScape;//横竖屏判断
    protected boolean needUnlock = false;//解锁问题
    private ImageView tempImage;//外界传入数据时的临时View
    protected boolean isPlayVideo = true;//当前的播放状态 true已播放 false未播放
    private DrawerLayout mDrawerLayout;//侧边栏滑动
    protected FrameLayout constantLayout;//子View布局位置
    private FrameLayout floatLayout;//播放器底部的浮层布局
    /**
     * Drives the auto-hide: updateControlLayout schedules the delayed hide message while this is
     * true and removes any pending one while it is false.
     */
    protected boolean isShowBar = false;//是否显示布局
    private LinearLayout shareLayout;//分享布局
    protected boolean isShowShareBtn = true;//是否显示分享按钮
    private boolean isShowShareFind = false;//是否显示分享到发现按钮
    protected boolean isLockScreen = false;//是否锁屏
    /**
     * Becomes true only when the slide-in animation ends, so it is still false during the 200 ms
     * entry; userConfigurationChanged reads it to decide whether a back press should close the
     * sheet.
     */
    private boolean showShareLayout = false;//是否显示了分享界面
    protected boolean collectState = false;//默认收藏状态是false
    protected boolean isShowCollectBtn = false;//是否显示收藏按钮
    protected boolean isShowSpeedLayout = false;//是否显示播放速度
    protected boolean isShowDefinitionLayout = false;//是否显示清晰度
    protected boolean isShowTitleBarAtPortrait = true;//播放页面，竖屏状态下的是否展示标题栏，默认会展示，true展示标题栏，false隐藏标题栏
    protected boolean isShowTitleAtProtrait = true;//展示标题的一行文字
    protected boolean isShowBottomBar = true;//是否显示底部进度条
    protected boolean isShowPeopleNum = false;//是否显示看课人数
    protected boolean isOpenGesture = true;//是否开启手势
    protected boolean isTitleMarginStatueHeight = false;//Title是否需要marginTop一个状态栏的高度
    protected boolean isShowPlayNextVideoLayout = false;//是否显示播放下一个视频
    protected boolean isShowLastPosition = false;//显示上次看到的位置（LastPosition）
    protected boolean isShowDefinitionsBtn = true;//是否显示清晰度设置按钮
    /**
     * Static, so it is shared by every player instance; each constructor resets it from
     * PlayerUtils, and the continue button and setAllowGPRSPlay set it for all instances at once.
     */
    protected static boolean allowGPRSPlay;//是否允许非WIFI状态播放（2G，3G，4G）
    /**
     * Multiplied by 1000 when the hide message is posted, giving a 5000 ms delay.
     */
    protected final int lockScreenTime = 5;//延时控制布局消失的时间,单位：秒
    private final static int CONTROL_HIDE = 1;//控制布局显示与隐藏的标志
    private Timer progressTimer;//控制播放进度的定时器
    private ProgressTask progressTask;//控制播放进度的定时器任务
    private Timer playNextTimer;//自动播放下个视频的定时器
    private PlayNextTask playNextTask;//自动播放下个视频的定时任务
    /**
     * Bound to the main looper, so hideControlLayout runs on the UI thread whichever thread posts
     * the message; controlHideView and cancelControlHideView add and remove its CONTROL_HIDE
     * messages.
     */
    private Handler controlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTROL_HIDE) {
                hideControlLayout();
            }
        }
    };
    private ChangedConfigurationListener configurationListener;
    protected OnCollectClickListener onCollectClickListener;
    private ShareListener shareListener;
    protected NetWorkStateChangedListener netWorkStateChangedListener;
    protected VideoStateListener videoStateListener;
    protected LiveStateListener liveStateListener;
    protected OnVideoTimePointListener onVideoTimePointListener;
    protected OnGetFragmentListener onGetFragmentListener;

    /**
     * Countdown start. The task fires at once and then every second, so the button shows 3S, 2S,
     * 1S and 0S, and the next video is requested on the 0S tick, about three seconds after the
     * countdown starts.
     */
    private final int playNextVideoTime = 3;//自动播放下个视频的时间,3秒跳转
    /**
     * Reset to playNextVideoTime in startPlayNextVideoTimer and decremented only inside the
     * UI-thread runnable of PlayNextTask.
     */
    private int playNextTempTime = playNextVideoTime;//当前倒计时时间
    //=========================================默认播放的控制布局==============================================================================
    protected OnPortraitShareListener onPortraitShareListener;//竖屏分享
    protected OnLockScreenClickListener onLockScreenClickListener;
    protected OnClickButtonListener onClickButtonListener;
    private TextView tvBack, tvContinuePlay;//返回按钮和继续播放
    protected LinearLayout playErrorLayout;//播放出错布局
    protected TextView playErrorBtn;//播放出错重试
    protected LinearLayout networkStateLayout;//网络状态切换
    protected LinearLayout restartVideoLayout;//重新播放的那个按钮
    //=========================================视频播放结束===================================================================================
    protected LinearLayout startNextLayout;//准备播放下一个视频
    protected TextView startNextVideoBtn;//播放下一个视频的时间
    protected LinearLayout completeLayout;//播放结束布局
    //====================================================================================================================================
    private ObjectAnimator translateEnter, translateExits, alphaEnter, alphaExits;
    private AnimatorSet animatorSet;
    /**
     * True from the start of either animator set until it ends or is cancelled; showShareLayout
     * returns early while it is set, so taps during a 200 ms slide are ignored.
     */
    protected boolean animatorExecution = false;
    private ImageView shareFriendImg, shareFindImg, shareWechatGroupImg, shareCopyLinkeImg, sharePyqImg;
    private LinearLayout shareFindLayout;
    /**
     * Static last state reported by the network monitor, shared by all instances;
     * onNetWorkStateChange overwrites it before dispatching.
     */
    protected static NetWorkState netWorkState;

    /**
     * Delegates with null attributes and, through the next constructor, a zero default style.
     */
    public BasePlayer(Context context) {
        this(context, null);
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view is made focusable so that onKeyDown can receive the back key. initView calls the
     * abstract initContentView, initChildView and initData from here, before any subclass field
     * initializers run, so those methods cannot rely on subclass fields that are set in their
     * declarations.
     */
    public BasePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mContext = context;
        if (mContext instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Computed first because rootViewChang, called near the end of initView, sizes the root
        // from this flag.
        isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // parentView refers to the player.
        parentView = LayoutInflater.from(mContext).inflate(R.layout.base_player_layout, this);
        //视频播放View
        rootView = parentView.findViewById(R.id.video_root_view);
        //mTextureView播放组件 start-==========================================================================
        mTextureView = parentView.findViewById(R.id.tv_video);
        // The player receives the texture callbacks and forwards them to the overridable
        // surfaceTexture* hooks.
        mTextureView.setSurfaceTextureListener(this);
        tempImage = parentView.findViewById(R.id.temp_image);
        tempImage.setVisibility(GONE);
        //存放子View的FrameLayout
        constantLayout = parentView.findViewById(R.id.constant_layout);
        shareLayout = parentView.findViewById(R.id.video_share_layout);
        shareLayout.setOnClickListener(this);
        shareFriendImg = parentView.findViewById(R.id.video_share_friend);
        shareFriendImg.setOnClickListener(this);
        sharePyqImg = parentView.findViewById(R.id.video_share_pyq);
        sharePyqImg.setOnClickListener(this);
        shareFindImg = parentView.findViewById(R.id.video_share_find);
        shareFindImg.setOnClickListener(this);
        shareWechatGroupImg = parentView.findViewById(R.id.video_share_group);
        shareWechatGroupImg.setOnClickListener(this);
        shareCopyLinkeImg = parentView.findViewById(R.id.video_share_copy);
        shareCopyLinkeImg.setOnClickListener(this);
        shareFindLayout = parentView.findViewById(R.id.video_view_share_find_layout);
        // isShowShareFind is still false here, so the find entry starts hidden until
        // setShowShareFind turns it on.
        shareFindLayout.setVisibility(isShowShareFind ? VISIBLE : GONE);
        //播放出错布局
        playErrorLayout = parentView.findViewById(R.id.video_play_error_layout);
        //播放出错的时候调用播放器重新播放
        playErrorBtn = parentView.findViewById(R.id.play_error_btn);
        playErrorBtn.setOnClickListener(this);
        //网络改变的时候显示
        networkStateLayout = parentView.findViewById(R.id.cc_video_view_network_state_layout);
        //继续播放按钮
        tvContinuePlay = parentView.findViewById(R.id.cc_video_view_continue_play);
        tvContinuePlay.setOnClickListener(this);
        //返回按钮
        tvBack = parentView.findViewById(R.id.cc_video_view_network_back);
        tvBack.setOnClickListener(this);
        mDrawerLayout = parentView.findViewById(R.id.cc_video_view_drawer_layout);
        // With LOCKED_CLOSED the user cannot swipe the drawer open; it only opens through the
        // openDrawer call in addFragment, because a locked drawer can still be opened from code.
        mDrawerLayout.closeDrawers();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Drawer content container; addFragment sets its width and swaps fragments into it.
        containerLayout = parentView.findViewById(R.id.cc_video_view_drawer_container);
        //子View布局
        childView = LayoutInflater.from(mContext).inflate(initContentView(), null);
        constantLayout.addView(childView);
        floatLayout = parentView.findViewById(R.id.float_layout);
        floatLayout.setVisibility(GONE);
        //播放结束布局
        completeLayout = parentView.findViewById(R.id.video_complete_layout);
        completeLayout.setVisibility(GONE);
        restartVideoLayout = parentView.findViewById(R.id.video_complete_restart_btn);
        restartVideoLayout.setOnClickListener(this);
        startNextLayout = parentView.findViewById(R.id.video_complete_next_layout);
        startNextLayout.setOnClickListener(this);
        // The countdown text view that PlayNextTask updates each second.
        startNextVideoBtn = parentView.findViewById(R.id.video_complete_layout_next_text);
        //注册网络监听
        NetWorkMonitorManager.getInstance().register(this);
        //初始化是否允许非WIFI状态播放
        allowGPRSPlay = !PlayerUtils.isNeedWarnUserNetStatusChange(mContext);
        // The order matters: subclass views are initialised before the root is sized, and
        // updateControlLayout runs with isShowBar still false, so no hide message is pending when
        // initData runs.
        initDrawerLayout();//初始化侧边栏
        initChildView();//子View的初始化
        rootViewChang();
        updateControlLayout();
        initData();//显示UI交互的数据和事件
    }

    /**
     * Stores the state and posts the matching handler onto the UI thread through the Activity, so
     * the handlers can touch views whichever thread delivers the callback. States other than GPRS,
     * WIFI and NONE are only stored and logged.
     */
    public void onNetWorkStateChange(NetWorkState state) {
        netWorkState = state;
        Log.i("NetWorkStateChanged", "onNetWorkStateChange >>> :" + netWorkState.name());
        if (netWorkState == NetWorkState.GPRS) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkStateGPRS();
                }
            });

        } else if (netWorkState == NetWorkState.WIFI) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkStateWIFI();
                }
            });
        } else if (netWorkState == NetWorkState.NONE) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkStateNONE();
                }
            });
        }
    }

    /**
     * 给DrawerLayout设置监听，打开时重新计时隐藏控制布局
     */
    private void initDrawerLayout() {
        // Only the opened event matters: opening the drawer restarts the 5 s hide countdown, and
        // the other callbacks are left empty.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                controlHideView();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * ROOT布局处理
     */
    protected void rootViewChang() {
        // Portrait takes the display width and derives height as width*9/16 with integer division,
        // for example 1080 gives 607, and clears the full-screen window flag. Landscape fills the
        // parent and sets the flag, casting the context to Activity without the instanceof check
        // used in the portrait branch.
        if (rootView != null) {
            RelativeLayout.LayoutParams layoutParams;
            if (!isLandScape) {
                layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                layoutParams.width = display.getWidth();
                layoutParams.height = layoutParams.width * 9 / 16;
                rootView.setLayoutParams(layoutParams);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(layoutParams);
                ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Back is always consumed and returns true, even when userConfigurationChanged ends up doing
     * nothing, for example in locked landscape.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            userConfigurationChanged(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // -1 marks the call as a rotation, so userConfigurationChanged closes every overlay and
        // lays out again instead of stopping after one layer.
        userConfigurationChanged(-1, null);
    }

    /**
     * 处理横竖屏切换
     *
     * @param keyCode 按键码，-1 表示由横竖屏切换触发
     * @param event   按键事件
     */
    public void userConfigurationChanged(int keyCode, KeyEvent event) {
        // Each open overlay is closed in turn: share, speed, definition, then the drawer. A back
        // press returns after the first one, so it closes a single layer and nothing else happens;
        // a rotation closes them all and goes on to lay out for the new orientation.
        if (showShareLayout) {//如果显示了分享布局，现在是要隐藏
            // Hides without pausing; the hide branch of showShareLayout always resumes playback.
            showShareLayout(false, false);
            if (keyCode == KeyEvent.KEYCODE_BACK) return;
        }
        if (isShowSpeedLayout) {//显示倍速就隐藏
            showSpeedLayout(false);
            if (keyCode == KeyEvent.KEYCODE_BACK) return;
        }
        if (isShowDefinitionLayout) {//显示清晰度就隐藏
            showDefinitionLayout(false);
            if (keyCode == KeyEvent.KEYCODE_BACK) return;
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            if (keyCode == KeyEvent.KEYCODE_BACK) return;
        }
        // Orientation is read again after the overlays close, because a rotation has already
        // changed the Configuration by the time this runs.
        isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // While the screen is locked in landscape, back does nothing, so the lock cannot be
        // escaped by back.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLockScreen && isLandScape) {
            return;
        }
        // Back in landscape only requests portrait; the layout is redone in the
        // onConfigurationChanged that follows. In portrait with a real event it is forwarded to
        // Activity.onKeyDown for the normal back behaviour, and with a null event the Activity is
        // finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLandScape) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (event != null) {
                    ((Activity) mContext).onKeyDown(keyCode, event);
                } else {
                    ((Activity) mContext).finish();
                }
            }
            return;
        }
        // Reached only on the rotation path: resize the root, show the controls, which restarts
        // the 5 s hide timer, and notify the listener.
        rootViewChang();
        //显示控制布局
        isShowBar = true;
        updateControlLayout();
        if (configurationListener != null) {
            configurationListener.onConfigurationChanged();
        }
    }

    /**
     * 单纯关闭侧边栏drawerLayout
     */
    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Returns false when it used the press to close the drawer with animation, and true when the
     * caller should handle back itself.
     */
    public boolean backPress() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 强制竖屏
     */
    public void mandatoryVerticalScreen() {
        // Unlike userConfigurationChanged, every overlay is closed with no early return, and the
        // lock is released so the switch to portrait is not blocked.
        if (showShareLayout) {//如果显示了分享布局，现在是要隐藏
            showShareLayout(false, false);
        }
        if (isShowSpeedLayout) {//显示倍速就隐藏
            showSpeedLayout(false);
        }
        if (isShowDefinitionLayout) {//显示清晰度就隐藏
            showDefinitionLayout(false);
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }
        // isLandScape is captured now, and the runnable below reads it 2000 ms later. The Handler
        // is created on the calling thread's looper, so this method has to be called from a looper
        // thread such as the UI thread.
        isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isLockScreen = false;
        // 延时设置为竖屏
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isLandScape is set to false right after requesting portrait, so rootViewChang
                // applies the 16:9 portrait size without waiting for the configuration change.
                if (isLandScape) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isLandScape = false;
                }
                rootViewChang();
                //显示控制布局
                isShowBar = true;
                updateControlLayout();
                if (configurationListener != null) {
                    configurationListener.onConfigurationChanged();
                }
            }
        }, 2000);
    }

    /**
     * The first texture is kept, wrapped in mSurface and passed to surfaceTextureAvailable. When
     * the view later reports a new texture, the kept one is put back onto the view, so mSurface
     * stays the render target and the hook is not called again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mSurfaceTexture != null) {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        } else {
            mSurfaceTexture = surface;
            mSurface = new Surface(mSurfaceTexture);
            surfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceTextureSizeChanged(surface, width, height);
    }

    /**
     * The return value tells TextureView whether to release the texture. The default false from
     * surfaceTextureDestroyed leaves it alive, which the reuse in onSurfaceTextureAvailable
     * depends on.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return surfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        surfaceTextureUpdated(surface);
    }

    /**
     * SurfaceTexture监听器的一些回调
     */
    protected void surfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    protected void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    protected boolean surfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    protected void surfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 网络状态改变处理
     */
    protected void networkStateNONE() {
        // Only notifies the listener; the error layout for a missing network is shown by
        // checkNetwork, not here.
        if (netWorkStateChangedListener != null) {
            netWorkStateChangedListener.networkStateNONE();
        }
    }

    /**
     * On WIFI the warning and error layouts are hidden and continuePlay is called whatever the
     * previous state was.
     */
    protected void networkStateWIFI() {//WIFI状态
        if (netWorkStateChangedListener != null) {
            netWorkStateChangedListener.networkStateWIFI();
        }
        networkStateLayout.setVisibility(GONE);
        playErrorLayout.setVisibility(GONE);//播放失败的layout隐藏
        continuePlay();
    }

    /**
     * Playback is paused behind the warning only when the user has not allowed mobile data and
     * PlayerUtils still asks for a warning. Otherwise it continues, and allowGPRSPlay is latched
     * to true so later switches do not warn again.
     */
    protected void networkStateGPRS() {
        if (netWorkStateChangedListener != null) {
            netWorkStateChangedListener.networkStateGPRS();
        }
        playErrorLayout.setVisibility(GONE);//播放失败的layout隐藏
        if (!allowGPRSPlay && PlayerUtils.isNeedWarnUserNetStatusChange(mContext)) {//需要警告用户但没允许
            onPause();
            networkStateLayout.setVisibility(View.VISIBLE);//显示网络状态切换的layout
            hideControlLayout();//隐藏控制布局ControlLayout
        } else {
            networkStateLayout.setVisibility(View.GONE);//如果允许播放，就隐藏网络状态切换的layout
            allowGPRSPlay = true;
            continuePlay();
        }
    }

    /**
     * 判断网络状态(WIFI,GPRS)
     * 分别对不同的状态进行不同的处理。如果是WIFI状态，不用做任何处理，让视频播放即可。
     * 如果是GPRS状态，需要警告用户且用户未允许时，暂停播放并显示网络状态切换的布局。
     * 如果是没有网络状态，则显示错误布局，提示检查网络后重试。
     *
     * @return boolean 是否可以播放
     */
    protected boolean checkNetwork() {
        // Returns false for no network and for mobile data the user has not allowed, and true
        // otherwise. For example, with no connection it hides the controls, shows the retry error
        // and returns false. On mobile data with allowGPRSPlay false and a warning required, it
        // pauses, shows the warning and returns false.
        boolean isNetwork = true;
        int apnType = NetStateUtils.getAPNType(mContext);
        // Any APN type other than no network and WIFI is treated as mobile data.
        if (apnType == NetStateUtils.NONE) {//没有网络
            isNetwork = false;
            hideControlLayout();
            networkStateLayout.setVisibility(View.GONE);
            showErrorLayout("请检查网络后点击重试");
        } else if (apnType == NetStateUtils.WIFI) {//WIFI状态
            networkStateLayout.setVisibility(View.GONE);
            hideErrorLayout();
        } else {//GPRS状态
            hideErrorLayout();
            if (!allowGPRSPlay && PlayerUtils.isNeedWarnUserNetStatusChange(mContext)) {//需要警告用户但没允许
                isNetwork = false;//则视为没有网络
                onPause();
                networkStateLayout.setVisibility(View.VISIBLE);//显示网络状态切换的layout
                hideControlLayout();//隐藏控制布局ControlLayout
            } else {
                networkStateLayout.setVisibility(View.GONE);//如果允许播放，就隐藏网络状态切换的layout
                allowGPRSPlay = true;
            }
        }
        return isNetwork;
    }

    /**
     * 初始化控制定时器任务
     */
    protected void startVideoTimer() {
        // Cancelling first keeps at most one progress timer alive. The task runs at once and then
        // every 1000 ms.
        cancelVideoTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTask();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * 取消控制定时器任务
     */
    protected void cancelVideoTimer() {
        // Both the task and its Timer are cancelled, which ends the timer thread; startVideoTimer
        // creates new ones each time.
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Runs on the Timer thread, skips the tick when PlayerUtils reports the Activity is no longer
     * alive, and otherwise runs updateProgress on the UI thread.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (PlayerUtils.isActivityAlive((Activity) mContext)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        }
    }

    /**
     * Called once a second on the UI thread while the progress timer runs; the base does nothing.
     */
    protected void updateProgress() {
    }


    /**
     * 重新设置计时器
     */
    protected void controlHideView() {
        // Removing before sending keeps at most one hide message pending, so each call restarts
        // the full 5 s count.
        cancelControlHideView();
        controlHandler.sendEmptyMessageDelayed(CONTROL_HIDE, lockScreenTime * 1000);
    }

    /**
     * 取消计时器
     */
    protected void cancelControlHideView() {
        controlHandler.removeMessages(CONTROL_HIDE);
    }

    /**
     * 是否需要重新走定时器方法
     */
    protected void updateControlLayout() {
        // Turns isShowBar into a pending or cleared hide message; show and hide only set the flag
        // and then call this.
        if (isShowBar) {
            controlHideView();
        } else {
            cancelControlHideView();
        }
    }

    /**
     * 显示控制布局
     */
    protected void showControlLayout() {
        isShowBar = true;
        updateControlLayout();
    }

    /**
     * 隐藏控制布局
     */
    protected void hideControlLayout() {
        isShowBar = false;
        updateControlLayout();
    }

    /**
     * 视频播放结束显示布局
     *
     * @param showResetPlay 是否显示播放下一个视频的布局并开始倒计时
     */
    protected void showCompleteLayout(boolean showResetPlay) {
        // The completion layout is always shown. The next-video entry and its countdown appear
        // only when showResetPlay is true.
        completeLayout.setVisibility(View.VISIBLE);
        startNextLayout.setVisibility(showResetPlay ? View.VISIBLE : View.GONE);
        if (showResetPlay) startPlayNextVideoTimer();
    }

    /**
     * Also stops the countdown, so onResume, which calls this, cancels an auto-next in progress.
     */
    protected void hideCompleteLayout() {
        completeLayout.setVisibility(View.GONE);
        cancelPlayNextVideoTimer();
    }

    /**
     * 自动播放下个视频的定时器
     */
    private void startPlayNextVideoTimer() {
        // Any earlier countdown is stopped and the counter is reset to 3 before the new timer
        // starts, so repeated calls never run two countdowns.
        cancelPlayNextVideoTimer();
        playNextTempTime = playNextVideoTime;
        playNextTimer = new Timer();
        playNextTask = new PlayNextTask();
        playNextTimer.schedule(playNextTask, 0, 1000);
    }

    /**
     * 取消自动播放下个视频的定时器
     */
    private void cancelPlayNextVideoTimer() {
        // Fields are nulled so repeated cancels do nothing; purge drops the cancelled task from
        // the timer's queue.
        if (playNextTask != null) {
            playNextTask.cancel();
            playNextTask = null;
        }
        if (playNextTimer != null) {
            playNextTimer.cancel();
            playNextTimer.purge();
            playNextTimer = null;
        }
    }

    /**
     * Each tick checks that the Activity is alive and then does its work on the UI thread, so
     * playNextTempTime is only touched on that thread.
     */
    private class PlayNextTask extends TimerTask {
        @Override
        public void run() {
            if (PlayerUtils.isActivityAlive((Activity) mContext)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the ticks show 3S, 2S, 1S and 0S, with the counter ending each at
                        // 2, 1, 0 and -1. On the 0S tick the listener's onStartNextVideo fires and
                        // the timer is cancelled; the decrement after that still runs.
                        if (startNextVideoBtn != null) {
                            startNextVideoBtn.setText(playNextTempTime + "S");
                        }
                        //播放下一个视频
                        if (playNextTempTime <= 0) {
                            if (videoStateListener != null) videoStateListener.onStartNextVideo();
                            cancelPlayNextVideoTimer();
                        }
                        playNextTempTime--;
                    }
                });
            }
        }
    }

    //==========================================抽屉效果，fragment添加=================================================================================

    private FrameLayout containerLayout;

    /**
     * 添加fragment到FrameLayout容器中
     *
     * @param fragment 要添加的fragment，会重新创建一个实例后添加
     */
    protected void addFragment(Fragment fragment) {
        // Sets the drawer width to 280 dp converted to pixels before the page is placed.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //设置侧滑栏宽度
        ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
        layoutParams.width = PlayerUtils.dipToPx(mContext, 280);
        containerLayout.setLayoutParams(layoutParams);
        // With a null fragment the drawer still opens, showing whatever the container already
        // holds.
        if (fragment != null) {
            // A fresh instance of the same class, carrying the passed fragment's saved state,
            // replaces whatever page the container holds.
            Fragment newFragment = recreateFragment(fragment);
            ft.replace(R.id.cc_video_view_drawer_container, newFragment);
            ft.commit();
        }
        // Opens with animation; this works under the LOCKED_CLOSED mode set in initView because
        // the open comes from code.
        mDrawerLayout.openDrawer(GravityCompat.END, true);
    }

    /**
     * Saves the given fragment's state through fragmentManager and applies it to a new instance of
     * the same class. Class.newInstance needs an accessible no-argument constructor, and any
     * failure on this path is rethrown as a RuntimeException naming the class.
     */
    private Fragment recreateFragment(Fragment f) {
        try {
            Fragment.SavedState savedState = fragmentManager.saveFragmentInstanceState(f);
            Fragment newInstance = f.getClass().newInstance();
            newInstance.setInitialSavedState(savedState);
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("Cannot reinstantiate fragment " + f.getClass().getName(), e);
        }
    }


    //=========================================动画==============================================================================================
    protected void enterAnimator(View rootView, float valueStart, AnimatorStateListener stateListener) {
        // Earlier animators are cancelled first. x then slides from the screen width, just off the
        // right edge, to screenWidth - valueStart while alpha goes from 0 to 1 over 200 ms. With
        // valueStart equal to the screen width, for example 1080, x runs from 1080 to 0.
        clearAnimator();
        translateEnter = ObjectAnimator.ofFloat(rootView, "x", PlayerUtils.getScreenWidth(mContext), PlayerUtils.getScreenWidth(mContext) - valueStart);
        alphaEnter = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1.0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateEnter, alphaEnter);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorExecution = true;
                if (stateListener != null) {
                    stateListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorExecution = false;
                if (stateListener != null) {
                    stateListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorExecution = false;
                if (stateListener != null) {
                    stateListener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * The reverse of enterAnimator: x goes from screenWidth - valueEnd back to the screen width
     * and alpha from 1 to 0 over 200 ms. The listener keeps animatorExecution in step with the
     * set.
     */
    protected void exitsAnimator(View rootView, float valueEnd, AnimatorStateListener stateListener) {
        translateExits = ObjectAnimator.ofFloat(rootView, "x", PlayerUtils.getScreenWidth(mContext) - valueEnd, PlayerUtils.getScreenWidth(mContext));
        alphaExits = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateExits, alphaExits);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorExecution = true;
                if (stateListener != null) {
                    stateListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorExecution = false;
                if (stateListener != null) {
                    stateListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorExecution = false;
                if (stateListener != null) {
                    stateListener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * 展示或隐藏分享的布局
     *
     * @param isShow    true 显示分享布局，false 隐藏分享布局
     * @param needPause true 代表显示时暂停播放；隐藏时总是恢复播放
     */
    protected void showShareLayout(boolean isShow, boolean needPause) {
        // While an enter or exit animation is running, show and hide requests are dropped rather
        // than queued.
        if (animatorExecution) return;
        // Showing marks playback as stopped, pauses only when needPause is true, hides the
        // controls and makes the sheet visible before it slides in. A cancelled entry hides the
        // sheet again.
        if (isShow) {
            // Marked as not playing while the sheet is shown. With needPause true, playback is
            // paused on show; hiding always resumes it.
            isPlayVideo = false;
            if (needPause) onPause();
            hideControlLayout();
            shareLayout.setVisibility(VISIBLE);
            enterAnimator(shareLayout, PlayerUtils.getScreenWidth(mContext), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    showShareLayout = true;
                }

                @Override
                public void onAnimationCancel() {
                    showShareLayout = false;
                    shareLayout.setVisibility(GONE);
                }
            });
        } else {
            // Hiding always marks playback as active and calls onResume, which also hides the
            // completion layout and stops any next-video countdown. The sheet is set to GONE only
            // when the exit animation ends or is cancelled.
            isPlayVideo = true;
            onResume();
            exitsAnimator(shareLayout, PlayerUtils.getScreenWidth(mContext), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    showShareLayout = false;
                    shareLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel() {
                    showShareLayout = false;
                    shareLayout.setVisibility(GONE);
                }
            });
        }
        if (isShow) {
            hideControlLayout();
        }
    }

    /**
     * Cancelling a running set fires its onAnimationCancel callbacks, which clear
     * animatorExecution and, for the share sheet, hide it and reset showShareLayout.
     */
    private void clearAnimator() {
        if (translateEnter != null) {
            translateEnter.cancel();
            translateEnter = null;
        }
        if (translateExits != null) {
            translateExits.cancel();
            translateExits = null;
        }
        if (alphaEnter != null) {
            alphaEnter.cancel();
            alphaEnter = null;
        }
        if (alphaExits != null) {
            alphaExits.cancel();
            alphaExits = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Dispatches on view id. Each share button calls its listener if one is set and then hides the
     * sheet with a resume.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_error_btn) {//点击播放失败，重试按钮
            retryVideoPlay();
        } else if (v.getId() == R.id.video_share_friend) {
            if (shareListener != null) shareListener.shareFriend();
            showShareLayout(false, false);
        } else if (v.getId() == R.id.video_share_pyq) {
            if (shareListener != null) shareListener.sharePyq();
            showShareLayout(false, false);
        } else if (v.getId() == R.id.video_share_find) {
            if (shareListener != null) shareListener.shareFind();
            showShareLayout(false, false);
        } else if (v.getId() == R.id.video_share_group) {
            if (shareListener != null) shareListener.shareWechatGroup();
            showShareLayout(false, false);
        } else if (v.getId() == R.id.video_share_copy) {
            if (shareListener != null) shareListener.shareCopyLink();
            showShareLayout(false, false);
        } else if (v.getId() == R.id.cc_video_view_continue_play) {//播放视频
            // Grants mobile-data playback for all instances, since the flag is static, then
            // resumes and hides the warning.
            allowGPRSPlay = true;
            continuePlay();
            networkStateLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.cc_video_view_network_back) {
            ((Activity) mContext).finish();
        } else if (v.getId() == R.id.video_share_layout) {
            // shareLayout itself is clickable, so a tap on the sheet outside the share buttons
            // closes it.
            showShareLayout(false, false);
        } else if (v.getId() == R.id.video_complete_restart_btn) {//正常播放结束点击重新播放
            // The countdown is stopped before restarting, so the auto-next cannot fire while the
            // video replays.
            cancelPlayNextVideoTimer();
            isPlayVideo = true;
            restartVideo();
        } else if (v.getId() == R.id.video_complete_next_layout) {//正常播放结束点击播放下个视频
            // Skipping to the next video stops the countdown first, so onStartNextVideo is not
            // requested twice.
            cancelPlayNextVideoTimer();
            if (videoStateListener != null) videoStateListener.onStartNextVideo();
        }
    }

    /**
     * 重新播放
     */
    public void restartVideo() {
        // The base only marks playback as active; a subclass overrides this to restart the video.
        isPlayVideo = true;
    }

    /**
     * 播放继续播放
     */
    abstract protected void continuePlay();

    /**
     * 播放出错后重试
     */
    abstract protected void retryVideoPlay();

    /**
     * 设置当前的播放状态
     */
    public void isPlayVideo(boolean playVideo) {
        // Only updates the flag; it does not start or pause playback.
        isPlayVideo = playVideo;
    }

    /**
     * A null or empty message falls back to the default retry text, which is shown on the retry
     * button.
     */
    protected void showErrorLayout(String error) {
        if (playErrorLayout != null) {
            playErrorLayout.setVisibility(VISIBLE);
            playErrorBtn.setText(TextUtils.isEmpty(error) ? "视频播放错误，请点击重试" : error);
        }
    }

    protected void hideErrorLayout() {
        if (playErrorLayout != null) {
            playErrorLayout.setVisibility(GONE);
        }
    }

    /**
     * 在点击讲义的时候会调用这个方法，返回讲义fragment
     *
     * @return 讲义fragment，未设置监听时为null
     */
    public Fragment getHandoutFragment() {
        // Returns the page supplied by the listener, which may itself be null.
        if (onGetFragmentListener != null) {
            return onGetFragmentListener.getHandoutFragment();
        }
        return null;
    }

    /**
     * 在点击选课的时候会调用这个方法，返回选课fragment
     *
     * @return 选课fragment，未设置监听时为null
     */
    public Fragment getSelectCourseFragment() {
        if (onGetFragmentListener != null) {
            return onGetFragmentListener.getCourseFragment();
        }
        return null;
    }

    //===========================================基本功能=============================================================================================

    /**
     * 设置播放器底部的View
     */
    public void setFloatLayout(View view) {
        // Replaces any earlier float content. A null view is ignored, and visibility is left to
        // showFloatLayout and hideFloatLayout.
        if (floatLayout != null && view != null) {
            floatLayout.removeAllViews();
            floatLayout.addView(view);
        }
    }

    /**
     * 显示播放器底部的View
     */
    public void showFloatLayout() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏播放器底部的View
     */
    public void hideFloatLayout() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 子View的初始化
     */
    protected abstract void initChildView();

    /**
     * 子View的布局
     *
     * @return 子View布局id
     */
    protected abstract int initContentView();

    /**
     * 显示UI交互的数据和事件
     */
    protected abstract void initData();

    /**
     * A null bitmap leaves the image untouched and hidden; hideTempImage sets it back to GONE.
     */
    protected void showTempImage(Bitmap bitmap) {
        if (tempImage != null && bitmap != null) {
            tempImage.setImageBitmap(bitmap);
            tempImage.setVisibility(VISIBLE);
        }
    }

    protected void hideTempImage() {
        if (tempImage != null) {
            tempImage.setVisibility(GONE);
        }
    }

    /**
     * 是否显示分享按钮
     */
    public void setShowShareBtn(boolean showShareBtn) {
        isShowShareBtn = showShareBtn;
    }

    /**
     * 是否显示分享到发现按钮
     */
    public void setShowShareFind(boolean showShareFind) {
        // The layout is updated at once as well as the flag, because initView has already applied
        // the default hidden state.
        isShowShareFind = showShareFind;
        if (shareFindLayout != null) {
            shareFindLayout.setVisibility(showShareFind ? VISIBLE : GONE);
        }
    }

    /**
     * 是否开启手势
     */
    public void setIsOpenGesture(boolean openGesture) {
        isOpenGesture = openGesture;
    }

    /**
     * 是否显示看课人数
     */
    public void setPeopleNum(String people) {
        // Only whether the string is non-empty is kept; the count text itself is not stored here.
        isShowPeopleNum = !TextUtils.isEmpty(people);
    }

    /**
     * 设置竖屏状态下是否显示titlebar
     */
    public void setShowTitleBarAtPortrait(boolean showTitleBar) {
        isShowTitleBarAtPortrait = showTitleBar;
    }

    /**
     * 设置是否展示标题的一行文字
     */
    public void setShowTitleAtProtrait(boolean showTitle) {
        isShowTitleAtProtrait = showTitle;
    }

    /**
     * 是否需要进度条
     */
    public void setShowBottomBar(boolean showBottomBar) {
        isShowBottomBar = showBottomBar;
    }

    /**
     * Title是否需要marginTop一个状态栏的高度
     */
    public void setTitleMarginStatusHeight(boolean showStatusMargin) {
        isTitleMarginStatueHeight = showStatusMargin;
    }

    /**
     * 是否显示播放下一个视频
     */
    public void setShowPlayNextLayout(boolean showPlayNextLayout) {
        isShowPlayNextVideoLayout = showPlayNextLayout;
    }

    /**
     * 显示上次看到的位置（LastPosition）
     */
    public void setShowLastPosition(boolean showLastPosition) {
        isShowLastPosition = showLastPosition;
    }

    /**
     * 是否显示清晰度设置按钮
     */
    public void setShowDefinitionsBtn(boolean showDefinitionsBtn) {
        isShowDefinitionsBtn = showDefinitionsBtn;
    }

    /**
     * 设置是否允许非WIFI状态播放
     */
    public void setAllowGPRSPlay(boolean allowPlaying) {
        // Static assignment, so it applies to every player instance, and the next constructor
        // overwrites it from PlayerUtils.
        allowGPRSPlay = allowPlaying;
    }

    /**
     * 恢复时隐藏播放结束布局
     */
    public void onResume() {
        // Hiding the completion layout also cancels the auto-next countdown through
        // hideCompleteLayout.
        hideCompleteLayout();
    }

    /**
     * Called by the network checks and by the share sheet when needPause is true; the base does
     * nothing.
     */
    public void onPause() {
    }

    /**
     * Stops the progress and auto-next timers, the pending hide message and all animations, and
     * leaves the network monitor.
     */
    public void onDestroy() {
        // mSurface is cleared while mSurfaceTexture stays set.
        mSurface = null;
        NetWorkMonitorManager.getInstance().unregister(this);
        cancelVideoTimer();
        cancelPlayNextVideoTimer();
        cancelControlHideView();
        clearAnimator();
    }

    public void setOnPortraitShareListener(OnPortraitShareListener portraitShareListener) {
        onPortraitShareListener = portraitShareListener;
    }

    public void setOnClickButtonListener(OnClickButtonListener clickButtonListener) {
        onClickButtonListener = clickButtonListener;
    }

    public void setOnCollectClickListener(OnCollectClickListener collectClickListener) {
        onCollectClickListener = collectClickListener;
    }


    public void setOnLockScreenClickListener(OnLockScreenClickListener lockScreenClickListener) {
        onLockScreenClickListener = lockScreenClickListener;
    }

    /**
     * Only stores the state; nothing in this class reads collectState.
     */
    public void setCollect(boolean isCollect) {
        collectState = isCollect;
    }

    public void setShowCollectBtn(boolean showCollectBtn) {
        isShowCollectBtn = showCollectBtn;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void setConfigurationListener(ChangedConfigurationListener listener) {
        configurationListener = listener;
    }

    public void setNetWorkStateChangedListener(NetWorkStateChangedListener netWorkStateChangedListener) {
        this.netWorkStateChangedListener = netWorkStateChangedListener;
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /**
     * Base implementation ignores the state.
     */
    public void setLiveState(int state) {
    }

    public void setOnVideoTimePointListener(OnVideoTimePointListener onVideoTimePointListener) {
        this.onVideoTimePointListener = onVideoTimePointListener;
    }

    public void setOnGetFragmentListener(OnGetFragmentListener getFragmentListener) {
        this.onGetFragmentListener = getFragmentListener;
    }

    //=====================step===========================播放基本功能==========================================================================

    public void setTitle(String title) {
    }

    /**
     * Playback queries and seeking supplied by the concrete player; nothing in this class calls
     * them.
     */
    public abstract long getVideoDuration();

    public abstract long getCurrentPosition();

    public abstract void seekToPlayer(long position);

    public abstract int getPlayProgress();

    public abstract void setPointData(List<VideoPointBean.Data> list);

    /**
     * Back handling reads the lock: in landscape a locked screen ignores back, and
     * mandatoryVerticalScreen clears it.
     */
    public boolean isLockScreen() {
        return isLockScreen;
    }

    /**
     * userConfigurationChanged calls this with false while isShowDefinitionLayout is true and does
     * not clear the flag itself, so an override has to reset it or every back press stops at this
     * step.
     */
    protected void showDefinitionLayout(boolean show) {
    }

    /**
     * As with the definition layout, the caller relies on an override resetting isShowSpeedLayout
     * when hiding; the base does nothing.
     */
    protected void showSpeedLayout(boolean show) {
    }


}
