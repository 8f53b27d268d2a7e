/*
 * Callback for a lock-screen click, passing whether the screen is locked.
 */
package cn.miteren.videoplayer.inter;

/**
 * Describe 锁屏
 */
public interface OnLockScreenClickListener {
    void onLockScreenClick(boolean isLock);
    
}
