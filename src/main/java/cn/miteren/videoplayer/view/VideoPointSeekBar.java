/*
 * Draws a white dot on the seek bar for each marked point, converting the point's seconds into a
 * position along the track.
 */
package cn.miteren.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cn.miteren.videoplayer.bean.VideoPointBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 带打点的进度条：进度单位是毫秒，打点时间是秒
 */
public class VideoPointSeekBar extends SeekBar {
    private final List<VideoPointBean.Data> points = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoPointSeekBar(Context context) {
        this(context, null);
    }

    public VideoPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.WHITE);
    }

    /**
     * @param data 打点，null 清除
     */
    public void setTimePointData(List<VideoPointBean.Data> data) {
        points.clear();
        if (data != null) {
            // Copied, so the caller's list can change without altering the dots; invalidate
            // redraws them.
            points.addAll(data);
        }
        invalidate();
    }

    /**
     * 某一秒在进度条上的横向位置
     */
    public float getProgressWidth(int seconds) {
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        if (getMax() <= 0) {
            // With no duration yet, every dot sits at the start of the track.
            return getPaddingLeft();
        }
        // Example: width 1040, padding 20 on each side, max 60000 ms and 30 s give 20 + 1000 * 0.5
        // = 520; later times stay at the end of the track.
        return getPaddingLeft() + track * Math.min(1f, seconds * 1000f / getMax());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 2 dp radius, centred vertically on the bar.
        float radius = getResources().getDisplayMetrics().density * 2;
        for (VideoPointBean.Data point : points) {
            canvas.drawCircle(getProgressWidth(point.Time), getHeight() / 2f, radius, pointPaint);
        }
    }
}
