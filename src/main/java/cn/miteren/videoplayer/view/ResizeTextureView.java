/*
 * A TextureView that keeps the video's aspect ratio by shrinking one measured side until the whole
 * frame fits; before a size is known, it takes its default size.
 */
package cn.miteren.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 按视频宽高比缩放的TextureView，整幅画面放在视图之内
 */
public class ResizeTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            // Requests a new layout only when the size really changes, since onMeasure reads these
            // values.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying in long so large sizes cannot overflow
            // int. For example, 1080x1920 of space with a 1920x1080 video gives a height of
            // 1080*1080/1920 = 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
