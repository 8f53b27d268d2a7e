/*
 * Callback contract for touch gestures; each method receives the gesture's MotionEvent, and
 * onFF_REWGesture also gets two events plus distances.
 */
package cn.miteren.videoplayer.listener

import android.view.MotionEvent

interface GestureListener {

    fun onDown(e: MotionEvent)

    fun onEndFF_REW(e: MotionEvent)

    fun onLongPress(e: MotionEvent)

    fun onLongPressUp(e: MotionEvent)

    fun onDoubleTapGesture(e: MotionEvent)

    fun onFF_REWGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float)
}
