/*
 * Small static helpers for the player: pixel and screen sizes, time formatting, the download
 * directory, and flags read from the host app's shared preferences.
 */
package cn.miteren.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import cn.miteren.common.base.MyApplication;
import cn.miteren.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.Locale;

public class PlayerUtils {
    /**
     * 宿主应用保存的设置：登录用户的手机号，是否在移动网络下提醒播放、下载（默认提醒）
     */
    public static final String KEY_TELEPHONE = "telephone";
    public static final String KEY_WARN_NET_STATUS_CHANGE = "warnNetStatusChange";
    public static final String KEY_WARN_DOWNLOAD_STATUS = "warnDownloadStatus";

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Identifier 0 means the platform resource was not found, and the height is then reported
        // as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 毫秒转 "HH:mm:ss"
     */
    public static String lengthTotime(long ms) {
        // Negative input counts as 0. Example: 3723500 ms is 3723 s, formatted as 01:02:03. Hours
        // are not capped, so 100 hours shows as 100:00:00.
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getTelephone(Context context) {
        return (String) SharedPreferencesUtil.getData(KEY_TELEPHONE, "");
    }

    public static boolean isNeedWarnUserNetStatusChange(Context context) {
        // Defaults to true, so users are warned until the host app stores false.
        return (Boolean) SharedPreferencesUtil.getData(KEY_WARN_NET_STATUS_CHANGE, true);
    }

    public static boolean isNeedWarnUserDownloadStatus() {
        return (Boolean) SharedPreferencesUtil.getData(KEY_WARN_DOWNLOAD_STATUS, true);
    }

    /**
     * 视频下载目录，以分隔符结尾
     */
    public static String getDownloadSavePath() {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir("video");
        if (dir == null) {
            // App-specific external storage may be unavailable and return null; internal storage
            // is used instead.
            dir = new File(context.getFilesDir(), "video");
        }
        // Creates the folder and any missing parents before the path is returned.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
