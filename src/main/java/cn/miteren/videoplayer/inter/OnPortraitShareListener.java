/*
 * Single callback fired when share is clicked in portrait mode.
 */
package cn.miteren.videoplayer.inter;

/**
 * Describe 竖屏分享
 */
public interface OnPortraitShareListener {
    void onShareClick();
}
