/*
 * Reads and writes one private preferences file, picking the typed accessor from the runtime type
 * of the value or default.
 */
package cn.miteren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.miteren.common.base.MyApplication;

/**
 * 应用的一个配置文件，按默认值的类型读写
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "miteren";

    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, Object data) {
        // Integer, Boolean, Float and Long get typed entries; anything else is stored via
        // toString, so a Double 1.5 is saved as the string "1.5". apply writes in the background.
        SharedPreferences.Editor editor = preferences().edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data == null ? null : data.toString());
        }
        editor.apply();
    }

    /**
     * A value has to be read back with a default of the type it was saved as: after saveData(k,
     * 3), getData(k, 0) gives 3, but getData(k, "") throws ClassCastException. A null default goes
     * to getString.
     */
    public static Object getData(String key, Object defValue) {
        SharedPreferences sp = preferences();
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return sp.getString(key, (String) defValue);
    }
}
