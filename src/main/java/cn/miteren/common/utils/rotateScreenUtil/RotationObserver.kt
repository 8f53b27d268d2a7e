/*
 * Watches the system auto-rotate setting and, on each change, asks the shared
 * SensorOrientationManger to reapply the activity's requested orientation through
 * lockScreenOrientation. startObserver registers this observer and stopObserver removes it, so the
 * two calls should be paired over the activity's lifetime.
 */
package cn.miteren.common.utils.rotateScreenUtil

import android.app.Activity
import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings

import cn.miteren.common.utils.LogUtils

class RotationObserver(handler: Handler?, private val context: Activity, private val mOrientationManger: SensorOrientationManger) : ContentObserver(handler) {
    private val mResolver: ContentResolver = context.contentResolver
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        LogUtils.e("rotation changed:$selfChange")
        setScreenOrientation()
    }

    fun startObserver() {
        // With notifyForDescendants set to false, only this exact setting URI triggers onChange.
        mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, this)
    }

    fun stopObserver() {
        mResolver.unregisterContentObserver(this)
    }

    private fun setScreenOrientation() {
        mOrientationManger.lockScreenOrientation(context)
    }

    companion object {
        /**
         * 判断自动旋转是否开启
         *
         * @return true 自动旋转开启;
         */
        fun isAutoRotateOn(activity: Activity): Boolean {
            // A missing setting falls back to 0, so it reads as off.
            return Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        }
    }
}
