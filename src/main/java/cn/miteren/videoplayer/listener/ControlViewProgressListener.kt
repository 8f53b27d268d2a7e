package cn.miteren.videoplayer.listener

import android.widget.SeekBar

/**
 * The three SeekBar callbacks get the control view's seek bar, never null.
 */
interface ControlViewProgressListener {
    /**
     * 更新当前播放进度
     */
    fun updateProgress()
    /**
     * 当进度改变的时候
     */
    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)

    /**
     * 拖动进度条 开始拖动
     */
    fun onStartTrackingTouch(seekBar: SeekBar)

    /**
     * 拖动结束
     */
    fun onStopTrackingTouch(seekBar: SeekBar)

}
