/*
 * Static helpers used across the app: dialog dismissal, reads of values the host app saves,
 * background alpha, a global click throttle and toasts.
 */
package cn.miteren.common.utils;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import cn.miteren.common.base.MyApplication;
import cn.miteren.common.view.DialogLoad;

public class BaseUtil {
    /**
     * 两次点击的最短间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starting at -500 lets the first click pass even while elapsedRealtime is below 500 ms, since
     * now - (-500) is at least 500.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * 关闭加载框
     */
    public static void isDismissDialog(DialogLoad dialogLoad) {
        if (dialogLoad != null && dialogLoad.isShowing()) {
            dialogLoad.cancelDialog();
        }
    }

    /**
     * 登录令牌，由宿主应用保存
     */
    public static String getToken() {
        // The String default sends getData down its getString branch, so the cast holds; an absent
        // key yields the default.
        return (String) SharedPreferencesUtil.getData("token", "");
    }

    /**
     * 当前科目id，由宿主应用保存
     */
    public static String getSubjectID() {
        return (String) SharedPreferencesUtil.getData("subjectId", "");
    }

    /**
     * 设置背景透明度 0-255
     */
    public static void setViewBackgroundAlpha(View view, int alpha) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate() keeps the alpha on this view's drawable instead of on state shared with
            // other views that use the same resource.
            background.mutate().setAlpha(alpha);
        }
    }

    /**
     * @return true 可以响应点击，false 与上次点击间隔太短
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime ignores wall-clock changes. One timestamp serves every caller, so a
        // click anywhere blocks all others for 500 ms; clicks at 1000, 1300 and 1600 ms give true,
        // false, true, because a rejected click leaves lastClickTime unchanged.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static void showToast(String msg) {
        CustomToast.showBlackToast(MyApplication.getContext(), msg);
    }
}
