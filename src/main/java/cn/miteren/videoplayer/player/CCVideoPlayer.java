/*
 * Drives a DWIjkMediaPlayer behind the parent recorded-video view: the parent owns the widgets and
 * gestures, and this class answers its hooks with player calls. Every public start (startVideo,
 * startLocalVideo, restartVideo, retryVideoPlay) funnels into checkPlay, which clears per-video
 * state, points the player at a downloaded file or an online video id and prepares asynchronously.
 * onPrepared then seeks or starts, sizes the seek bar in milliseconds and starts the progress
 * timer. updateProgress moves the UI, fires time-point callbacks and stops at free-watch or
 * try-lesson limits. The shared flags isPrepared and isPlayVideo gate onResume, so playback only
 * starts once both are set.
 */
package cn.miteren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import cn.miteren.common.base.MyApplication;
import cn.miteren.common.networkUtil.NetWorkState;
import cn.miteren.common.utils.CustomToast;
import cn.miteren.common.utils.LogUtils;
import cn.miteren.videoplayer.R;
import cn.miteren.videoplayer.bean.DefinitionBean;
import cn.miteren.videoplayer.bean.VisitorInfo;
import cn.miteren.videoplayer.utils.CCPlayerConfig;
import cn.miteren.videoplayer.utils.PlayerUtils;

import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.bokecc.sdk.mobile.play.HotSpotInfo;
import com.bokecc.sdk.mobile.play.MarqueeInfo;
import com.bokecc.sdk.mobile.play.OnAuthMsgListener;
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener;
import com.bokecc.sdk.mobile.play.OnHotspotListener;
import com.bokecc.sdk.mobile.play.OnVisitMsgListener;
import com.bokecc.sdk.mobile.play.PlayInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 逻辑与UI分离，逻辑封装类，父类视图来负责UI
 */
public class CCVideoPlayer extends ControlRecordedVideoView implements
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        OnDreamWinErrorListener,
        IMediaPlayer.OnErrorListener {

    /**
     * Created in initPlayer and reused for every video; checkPlay, definitionClick and
     * startBackupPlay reset it rather than building a new one.
     */
    private DWIjkMediaPlayer player;

    /**
     * Empty until a play is requested, so retryVideoPlay does nothing before the first startVideo
     * or startLocalVideo.
     */
    private String videoId = "";
    private String verificationCode = "";
    /**
     * Set once the backup line has been tried, so onError falls back to the error layout instead
     * of retrying again.
     */
    private boolean isBackupPlay = false;
    /**
     * True only between checkPlay and the first onPrepared; onError uses it to try the backup line
     * only for failures before the first successful prepare.
     */
    private boolean isFirstBuffer = true;


    //播放Url
    private String playUrl;
    /**
     * Filled from the player in onPrepared; playUrl is taken from it when it is not null.
     */
    private PlayInfo playInfo;
    //获取视频流信息（分辨率，类型，帧率，采样频率）的视频高、宽
    private int videoWidth;
    /**
     * Read from the player in onPrepared, together with videoWidth.
     */
    private int videoHeight;
    /**
     * Resume point in milliseconds; onPrepared seeks to it when it is above zero, and
     * retryVideoPlay and definitionClick refresh it before re-preparing.
     */
    private long lastPlayPosition = 0;

    /**
     * Holds only the most recent time-point subscription made in updateProgress; onDestroy
     * disposes it if still active.
     */
    private Disposable disposable;

    /**
     * Replaced wholesale by the hotspot callback and emptied in resetInfo.
     */
    private TreeMap<Integer, String> hotSpotDatas;

    // 是否允许播放整个视频 0：不允许 2：未设置
    private int isAllowPlayWholeVideo = 2;
    //最多播放时长
    private int freeWatchTime = 0;
    //限制播放后的提示语
    private String freeWatchOverMsg = "";

    /**
     * Try-lesson mode caps playback at tryLessonTime, which is compared directly with player
     * positions, so it is in milliseconds.
     */
    protected boolean isTryLesson = false;
    // 试看时间
    protected long tryLessonTime = 0;

    /**
     * Stored in milliseconds; onVisitMsg multiplies the seconds it receives by 1000, so 5 becomes
     * 5000.
     */
    private long showVisitorTime; //访客显示时间，单位毫秒
    private int visitorIsJump;//访客是否是可点击链接
    private String visitorImageUrl;//访客图片url
    private String visitorJumpUrl;//访客跳转链接

    /**
     * Created in initPlayer; onVisitMsg appends to it and resetVisitorInfo empties it on each new
     * play.
     */
    private List<VisitorInfo> visitorInfos; //记录访客信息
    private String visitorTitle;//访客title，自定义字段
    private String visitorInfoId;//访客Id，自定义字段

    /**
     * Each constructor only delegates to the parent view.
     */
    public CCVideoPlayer(Context context) {
        super(context);
    }

    public CCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Long presses are only logged; no player action is taken.
     */
    @Override
    public void onLongPressUp(MotionEvent e) {
        Log.d("CCVideoPlayer", "onLongPressUp: " + e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("CCVideoPlayer", "onLongPress: " + e);
    }

    /**
     * Registers this class for every player callback it implements, so onPrepared, onInfo,
     * onCompletion, onError and onPlayError all arrive here.
     */
    @Override
    protected void initPlayer() {
        player = new DWIjkMediaPlayer();
        player.setAutoPlay(true);
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnDreamWinErrorListener(this);
        player.setOnErrorListener(this);
        // 设置账号自定义信息, 播放前设定.
        player.setCustomId(PlayerUtils.getTelephone(mContext));
        // The auth callback may arrive off the main thread, so its work is posted to the UI thread
        // because it touches tvFreeWatch; mContext must therefore be an Activity.
        player.setOnAuthMsgListener(new OnAuthMsgListener() {
            @Override
            public void onAuthMsg(final int enable, final int timeLong, final String msg, MarqueeInfo marqueeInfo) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // enable 0 means a time limit applies; updateProgress later compares
                        // playback against freeWatchTime times 1000, so timeLong is in seconds.
                        isAllowPlayWholeVideo = enable;
                        freeWatchTime = timeLong;
                        freeWatchOverMsg = msg;
                        if (isAllowPlayWholeVideo == 0) {
                            //有播放时长限制
                            if (freeWatchTime > 0) {
                                tvFreeWatch.setVisibility(VISIBLE);
                            }
                            // Splits the allowed seconds for the label: 150 gives 2 minutes and 30
                            // seconds.
                            int minute = freeWatchTime / 60;
                            int seconds = freeWatchTime % 60;
                            tvFreeWatch.setText("可试看" + minute + "分钟" + seconds + "秒");
                        }
                    }
                });
            }
        });

        player.setOnHotspotListener(new OnHotspotListener() {
            @Override
            public void onHotspots(TreeMap<Integer, String> treeMap) {
                // 打点返回，这里才是调用播放中添加的一系列打点信息
                hotSpotDatas = treeMap;
            }

            @Override
            public void onHotSpotInfo(LinkedHashMap<Integer, HotSpotInfo> hotSpotInfoLinkedHashMap) {

            }
        });
        // Created before the visitor listener is set, so onVisitMsg always has a list to append
        // to.
        visitorInfos = new ArrayList<>();
        player.setOnVisitMsgListener(new OnVisitMsgListener() {
            @Override
            public void onVisitMsg(final int showtime, final String url, final int jump,
                                   final String realurl, final String title, final String id, JSONArray json) {

                    // This callback writes fields only and does not post to the UI thread.
                    showVisitorTime = showtime * 1000;
                    visitorImageUrl = url;
                    visitorIsJump = jump;
                    visitorJumpUrl = realurl;
                    visitorTitle = title;
                    visitorInfoId = id;

                    // Each JSON entry becomes one VisitorInfo; an entry that fails to parse is
                    // skipped and the rest are still added.
                    if(json!=null && json.length()>0){
                        for(int i=0; i<json.length(); i++){
                            try {
                                VisitorInfo visitorInfo = new VisitorInfo(json.getJSONObject(i));
                                visitorInfos.add(visitorInfo);
                            } catch (JSONException e) {

                            }
                        }
                    }
            }

        });
        // The port comes from the application-wide DRM server, which checkPlay and definitionClick
        // also reset before each prepare.
        player.setDRMServerPort(MyApplication.getDrmServerPort());
    }

    /**
     * Only updates the time label while dragging; the actual seek waits for stopTrackingTouch.
     */
    @Override
    protected void seekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player == null) {
            return;
        }
        // onPrepared sets the bar's max to videoDuration, so this ratio maps progress to
        // milliseconds: progress 30000 of max 120000 on a 120000 ms video gives 30000.
        int seekTime = (int) (seekBar.getProgress() * videoDuration / seekBar.getMax());
        tvCurrentTime.setText(PlayerUtils.lengthTotime(seekTime));
    }

    @Override
    protected void startTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void stopTrackingTouch(SeekBar seekBar) {

        if (player == null) {
            return;
        }
        // Same progress-to-milliseconds mapping as seekBarProgressChanged.
        int seekTime = (int) (seekBar.getProgress() * videoDuration / seekBar.getMax());

        // A drop at or past the end is pulled back two seconds: 120000 becomes 118000, and a video
        // of 1500 ms gives -500, clamped to 0.
        if (seekTime >= videoDuration) {
            seekTime = (int) (videoDuration - 2 * 1000);
            if (seekTime <= 0) {
                seekTime = 0;
            }
        } 

        // In try-lesson mode a drag past the limit is snapped back to the limit and playback is
        // paused, with the listener told where it stopped.
        if (isTryLesson && seekTime > tryLessonTime) {
            mSeekBar.setProgress((int) tryLessonTime);
            player.seekTo(tryLessonTime);
            isPlayVideo = false;
            onPause();
            if (videoStateListener != null) {
                videoStateListener.freeWathComplete(player.getCurrentPosition());
            }
            return;
        }
        isPlayVideo = true;
        player.seekTo(seekTime);
        // Recorded so that a later re-prepare resumes from the chosen point.
        lastPlayPosition = seekTime;
        onResume();
        tvCurrentTime.setText(PlayerUtils.lengthTotime(seekTime));
    }

    /**
     * currentSpeed is chosen by the parent before this hook runs; it is applied to the player and
     * echoed in a toast and the speed label.
     */
    @Override
    protected void speedClick() {
        if (player != null) {
            player.setSpeed(currentSpeed);
            if (currentSpeed == 1.0f) {
                CustomToast.showBlackToast(mContext, "已恢复正常速度播放");
            } else {
                CustomToast.showBlackToast(mContext, "当前已切换到" + currentSpeed + "倍速度播放");
            }
            tvSpeed.setText(currentSpeed + "X");

        }
    }

    /**
     * Switches quality by resetting the same player and preparing again at currentDefinitionCode.
     */
    @Override
    protected void definitionClick() {
        if (player != null) {
            try {
                // onPrepared resumes the new definition where this one was.
                lastPlayPosition = player.getCurrentPosition();
                //清理上个设置
                player.reset();
                //设置Surface
                player.setSurface(mSurface);
                //清理
                MyApplication.getDRMServer().resetLocalPlay();
                // Cleared so onResume will not start the player before onPrepared fires for the
                // new definition.
                isPrepared = false;

                //设置默认清晰度
                player.setDefaultDefinition(currentDefinitionCode);
                //尝试设置码率,如果视频没有此码率的清晰度,会默认使用当前码率播放
                player.setDefinition(mContext, currentDefinitionCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes directly when the current source is prepared; otherwise rebuilds the whole play
     * through retryVideoPlay.
     */
    @Override
    protected void continuePlay() {
        if (isPrepared && player != null) {
            isPlayVideo = true;
            onResume();
        } else {
            retryVideoPlay();
        }
    }

    /**
     * currentPosition is captured by onPause and updateProgress, so a retry resumes from the last
     * known point; if it is zero, the previous lastPlayPosition is kept.
     */
    @Override
    protected void retryVideoPlay() {
        if (currentPosition > 0) {
            lastPlayPosition = currentPosition;
        }
        if (!TextUtils.isEmpty(videoId)) {
            checkPlay(videoId, verificationCode, lastPlayPosition, isLocalPlay, isTryLesson, tryLessonTime, needUnlock);
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Percentage of the whole video: 30000 ms of 120000 ms gives 25. With no player and zero
     * duration, 0/0 yields NaN, which casts to 0.
     */
    @Override
    public int getPlayProgress() {
        // 百分比
        double progress = (double) (getCurrentPosition()) / (double) videoDuration;
        return (int) (progress * 100);
    }

    /**
     * Seeks without touching the seek bar or time label; those catch up on the next
     * updateProgress.
     */
    @Override
    public void seekToPlayer(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * 设置视频播放信息
     *
     * @param videoId
     * @param lastPlayPosition
     */
    private void checkPlay(String videoId, String verificationCode,
                           long lastPlayPosition, boolean isLocalPlay,
                           boolean isTryLesson, long tryLessonTime, boolean needUnlock) {
        // resetInfo runs first because it clears isTryLesson and tryLessonTime, which are then set
        // from the arguments; reversing the order would lose them.
        resetInfo();
        this.isLocalPlay = isLocalPlay;
        this.lastPlayPosition = lastPlayPosition;
        this.verificationCode = verificationCode;
        this.videoId = videoId;
        this.isTryLesson = isTryLesson;
        this.tryLessonTime = tryLessonTime;
        this.needUnlock = needUnlock;
        // Only network play needs a connection; a failed check returns with the arguments stored,
        // so retryVideoPlay can use them later.
        if (!isLocalPlay) {
            if (!checkNetwork()) {
                return;
            }
        }

        // When playback is not wanted, the request is recorded but the player is not touched.
        if (!isPlayVideo) {
            return;
        }

        // Stops and resets any current source so the player can accept a new data source; a
        // failure here is logged and the new setup still proceeds.
        try {
            if (player != null) {
                player.pause();
                player.stop();
                player.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Local play opens the downloaded file by id; network play passes the video id with the
        // account's user id and API key.
        if (this.isLocalPlay) {
            try {
                player.setOfflineVideoPath(videoId, mContext);
                player.setSurface(mSurface);
                MyApplication.getDRMServer().resetLocalPlay();
                try {
                    player.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            player.setVideoPlayInfo(videoId, CCPlayerConfig.getUserId(mContext),
                    CCPlayerConfig.getApiKey(mContext), verificationCode, mContext);
            player.setSurface(mSurface);
            MyApplication.getDRMServer().resetLocalPlay();
            try {
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loading image is shown only for network play; onPrepared or a buffering end
            // hides it again.
            loadingVideoImg.setVisibility(VISIBLE);
        }
        // Hides any previous error and tells the listener a start was requested.
        hideErrorLayout();
        if (videoStateListener != null) {
            videoStateListener.onStart();
        }
    }

    /**
     * Returns every per-video field and widget to its state before any play, including the
     * free-watch values set by the auth callback.
     */
    private void resetInfo() {
        definitionList.clear();
        currentDefinitionCode = -1;
        isTryLesson = false;
        tryLessonTime = 0;
        tvFreeWatch.setVisibility(GONE);
        tvCurrentTime.setText("00:00:00");
        tvDurationTime.setText("00:00:00");
        if (hotSpotDatas != null) {
            hotSpotDatas.clear();
        }
        mSeekBar.setTimePointData(null);
        resetVisitorInfo();
        // 2 is the value before any auth message arrives, so updateProgress applies no free-watch
        // limit until the callback sets 0.
        isAllowPlayWholeVideo = 2;
        freeWatchTime = 0;
        freeWatchOverMsg = "";
        isFirstBuffer = true;
        // Re-arms the backup-line attempt for the new video.
        isBackupPlay = false;
        isPrepared = false;
        currentPosition = 0;
        videoDuration = 0;
        hideCompleteLayout();

    }

    /**
     * Empties the visitor list collected by onVisitMsg for the previous video.
     */
    private void resetVisitorInfo() {
        if (visitorInfos != null && visitorInfos.size() > 0) {
            visitorInfos.removeAll(visitorInfos);
        }
    }

    /**
     * Re-attaches mSurface whenever the view's texture becomes available.
     */
    @Override
    protected void surfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        player.setSurface(mSurface);
    }

    @Override
    protected boolean surfaceTextureDestroyed(SurfaceTexture surface) {
        /*
         在调用此方法时，表面纹理即将被释放。
         回调应该尽快返回真实表面。当此方法返回true时，由调用者释放纹理。如果应用程序需要在回调之外或稍后渲染到此纹理，则可能返回false。否则应返回true。
         */
        return false;
    }

    /**
     * Size changes need no player action here.
     */
    @Override
    protected void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    protected void surfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Pushes the player position into the label, seek bar and listener, then checks time points
     * and the two playback limits.
     */
    @Override
    protected void updateProgress() {
        currentPosition = player.getCurrentPosition();
        tvCurrentTime.setText(PlayerUtils.lengthTotime(currentPosition));
        mSeekBar.setProgress((int) currentPosition);
        if (videoStateListener != null) {
            videoStateListener.onPlaying(player.getCurrentPosition());
        }

        // mapPointData is keyed by whole seconds, so 12500 ms looks up key 12.
        int currentTime = (int) (currentPosition / 1000);

        // Time points are skipped while the screen is locked; the listener receives the point with
        // on-screen coordinates to place its popup.
        if (!isLockScreen && mapPointData != null && mapPointData.containsKey(currentTime)) {
            // A zero-delay timer emits once; the callback is delivered on the main thread because
            // it reads view positions.
            disposable = Observable.timer(0, TimeUnit.SECONDS)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (onVideoTimePointListener != null) {
                                // Type 7 points are anchored between the title bar, offset by the
                                // status bar height, and the bottom bar; other points sit above
                                // their spot on the seek bar.
                                if (mapPointData.get(currentTime).Type == 7) {
                                    int statusBarHeight = PlayerUtils.getStatusBarHeight(mContext);
                                    onVideoTimePointListener.arrivalTimeNode(currentTime, mapPointData.get(currentTime), bottomBarLayout.getY() - backImage.getMeasuredHeight(), titleBarLayout.getMeasuredHeight() + statusBarHeight);
                                } else {
                                    onVideoTimePointListener.arrivalTimeNode(currentTime, mapPointData.get(currentTime), mSeekBar.getProgressWidth(currentTime) + mSeekBar.getX(), mSeekBar.getY() + bottomBarLayout.getY());
                                }
                            }
                        }
                    });
        }

        // Free-watch seconds are compared in milliseconds: a limit of 150 pauses once the position
        // passes 150000.
        if (isAllowPlayWholeVideo == 0) {
            if (currentPosition > freeWatchTime * 1000) {
                isPlayVideo = false;
                onPause();
                tvFreeWatch.setVisibility(VISIBLE);
                hideControlLayout();
            }
        }

        // Mirrors the check in stopTrackingTouch, so normal playback also stops at the try-lesson
        // limit.
        if (isTryLesson && currentPosition > tryLessonTime) {
            mSeekBar.setProgress((int) tryLessonTime);
            player.seekTo(tryLessonTime);
            isPlayVideo = false;
            onPause();
            if (videoStateListener != null) {
                videoStateListener.freeWathComplete(player.getCurrentPosition());
            }
        }


    }


    /**
     * Toggles on the player's live state; pausing leaves isPlayVideo as it is.
     */
    @Override
    protected void clickPlayIcon() {
        if (player.isPlaying()) {
            onPause();
        } else {
            isPlayVideo = true;
            onResume();
        }
    }

    /**
     * Unlike clickPlayIcon, a double tap also records the wish to stay paused in isPlayVideo.
     */
    @Override
    public void onDoubleTapGesture(MotionEvent event) {
        super.onDoubleTapGesture(event);
        if (player != null) {
            if (!isLockScreen) { //若是处于锁屏模式中,双击时禁止点击播放和暂停
                if (player.isPlaying()) {
                    isPlayVideo = false;
                    onPause();
                } else {
                    isPlayVideo = true;
                    onResume();
                }
            }
        }
    }

    /**
     * Target time computed during a horizontal swipe, applied in onEndFF_REW.
     */
    private long scrollTime = 0; //手动触摸滑动时的视频时间

    /**
     * Captured on touch down only while playing; it is zero otherwise, and onEndFF_REW zeroes it
     * again.
     */
    private long touchDownPosition = 0; //手动触摸时初始的位置

    @Override
    public void onDown(MotionEvent e) {
        super.onDown(e);
        if (player != null) {
            if (player.isPlaying()) {
                touchDownPosition = player.getCurrentPosition();
            }
        }
    }

    /**
     * Only previews the target time while playing and unlocked; the seek itself happens when the
     * swipe ends.
     */
    @Override
    public void onFF_REWGesture(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        super.onFF_REWGesture(downEvent, currentEvent, distanceX, distanceY);
        if (player.isPlaying() && !isLockScreen) { //播放状态和非锁定屏幕状态下才处理横屏滑动逻辑
            float deltaX = currentEvent.getX() - downEvent.getX();  // x轴移动距离(脚标)
            // 滑过 70% 屏宽对应 100 秒
            int seekOffset = (int) (deltaX / (int) (PlayerUtils.getScreenWidth(mContext) * 0.7) * 100) * 1000;
            scrollTime = touchDownPosition + seekOffset;
            // Forward swipes stop two seconds short of the end, or at 0 for videos shorter than
            // two seconds; backward swipes stop at 0.
            if (deltaX > 0) { // 快进
                if (scrollTime >= videoDuration) {
                    scrollTime = videoDuration - 2 * 1000;
                    if (scrollTime <= 0) {
                        scrollTime = 0;
                    }
                }
            } else {
                if (scrollTime <= 0) {
                    scrollTime = 0;
                }
            }
            // The overlay shows the target time over the total, both formatted by PlayerUtils.
            StringBuilder sb = new StringBuilder();
            sb.append(PlayerUtils.lengthTotime(scrollTime)).append("/").append(PlayerUtils.lengthTotime(videoDuration));
            tvScrollChang.setText(sb.toString());
            tvScrollChang.setVisibility(VISIBLE);
        }
    }

    /**
     * The overlay is always hidden, but the seek happens only when unlocked and still playing.
     */
    @Override
    public void onEndFF_REW(MotionEvent event) {
        super.onEndFF_REW(event);
        tvScrollChang.setVisibility(GONE);
        touchDownPosition = 0; // 重置为0;
        if (isLockScreen) { //锁屏模式时禁止滑动
            return;
        }
        if (player.isPlaying()) {
            player.seekTo(scrollTime);
            tvCurrentTime.setText(PlayerUtils.lengthTotime(scrollTime));
            mSeekBar.setProgress((int) scrollTime);
        }
    }

    /**
     * Builds the definition list once per video from the player's map; resetInfo empties it so the
     * next video rebuilds it.
     */
    @Override
    protected void getDefinitionList() {
        if (definitionList == null) {
            definitionList = new ArrayList<>();
        }
        if (definitionList.size() == 0 && player != null) {
            Map<String, Integer> definitionMap = player.getDefinitions();
            if (definitionMap != null) {
                for (Map.Entry<String, Integer> entry : definitionMap.entrySet()) {
                    DefinitionBean definitionBean = new DefinitionBean();
                    definitionBean.setDefinitionName(entry.getKey());
                    definitionBean.setDefinitionCode(entry.getValue());
                    definitionList.add(definitionBean);
                }
            }


        }
        // The current code is refreshed on every call, even when the list is already filled, so
        // the adapter marks the definition now in use.
        if (player != null) {
            currentDefinitionCode = player.getDefinitionCode();
        }
        if (definitionsAdapter != null && definitionList.size() > 0) {
            definitionsAdapter.setData(definitionList, currentDefinitionCode);
        }
    }


    /**
     * Runs after every prepareAsync, whether from checkPlay, a definition switch or the backup
     * line.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        playInfo = player.getPlayInfo();
        if (playInfo != null) {
            playUrl = playInfo.getPlayUrl();
        }
        isPrepared = true;
        // After the first prepare, later errors no longer trigger the backup line.
        isFirstBuffer = false;
        // If the network is gone after preparing, the loading image is hidden and nothing is
        // started.
        if (!isLocalPlay) {
            if (!checkNetwork()) {
                loadingVideoImg.setVisibility(GONE);
                return;
            }
        }
        // With a resume point the player only seeks here; start is called only in the other
        // branch. The resume point is whatever lastPlayPosition holds: after a definition
        // switch, the position at the switch.
        if (lastPlayPosition > 0) {
            player.seekTo(lastPlayPosition);
            lastProgressLayout.setVisibility(isShowLastPosition ? VISIBLE : GONE);
            tvLastProgress.setText("上次播放至" + PlayerUtils.lengthTotime(lastPlayPosition));
        } else {
            player.start();
            lastProgressLayout.setVisibility(GONE);
        }

        player.setAutoPlay(true);
        videoHeight = player.getVideoHeight();
        videoWidth = player.getVideoWidth();
        // Duration is in milliseconds and becomes the seek bar's max, so progress values elsewhere
        // are milliseconds.
        videoDuration = player.getDuration();
        tvDurationTime.setText(PlayerUtils.lengthTotime(videoDuration));
        playImage.setImageResource(R.mipmap.player_module_pause_video_icon);
        loadingVideoImg.setVisibility(GONE);
        hideErrorLayout();
        // The placeholder frame is removed only when playback is wanted; otherwise it stays over
        // the paused video.
        if (isPlayVideo) {
            hideTempImage();
        }
        startVideoTimer();
        mSeekBar.setMax((int) videoDuration);
        mSeekBar.setProgress(0);
        if (pointData != null) {
            mSeekBar.setTimePointData(pointData);
        }
        if (videoStateListener != null) {
            videoStateListener.onPrepare();
        }
        showControlLayout();
        closeDrawer();
        // Videos marked needUnlock are forced into portrait once prepared.
        if (needUnlock) {
            mandatoryVerticalScreen();
        }
    }


    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
    }

    /**
     * Toggles the loading image around buffering and removes the placeholder once frames render;
     * false lets other handling continue.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
                hideErrorLayout();
                loadingVideoImg.setVisibility(VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                hideErrorLayout();
                loadingVideoImg.setVisibility(GONE);
                // If the user paused while buffering, the pause is applied again once buffering
                // ends.
                if (!isPlayVideo) {
                    onPause();
                } else {
                    hideTempImage();
                }
                break;

            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

                hideTempImage();
                break;
            // These error codes arriving as info still show the generic error layout.
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                showErrorLayout(null);
                break;
        }
        return false;
    }

    /**
     * Snaps the bar and label to the full duration, stops the timer and, if enabled, shows the
     * completion layout, with next-video options when the listener reports one.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

        if (videoStateListener != null) {
            videoStateListener.onComplete(player.getCurrentPosition());
        }
        playImage.setImageResource(R.mipmap.player_module_start_video_icon);
        if (player != null) {
            if (videoDuration > 0) {
                mSeekBar.setProgress((int) videoDuration);
                tvCurrentTime.setText(PlayerUtils.lengthTotime(videoDuration));
            }
        }
        cancelVideoTimer();
        hideControlLayout();
        if (isShowPlayNextVideoLayout) {
            showCompleteLayout(videoStateListener == null ? false : videoStateListener.isHasNextVideo());
        }
    }

    /**
     * 播放出错时按错误码输出日志，并显示错误布局
     *
     * @param e 异常
     */
    @Override
    public void onPlayError(final HuodeException e) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the three codes handled show the error layout; any other code returns
                // without UI changes.
                switch (e.getIntErrorCode()) {
                    case 102:
                        Log.e("cc_video_view", "视频无播放节点");
                        break;
                    case 103:
                        Log.e("cc_video_view", "音频无播放节点");
                        break;
                    case 104:
                        Log.e("cc_video_view", "授权验证失败（" + e.getIntErrorCode() + "）");
                        break;
                    default:
                        return;
                }
                showErrorLayout(null);
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtils.e("what:" + what + "   extra:" + extra);
        // This error code is marked handled with no UI change.
        if (what == -15) {
            return true;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // A network play failing before its first prepare gets one backup attempt; later
                // failures show the error layout, except for local play, which only hides the
                // controls.
                if (!isBackupPlay && !isLocalPlay && isFirstBuffer) {
                    startBackupPlay();
                } else {
                    if (!isLocalPlay) {
                        showErrorLayout(null);
                    }
                    hideControlLayout();
                }
            }
        });
        return true;
    }

    /**
     * Network changes are passed to the parent only while playback is wanted and running.
     */
    @Override
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        if (isPlayVideo && player.isPlaying()) {
            super.onNetWorkStateChange(netWorkState);
        }
    }

    @Override
    protected void networkStateGPRS() {
        super.networkStateGPRS();
    }

    @Override
    protected void networkStateWIFI() {
        super.networkStateWIFI();
    }

    /**
     * With no network and nothing playing, network play shows a retry message instead of the
     * network layout.
     */
    @Override
    protected void networkStateNONE() {
        super.networkStateNONE();
        if (!player.isPlaying()) {
            if (!isLocalPlay) {
                hideControlLayout();
                networkStateLayout.setVisibility(GONE);
                showErrorLayout("请检查网络后点击重试");
            }
        }

    }


    /**
     * Restarts from the beginning with the same id, code and try-lesson settings.
     */
    @Override
    public void restartVideo() {
        super.restartVideo();
        //播放时长参数
        checkPlay(videoId, verificationCode, 0, isLocalPlay, isTryLesson, tryLessonTime, needUnlock);
    }

    /**
     * 网络视频
     *
     * @param videoId 视频ID
     */
    public void startVideo(String videoId, int degree) {
        isPlayVideo = true;
        startVideo(videoId, null, degree);
    }

    /**
     * 网络视频
     *
     * @param videoId          视频ID
     * @param verificationCode 视频验证码
     */
    public void startVideo(String videoId, String verificationCode, int degree) {
        startVideo(videoId, verificationCode, degree, false, 0);
    }

    /**
     * 网络视频
     *
     * @param videoId          视频ID
     * @param verificationCode 视频验证码
     */
    public void startVideo(String videoId, String verificationCode, long lastPlayPosition, boolean isTryLesson, long tryLessonTime) {
        startVideo(videoId, verificationCode, lastPlayPosition, isTryLesson, tryLessonTime, false);
    }

    /**
     * 网络视频
     *
     * @param videoId          视频ID
     * @param verificationCode 视频验证码
     */
    public void startVideo(String videoId, String verificationCode, long lastPlayPosition, boolean isTryLesson, long tryLessonTime, boolean needUnlock) {

        //普通模式播放
        checkPlay(videoId, verificationCode, lastPlayPosition, false, isTryLesson, tryLessonTime, needUnlock);
    }

    /**
     * 本地视频
     *
     * @param downloadedID 视频ID
     */
    public void startLocalVideo(String downloadedID, long lastPlayPosition) {
        checkPlay(downloadedID, null, lastPlayPosition, true, false, 0, false);
    }

    /**
     * Resets the same player and prepares again without a new data source; if preparing throws,
     * the error layout is shown.
     */
    private void startBackupPlay() {
        // 启动备线
        isBackupPlay = true;
        player.reset();
        try {
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            showErrorLayout(null);
            hideControlLayout();
        }
    }


    /**
     * Starts the player only when a source is prepared and playback is wanted, so calls made
     * before onPrepared are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null && isPlayVideo && isPrepared) {
            player.start();
            playImage.setImageResource(R.mipmap.player_module_pause_video_icon);
            hideTempImage();
            startVideoTimer();
        }
    }

    /**
     * Saves the position for retryVideoPlay and covers the view with a snapshot of the current
     * frame.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {

            player.pause();
            currentPosition = player.getCurrentPosition();
            playImage.setImageResource(R.mipmap.player_module_start_video_icon);
            cancelVideoTimer();
        }
        showTempImage(mTextureView.getBitmap());
    }

    /**
     * Disconnects the DRM stream, releases the player and disposes the last time-point
     * subscription; the player is not recreated here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getDRMServer().disconnectCurrentStream();
        isPrepared = false;
        currentPosition = 0;
        videoDuration = 0;
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
            player.clearMediaData();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


}
