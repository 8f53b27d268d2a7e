/*
 * Tests DragFloatActionButton's drag, snap and tap handling and the sizing of MsgView badges.
 * button() places a 100×100 button in a 1000×2000 parent and lets layout run; touch feeds a fresh
 * MotionEvent straight to onTouchEvent, bypassing dispatch. The badge test sets counts through
 * UnreadMsgUtils and reads back layout size and text.
 */
package cn.miteren.common

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.miteren.activity
import cn.miteren.common.view.DragFloatActionButton
import cn.miteren.common.view.tabLayout.MsgView
import cn.miteren.common.view.tabLayout.UnreadMsgUtils
import cn.miteren.idleFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun button(activity: Activity): DragFloatActionButton {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.base_float_action_is_berth, "false").build()
        val button = DragFloatActionButton(activity, attrs)
        val parent = FrameLayout(activity)
        parent.addView(button, FrameLayout.LayoutParams(100, 100))
        activity.setContentView(parent, FrameLayout.LayoutParams(1000, 2000))
        idleFor(20)
        return button
    }

    @Test
    fun dragMovesWithinBoundsAndReleaseSnapsToTheNearerSide() {
        val button = button(activity())
        touch(button, MotionEvent.ACTION_DOWN, 50f, 500f)
        // Dragging from (50, 500) to (300, 800) moves the button by (250, 300) from its start at
        // (0, 0).
        touch(button, MotionEvent.ACTION_MOVE, 300f, 800f)
        assertEquals(250f, button.x)
        assertEquals(300f, button.y)
        // Let go at x 700, in the right half of 1000, so after the animation x is 1000 − 100 =
        // 900.
        touch(button, MotionEvent.ACTION_UP, 700f, 800f)
        idleFor(1000)
        assertEquals(900f, button.x)
        touch(button, MotionEvent.ACTION_DOWN, 900f, 0f)
        // A huge move is clamped: x to 0, and y to the parent height less the button height less a
        // 50 dp margin.
        touch(button, MotionEvent.ACTION_MOVE, -5000f, 5000f)
        assertEquals(0f, button.x)
        assertEquals(2000f - 100f - DragFloatActionButton.dip2px(button.context, 50f), button.y)

        touch(button, MotionEvent.ACTION_DOWN, 900f, 0f)
        // Released at x 400, in the left half, so the button settles at x 0.
        touch(button, MotionEvent.ACTION_UP, 400f, 0f)
        idleFor(1000)
        assertEquals(0f, button.x)
    }

    @Test
    fun aTapIsAClick() {
        val button = button(activity())
        var clicks = 0
        button.setOnClickListener(DragFloatActionButton.OnClickListener { clicks++ })
        touch(button, MotionEvent.ACTION_DOWN, 50f, 50f)
        // A move of 8 and 5 px still counts as a tap; the 30 px move below does not, so clicks
        // stays at 1.
        touch(button, MotionEvent.ACTION_UP, 58f, 45f)
        assertEquals(1, clicks)
        touch(button, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(button, MotionEvent.ACTION_UP, 80f, 50f)
        assertEquals(1, clicks)
    }

    @Test
    fun badgeSizesFollowTheCount() {
        val activity = activity()
        val badge = MsgView(activity)
        RelativeLayout(activity).addView(badge, RelativeLayout.LayoutParams(1, 1))
        val density = activity.resources.displayMetrics.density
        fun size() = badge.layoutParams.width to badge.layoutParams.height

        // Count 0 gives a 5 dp dot with no text, one digit an 18 dp square, two digits
        // wrap-content width (-2) at 18 dp high, and above 99 the text is 99+.
        UnreadMsgUtils.show(badge, 0)
        assertEquals((5 * density).toInt() to (5 * density).toInt(), size())
        assertEquals("", badge.text.toString())
        UnreadMsgUtils.show(badge, 7)
        assertEquals((18 * density).toInt() to (18 * density).toInt(), size())
        assertEquals("7", badge.text.toString())
        UnreadMsgUtils.show(badge, 42)
        assertEquals(-2 to (18 * density).toInt(), size())
        assertEquals("42", badge.text.toString())
        UnreadMsgUtils.show(badge, 100)
        assertEquals("99+", badge.text.toString())
        // setSize takes the number as pixels, with no dp conversion.
        UnreadMsgUtils.setSize(badge, 12)
        assertEquals(12 to 12, size())
    }
}
