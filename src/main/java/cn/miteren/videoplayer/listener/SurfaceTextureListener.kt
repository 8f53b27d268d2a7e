/*
 * Single callback handing the implementer a Surface once it is usable.
 */
package cn.miteren.videoplayer.listener

import android.view.Surface

interface SurfaceTextureListener {
    /**
     * surface可用
     */
    fun availableSurface(surface: Surface)
}
