/*
 * An overlay built in code: a dark translucent box with an icon above a horizontal progress bar,
 * hidden until show is called. Callers set the icon, max and progress, then call show, which hides
 * the overlay again one second after the last call.
 */
package cn.miteren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 亮度、音量调节时的提示：图标和进度条，显示一会儿后自动隐藏
 */
public class ShowChangeLayout extends LinearLayout {
    private static final long SHOW_TIME = 1000;
    private final ImageView imageView;
    private final ProgressBar progressBar;
    /**
     * One shared Runnable, so show can cancel the pending hide it posted earlier.
     */
    private final Runnable hide = () -> setVisibility(GONE);

    public ShowChangeLayout(Context context) {
        this(context, null);
    }

    public ShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        // Converts 12 dp here, and 100 dp for the bar width, to pixels by screen density.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        addView(imageView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams((int) (100 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing before posting restarts the timer, so steady adjustments keep the overlay
        // visible instead of letting it vanish after the first second.
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }
}
