/*
 * Reads the system screen brightness, and reads or overrides the brightness of one Activity's
 * window only, leaving the system setting unchanged.
 */
package cn.miteren.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度：系统亮度 0-255，窗口亮度 0-1（-1 为未设置，跟随系统）
 */
public class BrightnessHelper {
    private final Context context;

    public BrightnessHelper(Context context) {
        this.context = context;
    }

    public int getSystemBrightness() {
        // Falls back to 255, full brightness, when the setting cannot be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public float getAppBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public void setAppBrightness(float brightness, Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        // Changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(attributes);
    }
}
