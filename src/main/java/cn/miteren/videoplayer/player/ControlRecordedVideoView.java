/*
 * Provides the abstract control overlay for a recorded-video player. It inflates one layout, binds
 * the title bar, bottom bar, lock button, seek bar, and the speed and definition pickers, and
 * sends clicks, gestures and seek-bar events through this class. Subclasses supply the actual
 * player through initPlayer and react through abstract hooks: the three seek-bar callbacks,
 * speedClick, definitionClick and clickPlayIcon. Visibility is recomputed in updateControlLayout
 * from flags kept by BasePlayer, such as isShowBar, isLockScreen and isLandScape. Each setter
 * first stores its flag through super and then applies it to its view. initData uses views found
 * in initChildView, so those views must be bound first.
 */
package cn.miteren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.miteren.common.networkUtil.NetWorkState;
import cn.miteren.videoplayer.R;
import cn.miteren.videoplayer.adapter.DefinitionsAdapter;
import cn.miteren.videoplayer.adapter.VideoSpeedAdapter;
import cn.miteren.videoplayer.bean.DefinitionBean;
import cn.miteren.videoplayer.bean.VideoPointBean;
import cn.miteren.videoplayer.inter.AnimatorStateListener;
import cn.miteren.videoplayer.utils.PlayerUtils;
import cn.miteren.videoplayer.view.VideoGestureRelativeLayout;
import cn.miteren.videoplayer.view.VideoPointSeekBar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the gesture callbacks, brightness, volume, down and double tap do nothing here. A single tap
 * toggles the bars, and a fast-forward or rewind drag holds off auto-hide until it ends.
 */
public abstract class ControlRecordedVideoView extends BasePlayer implements VideoGestureRelativeLayout.VideoGestureListener {

    /** 手势布局 **/
    private VideoGestureRelativeLayout gestureLayout;
    /** 控制布局-------------- **/
    protected RelativeLayout titleBarLayout;
    /** 返回按键 **/
    protected ImageView backImage;
    /** 标题 **/
    private TextView tvTitle;
    /** 分享按钮 **/
    private ImageView shareImgage;
    /** 收藏按钮 **/
    private ImageView collectImage;
    /** 选课 **/
    private TextView tvSelectCourse;
    /** 讲义 **/
    private TextView tvHandouts;
    /** 倍数 **/
    protected TextView tvSpeed;
    /** 清晰度 **/
    protected TextView tvDefinition;
    /** 锁屏按钮 **/
    private ImageView lockImage;
    /** ----------------底部选项**/
    protected LinearLayout bottomBarLayout;
    /** 暂停、播放按钮 **/
    protected ImageView playImage;
    /** 进度条 **/
    protected VideoPointSeekBar mSeekBar;
    /** 当前播放时间 **/
    protected TextView tvCurrentTime;
    /** 总时间 **/
    protected TextView tvDurationTime;
    /** 全屏按钮 **/
    private ImageView fullScreenImage;
    /** 在线人数 **/
    private LinearLayout peopleNumLayotu;
    /** 在线人数 **/
    private ImageView imgPeopleNum;
    protected TextView tvPeopleNum;
    protected TextView tvFreeWatch;
    /** 视频加载中 **/
    protected ImageView loadingVideoImg;

    /** 滑动修改亮度、音量 **/
    protected TextView tvScrollChang;

    /** 倍速布局 **/
    private RelativeLayout speedLayout;
    /**布局**/
    private LinearLayout speedChildLayout;
    /**列表**/
    private RecyclerView speedRecyclerView;
    /** 清晰度布局 **/
    private RelativeLayout definitionsLayout;
    /**布局**/
    private LinearLayout definitionsChildLayout;
    /**列表**/
    private RecyclerView definitionRecyclerView;
    /** 上次观看进度提示布局 **/
    protected LinearLayout lastProgressLayout;
    /** 上次观看进度文字 **/
    protected TextView tvLastProgress;
    /** 重新开始播放视频 **/
    protected TextView tvRestartVideo;


    /** 当前播放的倍数 **/
    protected float currentSpeed = 1.0f;
    /** 当前播放的清晰度 **/
    protected int currentDefinitionCode = -1;

    /**
     * Set together with currentDefinitionCode only when a different definition is picked, so it
     * stays null until the first such pick. Because currentDefinitionCode starts at -1, the first
     * pick of any definition whose code is not -1 counts as a change.
     */
    protected String currentDefinitionName;
    /** 视频清晰度列表 **/
    protected List<DefinitionBean> definitionList = new ArrayList<>();

    /** 当前播放位置 **/
    protected long currentPosition = 0;
    /** 视频总时长 **/
    protected long videoDuration = 0;
    /** 视频是否已准备 **/
    protected boolean isPrepared = false;

    /** 视频总的打点 **/
    protected List<VideoPointBean.Data> pointData ;

    /** 放着Map用于判断打点时间是否有输出题 **/
    protected Map<Integer,VideoPointBean.Data> mapPointData;


    /**
     * Created in initRecyclerView with 1.0f, which matches the starting value of currentSpeed.
     */
    private VideoSpeedAdapter speedAdapter;

    /**
     * Built in initRecyclerView; its click listener writes currentDefinitionCode and
     * currentDefinitionName before calling definitionClick.
     */
    protected DefinitionsAdapter definitionsAdapter;

    /**
     * When true, GPRS and WIFI network changes skip the BasePlayer handling and are only forwarded
     * to netWorkStateChangedListener; the no-network case is unaffected.
     */
    protected boolean isLocalPlay = false;

    /**
     * 构造函数
     * @param context
     */
    public ControlRecordedVideoView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public ControlRecordedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ControlRecordedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int initContentView() {
        // initChildView looks up every control by id on childView, so the ids it uses must exist
        // in this layout.
        return R.layout.player_module_control_video_palyer_view;
    }

    @Override
    protected void initChildView() {
        gestureLayout = childView.findViewById(R.id.cc_video_view_back_gesture_layout);
        // Registering this class means drags and taps on the gesture area arrive in
        // onSingleTapGesture, onFF_REWGesture and the other callbacks below.
        gestureLayout.setVideoGestureListener(this);
        titleBarLayout = childView.findViewById(R.id.cc_video_view_title_bar);
        backImage = childView.findViewById(R.id.cc_video_view_back_image);
        // Every clickable control registers this class, and onClick then dispatches on the view
        // id.
        backImage.setOnClickListener(this);
        tvTitle = childView.findViewById(R.id.cc_video_view_title);
        shareImgage = childView.findViewById(R.id.cc_video_view_share_image);
        shareImgage.setOnClickListener(this);
        collectImage = childView.findViewById(R.id.cc_video_view_collect_image);
        collectImage.setOnClickListener(this);
        tvSelectCourse = childView.findViewById(R.id.cc_video_view_select_text);
        tvSelectCourse.setOnClickListener(this);
        tvHandouts = childView.findViewById(R.id.cc_video_view_handouts_text);
        tvHandouts.setOnClickListener(this);
        tvSpeed = childView.findViewById(R.id.cc_video_view_speed_text);
        tvSpeed.setOnClickListener(this);
        tvDefinition = childView.findViewById(R.id.cc_video_view_definition_text);
        tvDefinition.setOnClickListener(this);
        lockImage = childView.findViewById(R.id.cc_video_view_lock_image);
        lockImage.setOnClickListener(this);

        bottomBarLayout = childView.findViewById(R.id.cc_video_view_bottom_bar);
        playImage = childView.findViewById(R.id.cc_video_view_play_image);
        playImage.setOnClickListener(this);
        // No click listener here; initSeekBar attaches the change listener once initData runs.
        mSeekBar = childView.findViewById(R.id.cc_video_view_seek_bar);
        tvCurrentTime = childView.findViewById(R.id.cc_video_view_current_time);
        tvDurationTime = childView.findViewById(R.id.cc_video_view_duration_time);
        fullScreenImage = childView.findViewById(R.id.cc_video_view_fullscreen_image);
        fullScreenImage.setOnClickListener(this);
        peopleNumLayotu = childView.findViewById(R.id.cc_video_view_people_number_layout);

        imgPeopleNum = childView.findViewById(R.id.cc_video_view_people_num_img);
        // Loads the people-count icon as an animated GIF from a bundled resource, with the view's
        // context as the Glide lifecycle owner.
        Glide  .with(mContext)
                .asGif()
                .load(R.mipmap.player_module_video_people_info_img)
                .into(imgPeopleNum);
        tvPeopleNum = childView.findViewById(R.id.cc_video_view_people_num_text);
        tvFreeWatch = childView.findViewById(R.id.cc_video_view_free_watch_text);
        loadingVideoImg = childView.findViewById(R.id.cc_video_view_loading_img);
        // This loading animation is hidden again in onPause; subclasses show it through the
        // protected field.
        Glide  .with(mContext)
                .asGif()
                .load(R.mipmap.player_module_loading_video)
                .into(loadingVideoImg);
        tvScrollChang = childView.findViewById(R.id.cc_video_view_scroll_chang_text);

        // The outer speed layout gets a click listener, and onClick closes the panel when it is
        // tapped. The inner speedChildLayout is the part that slides in and out.
        speedLayout = childView.findViewById(R.id.cc_video_view_speed_layout);
        speedLayout.setOnClickListener(this);
        speedChildLayout = childView.findViewById(R.id.cc_video_view_speed_child_layout);
        speedRecyclerView = childView.findViewById(R.id.cc_video_view_speed_recycler_view);


        // Same arrangement as the speed panel: a tap on the outer layout closes it, and
        // definitionsChildLayout is the part that animates.
        definitionsLayout = childView.findViewById(R.id.cc_video_view_definitions_layout);
        definitionsLayout.setOnClickListener(this);
        definitionsChildLayout = childView.findViewById(R.id.cc_video_view_definitions_child_layout);
        definitionRecyclerView = childView.findViewById(R.id.cc_video_view_definitions_recycler_view);

        lastProgressLayout = childView.findViewById(R.id.video_view_last_video_progress_layout);
        tvLastProgress = childView.findViewById(R.id.video_view_last_video_progress_text);
        tvRestartVideo = childView.findViewById(R.id.video_view_last_progress_restart);
        // Tapping restart calls restartVideo from BasePlayer.
        tvRestartVideo.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The map must exist before setPointData runs, because that method clears it with no null
        // check.
        mapPointData = new HashMap<>();
        // The subclass player is set up before the seek bar and the picker lists are wired.
        initPlayer();
        initSeekBar();
        initRecyclerView();
    }

    /**
     * SeekBar 监听事件
     */
    private void initSeekBar(){

        // Each callback hands straight off to an abstract hook, so all seeking behaviour lives in
        // the subclass.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarProgressChanged(seekBar,progress,fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is cancelled while the thumb is held, so the bar cannot vanish
                // mid-drag. onStopTrackingTouch re-arms it.
                cancelControlHideView();
                startTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlHideView();
                stopTrackingTouch(seekBar);
            }
        });

    }


    /**
     * Receives every progress change, including ones set in code; fromUser tells the two apart.
     */
    protected abstract void seekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    protected abstract void startTrackingTouch(SeekBar seekBar);

    protected abstract void stopTrackingTouch(SeekBar seekBar);

    private void initRecyclerView(){
        speedAdapter = new VideoSpeedAdapter(mContext,1.0f);
        LinearLayoutManager llManager = new LinearLayoutManager(mContext);
        speedRecyclerView.setLayoutManager(llManager);
        speedRecyclerView.setAdapter(speedAdapter);
        speedAdapter.setOnItemClickListener(new VideoSpeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(float speed) {
               // The new speed is stored before the panel closes and before speedClick, so
               // speedClick reads the chosen value from currentSpeed. Picking the speed already in
               // use still calls speedClick.
               currentSpeed = speed;
               showSpeedLayout(false);
               speedClick();
            }
        });
        /** 清晰度 **/
        definitionsAdapter = new DefinitionsAdapter(mContext);
        LinearLayoutManager llDefManager = new LinearLayoutManager(mContext);

        definitionRecyclerView.setLayoutManager(llDefManager);
        definitionRecyclerView.setAdapter(definitionsAdapter);
        definitionsAdapter.setOnItemClickListener(new DefinitionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DefinitionBean bean) {
                // A null bean, or the definition already playing, is ignored, and the panel stays
                // open. For example, with currentDefinitionCode 2, tapping an item whose code is 2
                // does nothing.
                if(bean!=null&&bean.getDefinitionCode()!=currentDefinitionCode){
                    currentDefinitionCode =bean.getDefinitionCode();
                    currentDefinitionName = bean.getDefinitionName();
                    showDefinitionLayout(false);
                    definitionClick();
                }
            }
        });

    }

    /**
     * Called only after currentDefinitionCode and currentDefinitionName hold the newly chosen
     * definition.
     */
    protected abstract void definitionClick();

    protected abstract void speedClick();

    /**
     * Does nothing by default. hideOrShowDefinitionBtn reads definitionList right after calling
     * it, and the definition panel calls it as it opens, so an override that fills definitionList
     * synchronously is what decides the button's visibility.
     */
    protected void getDefinitionList(){

    }

    /**
     * Called first in initData, before the seek bar and the picker lists are set up.
     */
    protected abstract void initPlayer();

    @Override
    protected void updateControlLayout() {

        // With isShowBar false the else branch hides the lock, title bar, bottom bar, people count
        // and last-progress hint together.
        if(isShowBar){

            lockImage.setImageResource(isLockScreen?R.mipmap.player_module_lock_icon:R.mipmap.player_module_unlock_icon);
            lockImage.setVisibility(isLandScape?VISIBLE:GONE);

            // Locked in landscape, only the lock icon stays visible. In portrait the lock icon is
            // GONE and the lock flag does not hide anything.
            if(isLockScreen&&isLandScape){
                // 锁屏状态，直接隐藏控制栏
                titleBarLayout.setVisibility(GONE);
                bottomBarLayout.setVisibility(GONE);
                peopleNumLayotu.setVisibility(GONE);
            }else {
                // Landscape always shows the title bar and title; portrait follows the two
                // portrait flags.
                if(isLandScape){
                    titleBarLayout.setVisibility(VISIBLE);
                    tvTitle.setVisibility(VISIBLE);
                }else{
                    titleBarLayout.setVisibility(isShowTitleBarAtPortrait?VISIBLE:GONE);
                    tvTitle.setVisibility(isShowTitleAtProtrait?VISIBLE:GONE);
                }

                // Landscape always drops the status-bar top margin; portrait applies
                // isTitleMarginStatueHeight.
                if(isLandScape){
                    setTitleMargin(false);
                }else {
                    setTitleMarginStatusHeight(isTitleMarginStatueHeight);
                }


                bottomBarLayout.setVisibility(isShowBottomBar?VISIBLE:GONE);
                peopleNumLayotu.setVisibility(isShowPeopleNum?VISIBLE:GONE);

                fullScreenImage.setImageResource(isLandScape?R.mipmap.player_module_shrink_screen:R.mipmap.player_module_full_screen);
                // These two visibilities are overwritten below by the fragment checks. For
                // example, in landscape with no handout fragment, tvHandouts ends up GONE.
                tvSelectCourse.setVisibility(isLandScape?VISIBLE:GONE);
                tvHandouts.setVisibility(isLandScape?VISIBLE:GONE);
                // The definition button needs landscape, isShowDefinitionsBtn, and more than one
                // entry in definitionList.
                hideOrShowDefinitionBtn(isLandScape&&isShowDefinitionsBtn);
                shareImgage.setVisibility(isShowShareBtn?VISIBLE:GONE);
                collectImage.setVisibility(isShowCollectBtn?VISIBLE:GONE);

                if (getHandoutFragment() != null) {
                    tvHandouts.setVisibility(isLandScape ? VISIBLE : GONE);
                } else {
                    tvHandouts.setVisibility(GONE);
                }

                if (getSelectCourseFragment() != null) {
                    tvSelectCourse.setVisibility(isLandScape ? VISIBLE : GONE);
                } else {
                    tvSelectCourse.setVisibility(GONE);
                }

            }

        }else {
            lockImage.setVisibility(GONE);
            titleBarLayout.setVisibility(GONE);
            bottomBarLayout.setVisibility(GONE);
            peopleNumLayotu.setVisibility(GONE);
            // The last-progress hint is hidden with the bars, but the show branch above does not
            // make it visible again.
            lastProgressLayout.setVisibility(GONE);

        }

        // BasePlayer's update runs after this class has set its own views.
        super.updateControlLayout();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id==R.id.cc_video_view_back_image){
            // The back arrow is handled as a back key press through userConfigurationChanged.
            userConfigurationChanged(KeyEvent.KEYCODE_BACK,null);

        }else if(id==R.id.cc_video_view_share_image) {
            // In landscape the built-in share layout always opens. In portrait an
            // onPortraitShareListener takes over when one is set, and otherwise the built-in
            // layout opens.
            if(isLandScape){
                showShareLayout(true,true);
            }else{
                if(onPortraitShareListener!=null){
                    onPortraitShareListener.onShareClick();
                }else{
                    showShareLayout(true,true);
                }
            }

        }else if(id==R.id.cc_video_view_collect_image) {
            if(onCollectClickListener!=null){
                // Only reports the current collectState to the listener; the icon changes later,
                // through setCollect.
                onCollectClickListener.onClickCollect(collectState);
            }
        }else if(id==R.id.cc_video_view_select_text) {
            if (getSelectCourseFragment() != null) {
                addFragment(getSelectCourseFragment());
            }

        }else if(id==R.id.cc_video_view_handouts_text) {
            if (getHandoutFragment() != null) {
                addFragment(getHandoutFragment());
            }

        }else if(id==R.id.cc_video_view_speed_text) {
            // The speed panel opens only once isPrepared is true. Before that, a toast is shown
            // and nothing else changes.
            if(isPrepared){
                hideControlLayout();
                showSpeedLayout(true);
            }else{
                Toast.makeText(mContext,"视频加载中，请稍后~",Toast.LENGTH_LONG).show();
            }

        }else if(id==R.id.cc_video_view_definition_text) {
            if(isPrepared){
                hideControlLayout();
                showDefinitionLayout(true);
                // The list is requested after the panel starts opening, so an override can fill
                // the adapter while it animates in.
                getDefinitionList();
            }else{
                Toast.makeText(mContext,"视频加载中，请稍后~",Toast.LENGTH_LONG).show();
            }


        }else if(id==R.id.cc_video_view_lock_image) {
            // Toggles the lock, updates the icon, notifies the listener, then recomputes all bar
            // visibility from the new state.
            isLockScreen = !isLockScreen;
            lockImage.setImageResource(isLockScreen?R.mipmap.player_module_lock_icon:R.mipmap.player_module_unlock_icon);
            if(onLockScreenClickListener!=null){
                onLockScreenClickListener.onLockScreenClick(isLockScreen);
            }
            updateControlLayout();
        }else if(id==R.id.cc_video_view_play_image) {
            clickPlayIcon();

        }else if(id==R.id.cc_video_view_fullscreen_image) {

            // Going from portrait to landscape is refused while needUnlock is set; going back to
            // portrait is always allowed.
            if(!isLandScape&& needUnlock){
                Toast.makeText(mContext,"课程解锁后才支持横屏模式哦~",Toast.LENGTH_LONG).show();
                return;
            }
            // The view's context is cast to Activity here, so the view must be hosted with an
            // Activity context. Rotating only requests an orientation; isLandScape is not changed
            // in this method.
            if(isLandScape){
                ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                ((Activity)this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else if(id==R.id.cc_video_view_speed_layout) {
            // Tapping the outer speed layout closes the panel.
            showSpeedLayout(false);
        }else if(id==R.id.cc_video_view_definitions_layout) {
            showDefinitionLayout(false);
        }else if(id==R.id.video_view_last_progress_restart) {
            restartVideo();
        }
    }

    protected abstract void clickPlayIcon();




    @Override
    public void onBrightnessGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {

    }

    @Override
    public void onVolumeGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {

    }

    @Override
    public void onFF_REWGesture(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        // Holds off auto-hide while a fast-forward or rewind drag is in progress; onEndFF_REW
        // re-arms it.
        cancelControlHideView();
    }

    @Override
    public void onSingleTapGesture(MotionEvent event) {
        // Each tap flips the bars between shown and hidden, then the full layout is recomputed.
        isShowBar = !isShowBar;
        updateControlLayout();
    }


    @Override
    public void onDown(MotionEvent event) {

    }

    @Override
    public void onDoubleTapGesture(MotionEvent event) {

    }

    @Override
    public void onEndFF_REW(MotionEvent event) {
        controlHideView();
    }

    @Override
    protected void showSpeedLayout(boolean isShow) {
        // BasePlayer handles the request first, then the child list slides over 200dp.
        super.showSpeedLayout(isShow);
        if(isShow){
            speedLayout.setVisibility(VISIBLE);
            // isShowSpeedLayout becomes true only when the enter animation ends. If that animation
            // is cancelled, the panel is hidden and the flag is cleared.
            enterAnimator(speedChildLayout, PlayerUtils.dipToPx(mContext,200), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    isShowSpeedLayout = true;
                }

                @Override
                public void onAnimationCancel() {
                    isShowSpeedLayout = false;
                    speedLayout.setVisibility(GONE);

                }
            });
        }else{
            // Both the end and the cancel of the exit animation clear the flag and hide the outer
            // layout, so the panel is never left half-shown.
            exitsAnimator(speedChildLayout, PlayerUtils.dipToPx(mContext, 200), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    isShowSpeedLayout = false;
                    speedLayout.setVisibility(GONE);

                }

                @Override
                public void onAnimationCancel() {
                    isShowSpeedLayout = false;
                    speedLayout.setVisibility(GONE);
                }
            });

        }
    }

    @Override
    protected void showDefinitionLayout(boolean isShow) {
        super.showDefinitionLayout(isShow);
        if(isShow){
            definitionsLayout.setVisibility(VISIBLE);
            // Same sequence as the speed panel: isShowDefinitionLayout turns true only when the
            // animation ends, and a cancel hides the layout.
            enterAnimator(definitionsChildLayout, PlayerUtils.dipToPx(mContext,200), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    isShowDefinitionLayout = true;
                }

                @Override
                public void onAnimationCancel() {
                    isShowDefinitionLayout = false;
                    definitionsLayout.setVisibility(GONE);

                }
            });
        }else{
            exitsAnimator(definitionsChildLayout, PlayerUtils.dipToPx(mContext, 200), new AnimatorStateListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    isShowDefinitionLayout = false;
                    definitionsLayout.setVisibility(GONE);

                }

                @Override
                public void onAnimationCancel() {
                    isShowDefinitionLayout = false;
                    definitionsLayout.setVisibility(GONE);
                }
            });

        }
    }

    /**
     * Asks for the list before checking it. For example, one definition keeps the button GONE,
     * while two make it VISIBLE; a null list also keeps it GONE.
     */
    protected void hideOrShowDefinitionBtn(boolean isShow){
        if(isShow){
            getDefinitionList();
            if(definitionList!=null&&definitionList.size()>1){
                tvDefinition.setVisibility(VISIBLE);
            }else {
                tvDefinition.setVisibility(GONE);
            }
        }else{
            tvDefinition.setVisibility(GONE);
        }
    }

    @Override
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        super.onNetWorkStateChange(netWorkState);
    }

    @Override
    protected void networkStateGPRS() {
        // Streaming playback uses the BasePlayer handling. Local playback only notifies the
        // listener, when one is set.
        if(!isLocalPlay){
            super.networkStateGPRS();
        }else{
            if(netWorkStateChangedListener!=null){
                netWorkStateChangedListener.networkStateGPRS();
            }

        }
    }

    @Override
    protected void networkStateWIFI() {

        if(!isLocalPlay){
            super.networkStateWIFI();
        }else{
            if(netWorkStateChangedListener!=null){
                netWorkStateChangedListener.networkStateWIFI();
            }

        }
    }

    @Override
    protected void networkStateNONE() {
        // No-network changes always go to BasePlayer, even when isLocalPlay is true.
        super.networkStateNONE();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Runs after BasePlayer's pause and clears the loading animation so it does not stay over
        // a paused video.
        loadingVideoImg.setVisibility(GONE);

    }

    @Override
    public void setTitle(String title) {

        // Guarded because setTitle can be called before initChildView has found tvTitle.
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
    }


    @Override
    public void setCollect(boolean isCollect) {
        super.setCollect(isCollect);
        // Reads collectState after super.setCollect, so the icon shows whatever state BasePlayer
        // stored.
        collectImage.setImageResource(collectState?R.mipmap.player_module_collect_selected_img: R.mipmap.player_module_collect_white_normal_img);
    }

    @Override
    public void setShowCollectBtn(boolean isShow) {
        super.setShowCollectBtn(isShow);
        collectImage.setVisibility(isShowCollectBtn?VISIBLE:GONE);
    }


    @Override
    public void setPointData(List<VideoPointBean.Data> pointData) {
        // The seek bar receives the list as given, null included. The map is then rebuilt keyed by
        // each entry's Time; when two entries share a Time, the later one wins.
        this.pointData = pointData;
        mSeekBar.setTimePointData(pointData);
        mapPointData.clear();

        if(pointData == null){
            return;
        }
        for(VideoPointBean.Data data : pointData){
            mapPointData.put(data.Time,data);
        }

    }

    @Override
    public void isPlayVideo(boolean isPlayVideo) {
        super.isPlayVideo(isPlayVideo);
        // Reads the field after super.isPlayVideo has stored it, then resumes or pauses to match.
        if(this.isPlayVideo){
            onResume();
        }else{
            onPause();
        }
    }

    @Override
    public void showFloatLayout() {
        super.showFloatLayout();
        // Showing the float layout marks the video as not playing and pauses it.
        isPlayVideo = false;
        onPause();
    }

    @Override
    public void setPeopleNum(String peopleNum) {
        super.setPeopleNum(peopleNum);

        // The count is shown only when both isShowPeopleNum and isShowBar are true; the text is
        // updated either way.
        peopleNumLayotu.setVisibility(isShowPeopleNum&&isShowBar?VISIBLE:GONE);
        tvPeopleNum.setText(peopleNum);
    }

    @Override
    public void setShowTitleBarAtPortrait(boolean isShow) {
        super.setShowTitleBarAtPortrait(isShow);
        // Combined with isShowBar, so hidden bars stay hidden when this flag turns on.
        titleBarLayout.setVisibility(isShowTitleBarAtPortrait&&isShowBar?VISIBLE:GONE);
    }

    @Override
    public void setShowTitleAtProtrait(boolean isShow) {
        super.setShowTitleAtProtrait(isShow);
        tvTitle.setVisibility(isShowTitleAtProtrait&&isShowBar?VISIBLE:GONE);
    }

    @Override
    public void setShowBottomBar(boolean isShow) {
        super.setShowBottomBar(isShow);
        // Same rule as above: the bottom bar needs both its own flag and isShowBar.
        bottomBarLayout.setVisibility(isShowBottomBar&&isShowBar?VISIBLE:GONE);
    }

    @Override
    public void setShowShareBtn(boolean isShow) {
        super.setShowShareBtn(isShow);
        shareImgage.setVisibility(isShowShareBtn?VISIBLE:GONE);
    }

    @Override
    public void setIsOpenGesture(boolean isOpen) {
        super.setIsOpenGesture(isOpen);
        // Hiding the gesture layout stops all tap and drag gestures, including the single tap that
        // toggles the bars.
        gestureLayout.setVisibility(isOpenGesture?VISIBLE:GONE);
    }

    @Override
    public void setTitleMarginStatusHeight(boolean isMargin) {
        super.setTitleMarginStatusHeight(isMargin);
        // Applied immediately, even in landscape. The next updateControlLayout with the bars shown
        // clears the margin again in landscape.
        setTitleMargin(isTitleMarginStatueHeight);
    }

    private void setTitleMargin(boolean isMargin){
        // The cast requires the title bar's parent in the layout to be a RelativeLayout. The
        // margin, when set, equals the status bar height from PlayerUtils.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
        if(isMargin){
            layoutParams.setMargins(0, PlayerUtils.getStatusBarHeight(mContext),0,0);

        }else{
            layoutParams.setMargins(0, 0,0,0);
        }
        titleBarLayout.setLayoutParams(layoutParams);
    }


}
