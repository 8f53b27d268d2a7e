/*
 * Sizes and fills the badges shown over tab items: show turns a count into a dot, a circle, an
 * oval or "99+", showImg swaps in an image badge, and setSize forces a square size. Each method
 * returns at once on a null view, makes the view visible where it shows a badge, and casts its
 * layout params to RelativeLayout.LayoutParams, so the badge must sit inside a RelativeLayout.
 */
package cn.miteren.common.view.tabLayout;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UnreadMsgUtils {

    /**
     * 显示数字消息提示
     * @param tipView
     * @param num
     */
    public static void show(MsgView tipView, int num) {
        if (tipView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        DisplayMetrics dm = tipView.getResources().getDisplayMetrics();
        tipView.setVisibility(View.VISIBLE);
        // Zero or negative counts become a 5dp dot with no text and no stroke, e.g. 10x10 px at
        // density 2.
        if (num <= 0) {//圆点,设置默认宽高
            tipView.setStrokeWidth(0);
            tipView.setText("");
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            tipView.setLayoutParams(lp);
        } else {
            // All numbered badges are 18dp tall; counts 1 to 9 also get an 18dp width, so 5 at
            // density 2 gives a 36x36 px circle.
            lp.height = (int) (18 * dm.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * dm.density);
                tipView.setText(num + "");
            } else if (num > 9 && num < 100) {//椭圆
                // Two-digit text widens the badge into an oval with 6dp padding on each side.
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tipView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                tipView.setText(num + "");
            } else {//超过99
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tipView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                tipView.setText("99+");
            }
            tipView.setLayoutParams(lp);
        }
    }

    /**
     * 显示图片消息提示
     * @param tipView
     * @param resId
     */
    public static void showImg(ImageView tipView, int resId) {
        if (tipView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        tipView.setVisibility(View.VISIBLE);
        tipView.setImageResource(resId);
        tipView.setLayoutParams(lp);
    }

    /**
     * 设置圆点大小
     * @param tipView
     * @param dotSize
     */
    public static void setSize(MsgView tipView, int dotSize) {
        if (tipView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        // dotSize is used as raw pixels for both sides, with no density scaling, unlike show.
        lp.width = dotSize;
        lp.height = dotSize;
        tipView.setLayoutParams(lp);
    }
}
