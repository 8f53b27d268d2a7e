/*
 * Builds a black toast with white text from a plain TextView and shows it centred for the short
 * duration.
 */
package cn.miteren.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class CustomToast {

    /**
     * 黑底白字的短Toast
     */
    public static void showBlackToast(Context context, String msg) {
        TextView textView = new TextView(context);
        // 12 dp converted to pixels; at density 2.0 that is 24 px left and right and 12 px top and
        // bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setText(msg);
        // The application context keeps the toast from holding on to the caller's activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
