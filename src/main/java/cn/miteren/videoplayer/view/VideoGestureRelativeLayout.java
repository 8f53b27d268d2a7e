/*
 * Turns raw touches on the player into brightness, volume, seek, tap, double-tap and long-press
 * callbacks. A GestureDetector classifies each gesture, and scrollMode locks the first scroll
 * direction for the rest of that touch. When the finger lifts, onTouchEvent reports the end of
 * seeking and of a long press, then resets the state.
 */
package cn.miteren.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 播放器的手势层：左半边竖滑调亮度，右半边竖滑调音量，横滑快进快退，单击、双击、长按
 */
public class VideoGestureRelativeLayout extends RelativeLayout {
    private static final int NONE = 0, BRIGHTNESS = 1, VOLUME = 2, FF_REW = 3;
    private final GestureDetector detector;
    private VideoGestureListener listener;
    private int scrollMode = NONE;
    private boolean longPressing;

    public interface VideoGestureListener {
        void onDown(MotionEvent e);

        void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onSingleTapGesture(MotionEvent e);

        void onDoubleTapGesture(MotionEvent e);

        /**
         * 横滑后抬起手指
         */
        void onEndFF_REW(MotionEvent e);

        void onLongPress(MotionEvent e);

        void onLongPressUp(MotionEvent e);
    }

    public VideoGestureRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = NONE;
                if (listener != null) listener.onDown(e);
                // Returning true from onDown lets the detector go on to deliver scrolls, taps and
                // long presses for this touch.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 can be null when the detector missed the down event; while a long press is
                // active, scrolling is ignored.
                if (e1 == null || listener == null || longPressing) return false;
                if (scrollMode == NONE) {
                    // The choice is made once: a first move of 30 px right and 10 px down becomes
                    // seeking, even if the finger later moves vertically.
                    if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                        scrollMode = FF_REW;
                    } else {
                        // Vertical drags are split by where they started, not by where the finger
                        // is now: the left half sets brightness and the right half sets volume.
                        scrollMode = e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                    }
                }
                if (scrollMode == FF_REW) {
                    listener.onFF_REWGesture(e1, e2, distanceX, distanceY);
                } else if (scrollMode == BRIGHTNESS) {
                    listener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                } else {
                    listener.onVolumeGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onSingleTapGesture(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleTapGesture(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressing = true;
                if (listener != null) listener.onLongPress(e);
            }
        });
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so this event's scroll or long press is handled before the
        // state below is reset.
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // ACTION_CANCEL counts as lifting too, so a parent taking over the touch still ends
        // seeking and long press.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            if (scrollMode == FF_REW) listener.onEndFF_REW(event);
            if (longPressing) listener.onLongPressUp(event);
            scrollMode = NONE;
            longPressing = false;
        }
        // Consumes every event so the whole gesture keeps coming to this view.
        return true;
    }
}
