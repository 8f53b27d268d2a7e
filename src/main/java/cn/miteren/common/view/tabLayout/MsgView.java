/*
 * A centred-text badge whose background is a GradientDrawable held in a field, so stroke and
 * corner changes apply to the same drawable the view shows.
 */
package cn.miteren.common.view.tabLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读消息角标：红底白字的圆角背景，可带白色描边
 */
public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        // Delegates, so both constructors share the colour and background setup.
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param strokeWidth 描边宽度，像素
     */
    public void setStrokeWidth(int strokeWidth) {
        background.setStroke(strokeWidth, Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A radius of half the height rounds the ends fully: 40 px high gives radius 20, a pill
        // shape, and a circle when the width is also 40.
        background.setCornerRadius(h / 2f);
    }
}
