/*
 * A LinearLayout the user drags inside its parent. onTouchEvent moves it by raw-coordinate deltas
 * within margins, treats a short press as a click, and otherwise slides it to the nearer side
 * edge. With docking on, each release arms a Timer that after stayTime seconds slides the view
 * mostly out of the parent and marks it hidden. The next tap then slides it back instead of firing
 * the listener. The timer posts through mContext, which must be an Activity, and release() stops
 * it.
 */
package cn.miteren.common.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import cn.miteren.common.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可拖动、吸边、回弹、自动隐藏、点击事件的悬浮按钮
 */
public class DragFloatActionButton extends LinearLayout {
    //存放父窗口的高和宽
    private int parentHeight;
    /**
     * Parent size is refreshed on each ACTION_DOWN and used by every later position calculation;
     * both stay 0 until the first press.
     */
    private int parentWidth;
    //距离边左右边界的边距
    private int borderMargin;
    //距离上下的边距
    private float bottomMargin, topMargin;
    //拖动中 上一次的坐标
    private int lastX, lastY;
    //按下和抬起时的坐标
    private int downX = 0, downY = 0, upX = 0, upY = 0;
    //吸边后，有一部分宽度会溢出屏幕之外
    private int remainWidth;
    //计时器
    private Timer mTimer;
    //隐藏的时机，默认几秒后自动隐藏
    private int stayTime;
    private ViewGroup parent;
    //是否隐藏标志
    private boolean isHide = false;
    //是否自动吸边隐藏
    private boolean isBerth;
    /**
     * Cast to Activity in hideView, so a non-Activity context here makes the delayed hide throw
     * ClassCastException on the timer thread.
     */
    private Context mContext;

    private OnClickListener onClickListener;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // 获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragFloatActionButton, defStyleAttr, 0);
        // Dimension attributes arrive in pixels; defaults are converted from dp with dip2px, e.g.
        // 50dp at density 2.0 gives 100px.
        borderMargin = a.getDimensionPixelSize(R.styleable.DragFloatActionButton_base_float_action_border_margin, 0);
        bottomMargin = a.getDimensionPixelSize(R.styleable.DragFloatActionButton_base_float_action_bottom_margin, dip2px(context, 50));
        topMargin = a.getDimensionPixelSize(R.styleable.DragFloatActionButton_base_float_action_top_margin, dip2px(context, 50));
        remainWidth = a.getDimensionPixelSize(R.styleable.DragFloatActionButton_base_float_action_remain_width, dip2px(context, 15));
        // Whole seconds; hideView multiplies by 1000, so the default 5 delays the hide by 5000 ms.
        stayTime = a.getInteger(R.styleable.DragFloatActionButton_base_float_action_stay_time, 5);
        isBerth = a.getBoolean(R.styleable.DragFloatActionButton_base_float_action_is_berth, true);
        a.recycle();
    }

    /**
     * Replaces the context hideView posts to; it must be an Activity by the time a hide fires.
     */
    public void setContext(Context context){
        this.mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionType = event.getAction();
        // Raw screen coordinates keep the deltas unaffected by the view's own movement during the
        // drag.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (actionType & MotionEvent.ACTION_MASK) {
            //按下
            case MotionEvent.ACTION_DOWN:
                // A new press cancels a pending auto-hide, so the view cannot slide away mid-drag.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                ViewParent mParentView = getParent();
                lastX = x;
                downX = lastX;
                lastY = y;
                downY = lastY;
                if (null != mParentView) {
                    // Stops scrolling parents from intercepting the rest of the gesture.
                    mParentView.requestDisallowInterceptTouchEvent(true);
                    //根据父类布局，取到父窗口的高和宽
                    parent = ((ViewGroup) mParentView);
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算手指移动了多少
                final int differX = x - lastX;
                final int differY = y - lastY;
                float translateX = this.getX() + differX;
                // Y below topMargin is raised to topMargin, and the lower limit is
                // parentHeight - height - bottomMargin.
                float translateY = this.getY() + differY;
                //左右极限，不能拖出左右边界
                if (translateX < 0) {
                    translateX = 0;
                } else if (translateX > parentWidth - getWidth()) {
                    // Right limit keeps the whole view inside, e.g. parentWidth 1080 and width 160
                    // cap x at 920.
                    translateX = parentWidth - getWidth();
                }
                //上下边界极限
                if (translateY < 0) {
                    // Negative Y snaps to topMargin, not 0: with topMargin 150, a drag to y = -20
                    // lands at 150.
                    translateY = topMargin;
                } else if (translateY > parentHeight - getHeight() - bottomMargin) {
                    translateY = parentHeight - getHeight() - bottomMargin;
                } else if (translateY < topMargin) {
                    translateY = topMargin;
                }
                this.setX(translateX);
                this.setY(translateY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getRawX();
                upY = (int) event.getRawY();
                //按下与抬起的位移不超过10像素时视为点击
                if (Math.max(Math.abs(Math.abs(upX) - Math.abs(downX)), Math.abs(Math.abs(upY) - Math.abs(downY))) <= 10) {
                    // A tap on a hidden view only brings it back; the listener fires only when the
                    // view was already visible.
                    if (this.isHide) {
                        showView();
                    } else {
                        if (null != onClickListener) {
                            onClickListener.onClick();
                        }
                    }
                } else {
                    // Picks the edge from the finger's raw x against half the parent width.
                    moveHide(x);
                }
                // Runs after both click and drag, so every release re-arms the auto-hide,
                // including the tap that just revealed the view.
                if (isBerth) {
                    hideView();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture on this view and bypasses View's own click
        // handling.
        return true;
    }

    private void moveHide(int x) {
        isHide = false;
        if (x >= parentWidth / 2) {
            // xBy adds the gap so x ends at parentWidth - width - borderMargin, the same right
            // stop showView uses.
            animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500)
                    .xBy(parentWidth - getWidth() - getX() - borderMargin)
                    .start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x",
                    getX(), borderMargin);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    private void showView() {
        if (getX() >= parentWidth / 2) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x",
                    getX(), parentWidth - getWidth() - borderMargin);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(500);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x",
                    getX(), borderMargin);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
        isHide = false;
    }

    private void hideView() {
        // An existing Timer is reused, so earlier scheduled tasks stay pending beside the new one;
        // only ACTION_DOWN or release() cancels them.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Right-side hide sets x to parentWidth - remainWidth so remainWidth
                        // pixels stay visible, e.g. 1080 - 45 = 1035; the left side uses -width +
                        // remainWidth.
                        if (getX() >= parentWidth / 2) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(DragFloatActionButton.this, "x",
                                    getX(), parentWidth - remainWidth);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.setDuration(500);
                            objectAnimator.start();
                        } else {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(DragFloatActionButton.this, "x",
                                    getX(), -getWidth() + remainWidth);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.setDuration(500);
                            objectAnimator.start();
                        }
                        // Set as the slide starts, so a tap during the animation already takes the
                        // reveal path.
                        isHide = true;
                    }
                });
            }
        }, stayTime * 1000);
    }

    public void setMarginTop(float top) {
        topMargin = top;
    }

    /**
     * Overload taking this class's own interface, not an override of View.setOnClickListener;
     * onTouchEvent invokes the callback.
     */
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public interface OnClickListener {
        void onClick();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 15dp at density 2.75 is 41.25 + 0.5,
        // giving 41px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A Timer left running keeps its thread alive and can still post to the Activity later.
     */
    public void release() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
