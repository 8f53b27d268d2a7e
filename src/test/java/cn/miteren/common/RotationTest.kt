/*
 * Tests how SensorOrientationManger sets the activity's requested orientation and how
 * RotationObserver reapplies it when the auto-rotate setting changes. lockScreenOrientation
 * follows the display rotation unless setLock(true) fixes it as LOCKED. Accelerometer readings are
 * fed through a shadow sensor added before requestSensor, and the outcome depends on the lock and
 * on Settings.System.ACCELEROMETER_ROTATION.
 */
package cn.miteren.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import cn.miteren.activity
import cn.miteren.common.utils.rotateScreenUtil.RotationObserver
import cn.miteren.common.utils.rotateScreenUtil.SensorOrientationManger
import cn.miteren.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class RotationTest {
    @Test
    fun lockHoldsTheScreenAndUnlockFollowsTheAxis() {
        val activity = activity()
        val manager = SensorOrientationManger(activity)
        manager.lockScreenOrientation(activity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        // ROTATION_90 is a landscape rotation, so the next lock asks for sensor landscape.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        manager.lockScreenOrientation(activity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        manager.setLock(true)
        manager.lockScreenOrientation(activity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
    }

    @Test
    fun aClearMoveOfTheDeviceFreesRotationOnlyWhenAutoRotateIsOnAndUnlocked() {
        val activity = activity()
        val sensors = shadowOf(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Added before requestSensor so there is an accelerometer for the manager to register
        // with.
        sensors.addSensor(accelerometer)
        val manager = SensorOrientationManger(activity)
        manager.requestSensor()
        // Each event sets only the x axis; y and z stay 0.
        fun move(x: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 0f)).build())

        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Auto-rotate is off, so the move leaves the set orientation alone.
        move(5f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        manager.setLock(true)
        // While locked, even a zero reading yields LOCKED.
        move(0f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)

        manager.setLock(false)
        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        // Waits 1.1 s of real time, not looper time, before the move that is expected to free
        // rotation.
        Thread.sleep(1100)
        move(9f)
        // Unlocked with auto-rotate on, rotation is left to the system.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun togglingAutoRotateReappliesTheRule() {
        val activity = activity()
        val manager = SensorOrientationManger(activity)
        manager.setLock(true)
        val observer = RotationObserver(Handler(Looper.getMainLooper()), activity, manager)
        observer.startObserver()
        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        // Lets the observer's main-looper handler deliver the settings change.
        idle()
        // The lock is on, so the reapplied rule yields LOCKED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
        observer.stopObserver()
    }
}
