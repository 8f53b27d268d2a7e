package cn.miteren

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import cn.miteren.common.base.MyApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Robolectric makes a new application for each test, but MyApplication keeps the first one in a
 * static field (set once, as on a device): point it at this test's application.
 */
fun app(): MyApplication {
    val app = RuntimeEnvironment.getApplication() as MyApplication
    MyApplication::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
    return app
}

fun activity(): Activity {
    app()
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets ms of time pass on the main looper, frame by frame, so animations run through. */
fun idleFor(ms: Long) = repeat((ms / 16 + 1).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

/** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or null for no network. */
fun setNetwork(type: Int?) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(manager).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
}
