/*
 * Drives an activity's requested orientation from accelerometer readings and a lock flag. The init
 * block builds the listener only if the device has an accelerometer. requestSensor and
 * abandonSensor add and remove that listener. While unlocked, a large enough jump in the readings
 * hands orientation back to the system, but only when auto-rotate is on. While locked, each sensor
 * event calls lockScreenOrientation to pin the current orientation. RotationObserver calls that
 * same method when the setting changes.
 */
package cn.miteren.common.utils.rotateScreenUtil

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface

class SensorOrientationManger(private val mActivity: Activity) {

    private val sensorManager: SensorManager = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Stays null on devices without an accelerometer, and sensorEvent then stays null too.
     */
    private var sensor: Sensor?
    private var sensorEvent: SensorEventListener? = null
    private var mX = 0
    private var mY = 0
    private var mZ = 0
    private var isLock = false
    private var lastSensorTime: Long = 0
    /**
     * Passed as the sampling period in microseconds, so the rate requested is one reading every
     * 2000 µs.
     */
    private val sensorTime = 2000
    fun requestSensor() {
        sensorManager.registerListener(sensorEvent, sensor, sensorTime)
    }

    fun abandonSensor() {
        sensorManager.unregisterListener(sensorEvent)
    }

    fun setLock(lock: Boolean) {
        isLock = lock
    }

    /**
     * Picks the mode from the current display rotation. For example, at ROTATION_90 while unlocked
     * it picks SENSOR_LANDSCAPE, so the screen can flip between the two landscape sides but not
     * turn to portrait. When locked, either branch picks LOCKED.
     */
    fun lockScreenOrientation(activity: Activity) {
        when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> activity.requestedOrientation =
                if (isLock) ActivityInfo.SCREEN_ORIENTATION_LOCKED else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            Surface.ROTATION_90, Surface.ROTATION_270 -> activity.requestedOrientation =
                if (isLock) ActivityInfo.SCREEN_ORIENTATION_LOCKED else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    companion object {
        /**
         * 最大值，没有唯一最大值时返回 0
         */
        fun getMaxValue(x: Int, y: Int, z: Int): Int {
            var max = 0
            if (x > y && x > z) {
                max = x
            } else if (y > x && y > z) {
                max = y
            } else if (z > x && z > y) {
                max = z
            }
            return max
        }
    }

    init {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor != null) {
            sensorEvent = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    if (!isLock) {
                        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                            // Readings are truncated toward zero, so only changes across whole
                            // units are compared.
                            val x = event.values[0].toInt()
                            val y = event.values[1].toInt()
                            val z = event.values[2].toInt()
                            val time = System.currentTimeMillis()
                            val maxValue = getMaxValue(Math.abs(mX - x),
                                    Math.abs(mY - y),
                                    Math.abs(mZ - z))
                            // The change must be at least 2 on some axis, and at most one trigger
                            // happens per second. For example, x going from 0 to 3 gives a max of
                            // 3, which passes if over 1000 ms have passed.
                            if (maxValue > 1 && time - lastSensorTime > 1000) {
                                lastSensorTime = time
                                if (RotationObserver.isAutoRotateOn(mActivity)) {
                                    //获取自动旋转变化
                                    mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                }
                            }
                            // The previous reading is updated on every unlocked event, even when
                            // nothing was triggered.
                            mX = x
                            mY = y
                            mZ = z
                        }
                    } else {
                        lockScreenOrientation(mActivity)
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
            }
        }
    }
}
